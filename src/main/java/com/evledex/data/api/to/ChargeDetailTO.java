/*
 * Parcelable result of a charge request: the list of available payment channels plus order
 * identifiers and an activity link. The channel list is written first with writeTypedList and
 * rebuilt through ChargeChannelTO.CREATOR. The three strings that follow must keep the same order
 * on both sides.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 充值，payTypeList充值渠道列表
 */
public class ChargeDetailTO implements Parcelable{

    public List<ChargeChannelTO> payTypeList;
    public String orderId;
    public String orderMd5;
    public String activityUrl;

    public ChargeDetailTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.payTypeList);
        dest.writeString(this.orderId);
        dest.writeString(this.orderMd5);
        dest.writeString(this.activityUrl);
    }

    protected ChargeDetailTO(Parcel in) {
        // A list written as null comes back as null, not as an empty list.
        this.payTypeList = in.createTypedArrayList(ChargeChannelTO.CREATOR);
        this.orderId = in.readString();
        this.orderMd5 = in.readString();
        this.activityUrl = in.readString();
    }

    public static final Creator<ChargeDetailTO> CREATOR = new Creator<ChargeDetailTO>() {
        public ChargeDetailTO createFromParcel(Parcel source) {
            return new ChargeDetailTO(source);
        }

        public ChargeDetailTO[] newArray(int size) {
            return new ChargeDetailTO[size];
        }
    };
}
