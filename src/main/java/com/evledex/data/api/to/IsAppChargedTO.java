/*
 * Tells whether the current game has been charged and how many valid days remain. Gson fills it
 * from the keys isAppCharged and balanceEffectiveDays, and it is carried between components as a
 * Parcelable.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 是否当前游戏已充值
 */

public class IsAppChargedTO implements Parcelable {

    @SerializedName("isAppCharged")
    public boolean isAppCharged;
    /**
     * 有效期剩余多少天
     */
    @SerializedName("balanceEffectiveDays")
    public int effectiveDays;

    public IsAppChargedTO() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as one byte, 1 for true and 0 for false; the constructor treats any
        // nonzero byte as true, then reads the int in the same order.
        dest.writeByte(this.isAppCharged ? (byte) 1 : (byte) 0);
        dest.writeInt(this.effectiveDays);
    }

    protected IsAppChargedTO(Parcel in) {
        this.isAppCharged = in.readByte() != 0;
        this.effectiveDays = in.readInt();
    }

    public static final Parcelable.Creator<IsAppChargedTO> CREATOR = new Parcelable.Creator<IsAppChargedTO>() {
        @Override
        public IsAppChargedTO createFromParcel(Parcel source) {
            return new IsAppChargedTO(source);
        }

        @Override
        public IsAppChargedTO[] newArray(int size) {
            return new IsAppChargedTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
