/*
 * Holds one app, as an id and a name, that appears in a coupon's list of forbidden games. It is
 * parceled as a long followed by a string. CouponDetailTO rebuilds its list of these through the
 * CREATOR here.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponFobinGameTO implements Parcelable {

    /**
     * A long here, while ChargeOrderTO keeps its appId as an int.
     */
    private long appId;

    private String appName;

    /**
     * The only constructor reads from a Parcel, so every instance comes from CREATOR.
     */
    protected CouponFobinGameTO(Parcel in) {
        appId = in.readLong();
        appName = in.readString();
    }

    /**
     * CouponDetailTO passes this CREATOR to readTypedList to rebuild its forbinGameInfo list.
     */
    public static final Creator<CouponFobinGameTO> CREATOR = new Creator<CouponFobinGameTO>() {
        @Override
        public CouponFobinGameTO createFromParcel(Parcel in) {
            return new CouponFobinGameTO(in);
        }

        @Override
        public CouponFobinGameTO[] newArray(int size) {
            return new CouponFobinGameTO[size];
        }
    };

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the long first and then the string, the same order the constructor reads them.
        dest.writeLong(appId);
        dest.writeString(appName);
    }
}
