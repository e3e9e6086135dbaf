/*
 * Holds one game's balance: app id, name, icon, a ResDisCountInfoTO discount record, the remaining
 * amount, the amount soon to expire, and the window in which it expires. The two amounts are boxed
 * Doubles so that a missing value stays null. The Parcel code writes each amount as a presence
 * byte, followed by the double only when the amount is present. The constructor and writeToParcel
 * must keep the same field order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class GameBalanceTo implements Parcelable {
    private long appId;
    private String gameName;
    private String iconUrl;
    private ResDisCountInfoTO discountInfo;
    /**
     * This is null when the amount is absent, so callers that unbox it into a double must check
     * first or they get a NullPointerException.
     */
    private Double surplusAmount;
    private Double quicklyExpiredAmount;
    private long quicklyExpiredStartDate;
    private long quicklyExpiredEndDate;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public ResDisCountInfoTO getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(ResDisCountInfoTO discountInfo) {
        this.discountInfo = discountInfo;
    }

    public Double getSurplusAmount() {
        return surplusAmount;
    }

    public void setSurplusAmount(Double surplusAmount) {
        this.surplusAmount = surplusAmount;
    }

    public Double getQuicklyExpiredAmount() {
        return quicklyExpiredAmount;
    }

    public void setQuicklyExpiredAmount(Double quicklyExpiredAmount) {
        this.quicklyExpiredAmount = quicklyExpiredAmount;
    }

    public long getQuicklyExpiredStartDate() {
        return quicklyExpiredStartDate;
    }

    public void setQuicklyExpiredStartDate(long quicklyExpiredStartDate) {
        this.quicklyExpiredStartDate = quicklyExpiredStartDate;
    }

    public long getQuicklyExpiredEndDate() {
        return quicklyExpiredEndDate;
    }

    public void setQuicklyExpiredEndDate(long quicklyExpiredEndDate) {
        this.quicklyExpiredEndDate = quicklyExpiredEndDate;
    }

    protected GameBalanceTo(Parcel in) {
        appId = in.readLong();
        gameName = in.readString();
        iconUrl = in.readString();
        // readParcelable needs a class loader to load the class named in the parcel, and a null
        // discountInfo comes back as null.
        discountInfo = in.readParcelable(ResDisCountInfoTO.class.getClassLoader());
        // A flag byte of 0 means the writer had null and no double follows; any other value means
        // a double follows. For a surplusAmount of 12.5 the parcel holds 1 and then 12.5; for null
        // it holds only 0.
        if (in.readByte() == 0) {
            surplusAmount = null;
        } else {
            surplusAmount = in.readDouble();
        }
        if (in.readByte() == 0) {
            quicklyExpiredAmount = null;
        } else {
            quicklyExpiredAmount = in.readDouble();
        }
        quicklyExpiredStartDate = in.readLong();
        quicklyExpiredEndDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(appId);
        dest.writeString(gameName);
        dest.writeString(iconUrl);
        dest.writeParcelable(discountInfo, flags);
        // Each nullable amount takes one byte, plus eight more when present. Leaving out the flag
        // byte on either side would throw every later read out of step.
        if (surplusAmount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(surplusAmount);
        }
        if (quicklyExpiredAmount == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(quicklyExpiredAmount);
        }
        dest.writeLong(quicklyExpiredStartDate);
        dest.writeLong(quicklyExpiredEndDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameBalanceTo> CREATOR = new Creator<GameBalanceTo>() {
        @Override
        public GameBalanceTo createFromParcel(Parcel in) {
            return new GameBalanceTo(in);
        }

        @Override
        public GameBalanceTo[] newArray(int size) {
            return new GameBalanceTo[size];
        }
    };
}
