/*
 * Response carrying a single "wxNowPay" string. It is parcelable so it can travel between Android
 * components.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WxPayTO extends BaseResponse implements Parcelable {
    @SerializedName("wxNowPay")
    String wxNowPay;

    public String getWxNowPay() {
        return wxNowPay;
    }

    public void setWxNowPay(String wxNowPay) {
        this.wxNowPay = wxNowPay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only wxNowPay is written and read back. Nothing held by BaseResponse goes into the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.wxNowPay);
    }

    public WxPayTO() {
    }

    /**
     * Mirrors writeToParcel by reading the single string.
     */
    protected WxPayTO(Parcel in) {
        this.wxNowPay = in.readString();
    }

    public static final Parcelable.Creator<WxPayTO> CREATOR = new Parcelable.Creator<WxPayTO>() {
        @Override
        public WxPayTO createFromParcel(Parcel source) {
            return new WxPayTO(source);
        }

        @Override
        public WxPayTO[] newArray(int size) {
            return new WxPayTO[size];
        }
    };

}
