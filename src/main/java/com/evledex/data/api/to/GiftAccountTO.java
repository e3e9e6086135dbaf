package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Result of grabbing a gift: the gift code (account) and the sale setting it came from. When the
 * server asks for a captcha (code 4000002) the geetest values are filled instead, under the same
 * JSON keys as GtInfoTO.
 */
public class GiftAccountTO implements Parcelable {

    private String account;

    private int saleSettingId;

    @SerializedName("success")
    private int gtSuccess;
    @SerializedName("challenge")
    private String gtChallenge;
    @SerializedName("gt")
    private String gt;

    public GiftAccountTO() {
    }

    protected GiftAccountTO(Parcel in) {
        this.account = in.readString();
        this.saleSettingId = in.readInt();
        this.gtSuccess = in.readInt();
        this.gtChallenge = in.readString();
        this.gt = in.readString();
    }

    public String getAccount() {
        return account;
    }

    public int getSaleSettingId() {
        return saleSettingId;
    }

    public int getGtSuccess() {
        return gtSuccess;
    }

    public String getGtChallenge() {
        return gtChallenge;
    }

    public String getGt() {
        return gt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.account);
        dest.writeInt(this.saleSettingId);
        dest.writeInt(this.gtSuccess);
        dest.writeString(this.gtChallenge);
        dest.writeString(this.gt);
    }

    public static final Parcelable.Creator<GiftAccountTO> CREATOR = new Parcelable.Creator<GiftAccountTO>() {
        @Override
        public GiftAccountTO createFromParcel(Parcel source) {
            return new GiftAccountTO(source);
        }

        @Override
        public GiftAccountTO[] newArray(int size) {
            return new GiftAccountTO[size];
        }
    };
}
