/*
 * Holds one row of the red packet record and passes it between Android components as a Parcelable.
 * writeToParcel flattens title, money, createdTime and type, and the constructor that CREATOR
 * calls reads them back in the same order. Since there are only getters, the values come from
 * decoding or from a parcel.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the user's red packet record. type 0 is money added, any other value money spent.
 */
public class MineRedPacketTO implements Parcelable {

    private String title;
    private double money;
    /** 时间戳，毫秒 **/
    private long createdTime;
    private int type;

    public String getTitle() {
        return title;
    }

    public double getMoney() {
        return money;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // money keeps its full double precision through writeDouble and readDouble.
        dest.writeDouble(this.money);
        dest.writeLong(this.createdTime);
        dest.writeInt(this.type);
    }

    public MineRedPacketTO() {
    }

    /**
     * The read order string, double, long, int must match writeToParcel exactly. A parcel written
     * with another order would hand, for example, the bits of money to createdTime.
     */
    protected MineRedPacketTO(Parcel in) {
        this.title = in.readString();
        this.money = in.readDouble();
        this.createdTime = in.readLong();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<MineRedPacketTO> CREATOR = new Parcelable.Creator<MineRedPacketTO>() {
        @Override
        public MineRedPacketTO createFromParcel(Parcel source) {
            return new MineRedPacketTO(source);
        }

        @Override
        public MineRedPacketTO[] newArray(int size) {
            // Used when a whole array of entries is unparcelled; the returned slots are null until
            // filled.
            return new MineRedPacketTO[size];
        }
    };
}
