/*
 * Carries a day count, rule text, a status code and two pairs of reward amount and reward type,
 * and moves them through Android parcels. The getters and setters read and write the fields
 * directly, with no checks. writeToParcel and the Parcel constructor handle the same seven fields
 * in the same order, and CREATOR links the constructor to Android's unparceling.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class SignInfoTO implements Parcelable {
    private int days;
    private String ruleContent;
    // 签到状态
    private int status;

    /**
     * Each amount is a float and each reward type an int code; this class does not interpret the
     * codes.
     */
    private float basicsRedMoney;
    private int basicsRewardType;
    private float seventhRedMoney;
    private int seventhRewardType;


    public int getDays() {
        return days;
    }

    public String getRuleContent() {
        return ruleContent;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setRuleContent(String ruleContent) {
        this.ruleContent = ruleContent;
    }

    public int getStatus() {
        return status;
    }

    public float getBasicsRedMoney() {
        return basicsRedMoney;
    }

    public int getBasicsRewardType() {
        return basicsRewardType;
    }

    public float getSeventhRedMoney() {
        return seventhRedMoney;
    }

    public int getSeventhRewardType() {
        return seventhRewardType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBasicsRedMoney(float basicsRedMoney) {
        this.basicsRedMoney = basicsRedMoney;
    }

    public void setBasicsRewardType(int basicsRewardType) {
        this.basicsRewardType = basicsRewardType;
    }

    public void setSeventhRedMoney(float seventhRedMoney) {
        this.seventhRedMoney = seventhRedMoney;
    }

    public void setSeventhRewardType(int seventhRewardType) {
        this.seventhRewardType = seventhRewardType;
    }

    public SignInfoTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes days, ruleContent and status, then the basics pair and the seventh pair, each amount
     * before its type; the Parcel constructor reads in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.days);
        dest.writeString(this.ruleContent);
        dest.writeInt(this.status);
        dest.writeFloat(this.basicsRedMoney);
        dest.writeInt(this.basicsRewardType);
        dest.writeFloat(this.seventhRedMoney);
        dest.writeInt(this.seventhRewardType);
    }

    /**
     * Protected, so code outside the package and subclasses must rebuild instances through
     * CREATOR.
     */
    protected SignInfoTO(Parcel in) {
        this.days = in.readInt();
        this.ruleContent = in.readString();
        this.status = in.readInt();
        this.basicsRedMoney = in.readFloat();
        this.basicsRewardType = in.readInt();
        this.seventhRedMoney = in.readFloat();
        this.seventhRewardType = in.readInt();
    }

    /**
     * Android looks up this static field by name whenever it unparcels a SignInfoTO, including
     * when it is nested inside another parcel.
     */
    public static final Parcelable.Creator<SignInfoTO> CREATOR = new Parcelable.Creator<SignInfoTO>() {
        @Override
        public SignInfoTO createFromParcel(Parcel source) {
            return new SignInfoTO(source);
        }

        @Override
        public SignInfoTO[] newArray(int size) {
            return new SignInfoTO[size];
        }
    };
}
