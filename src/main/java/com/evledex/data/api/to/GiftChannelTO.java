/*
 * Carries the game channel of a gift between Android components as a Parcelable. writeToParcel
 * flattens appId, hdIcon and pkgName in that order, and CREATOR rebuilds an instance through the
 * Parcel constructor, which reads them back in the same order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game (channel) a gift belongs to: its resource id, HD icon and package name.
 */
public class GiftChannelTO implements Parcelable {

    private long appId;

    private String hdIcon;

    private String pkgName;

    public GiftChannelTO() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: long, string, string. Reordering one side
     * without the other shifts every later value.
     */
    protected GiftChannelTO(Parcel in) {
        this.appId = in.readLong();
        this.hdIcon = in.readString();
        this.pkgName = in.readString();
    }

    public long getAppId() {
        return appId;
    }

    public String getHdIcon() {
        return hdIcon;
    }

    public String getPkgName() {
        return pkgName;
    }

    @Override
    public int describeContents() {
        // 0, since no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.appId);
        dest.writeString(this.hdIcon);
        dest.writeString(this.pkgName);
    }

    public static final Parcelable.Creator<GiftChannelTO> CREATOR = new Parcelable.Creator<GiftChannelTO>() {
        @Override
        public GiftChannelTO createFromParcel(Parcel source) {
            return new GiftChannelTO(source);
        }

        @Override
        public GiftChannelTO[] newArray(int size) {
            return new GiftChannelTO[size];
        }
    };
}
