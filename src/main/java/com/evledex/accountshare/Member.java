package com.evledex.accountshare;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Profile part of an account ("member" in the user JSON): contact, level and wealth.
 */
public class Member implements Parcelable {
    private String phoneNum;
    private int gender;
    private String hobby;
    private String icon;
    private int level;
    private String levelName;
    private String signature;
    private int pointCount;
    private int goldCount;
    private String birthday;
    private String city;
    private String addr;
    private int areaId;

    public Member() {
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getHobby() {
        return hobby;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public int getGoldCount() {
        return goldCount;
    }

    public void setGoldCount(int goldCount) {
        this.goldCount = goldCount;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads the fields back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phoneNum);
        dest.writeInt(this.gender);
        dest.writeString(this.hobby);
        dest.writeString(this.icon);
        dest.writeInt(this.level);
        dest.writeString(this.levelName);
        dest.writeString(this.signature);
        dest.writeInt(this.pointCount);
        dest.writeInt(this.goldCount);
        dest.writeString(this.birthday);
        dest.writeString(this.city);
        dest.writeString(this.addr);
        dest.writeInt(this.areaId);
    }

    protected Member(Parcel in) {
        this.phoneNum = in.readString();
        this.gender = in.readInt();
        this.hobby = in.readString();
        this.icon = in.readString();
        this.level = in.readInt();
        this.levelName = in.readString();
        this.signature = in.readString();
        this.pointCount = in.readInt();
        this.goldCount = in.readInt();
        this.birthday = in.readString();
        this.city = in.readString();
        this.addr = in.readString();
        this.areaId = in.readInt();
    }

    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel source) {
            return new Member(source);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
}
