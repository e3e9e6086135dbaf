/*
 * Holds one row of the balance record and lets it cross Android components as a Parcelable.
 * writeToParcel writes title, amount, createTime and payType, and CREATOR hands the parcel to the
 * protected constructor, which reads them back in that same order. The fields have only getters,
 * so apart from unparcelling nothing shown here sets them.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the user's balance record. payType 0 is money added, any other value money spent.
 */
public class MineBalanceTO implements Parcelable {

    private String title;
    /**
     * Written with writeDouble and read with readDouble, so the value crosses a parcel unchanged.
     */
    private double amount;
    /** 时间戳，毫秒 **/
    private long createTime;
    private int payType;

    public String getTitle() {
        return title;
    }

    public double getAmount() {
        return amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getPayType() {
        return payType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeDouble(this.amount);
        dest.writeLong(this.createTime);
        dest.writeInt(this.payType);
    }

    public MineBalanceTO() {
    }

    /**
     * Must mirror writeToParcel step for step: readString, readDouble, readLong, readInt. Any
     * other order misreads every field after the first difference.
     */
    protected MineBalanceTO(Parcel in) {
        this.title = in.readString();
        this.amount = in.readDouble();
        this.createTime = in.readLong();
        this.payType = in.readInt();
    }

    public static final Parcelable.Creator<MineBalanceTO> CREATOR = new Parcelable.Creator<MineBalanceTO>() {
        @Override
        public MineBalanceTO createFromParcel(Parcel source) {
            return new MineBalanceTO(source);
        }

        @Override
        public MineBalanceTO[] newArray(int size) {
            // Lets the framework allocate a typed array when unparcelling several entries; its
            // slots start null.
            return new MineBalanceTO[size];
        }
    };
}
