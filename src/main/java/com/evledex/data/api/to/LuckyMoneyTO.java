/*
 * Holds lucky money, balance and a guild balance discount as doubles plus a long mid, parsed by
 * Gson and passed between components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the four fields in the same order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LuckyMoneyTO implements Parcelable{

    @SerializedName("luckyMoney")
    private double luckyMoney;
    private double balanceMoney;
    @SerializedName("mid")
    private long mid;
    private double guildBalanceDiscount;

    public double getLuckyMoney() {
        return luckyMoney;
    }

    public void setLuckyMoney(double luckyMoney) {
        this.luckyMoney = luckyMoney;
    }

    public double getBalanceMoney() {
        return balanceMoney;
    }

    public void setBalanceMoney(double balanceMoney) {
        this.balanceMoney = balanceMoney;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public double getGuildBalanceDiscount() {
        return guildBalanceDiscount;
    }

    public void setGuildBalanceDiscount(double guildBalanceDiscount) {
        this.guildBalanceDiscount = guildBalanceDiscount;
    }

    public LuckyMoneyTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three doubles and a long go out in declaration order. Each primitive is written in full,
        // so there is no null case to handle.
        dest.writeDouble(this.luckyMoney);
        dest.writeDouble(this.balanceMoney);
        dest.writeLong(this.mid);
        dest.writeDouble(this.guildBalanceDiscount);
    }

    /**
     * Reads luckyMoney, balanceMoney, mid, then guildBalanceDiscount, matching the write order. A
     * mismatch would read the long's bytes as a double.
     */
    protected LuckyMoneyTO(Parcel in) {
        this.luckyMoney = in.readDouble();
        this.balanceMoney = in.readDouble();
        this.mid = in.readLong();
        this.guildBalanceDiscount = in.readDouble();
    }

    /**
     * Android uses this to create instances and typed arrays from a parcel.
     */
    public static final Creator<LuckyMoneyTO> CREATOR = new Creator<LuckyMoneyTO>() {
        @Override
        public LuckyMoneyTO createFromParcel(Parcel source) {
            return new LuckyMoneyTO(source);
        }

        @Override
        public LuckyMoneyTO[] newArray(int size) {
            return new LuckyMoneyTO[size];
        }
    };
}
