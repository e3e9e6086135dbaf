/*
 * Models one red-bag activity read from JSON: its id, status text, title, registration window,
 * image link and mission list. It also holds three values with no annotated JSON key: a collapse
 * flag, a current time and an open-server time. Five string constants list status words, though
 * nothing in this class compares against them. Every field except the collapse flag goes through
 * the Parcel in one fixed order, and the mission list is rebuilt with MissionInfoTO's own CREATOR.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResRedBagActivityTO implements Parcelable {
    public static final String ALREADY_REGISTERED = "ALREADY_REGISTERED";//ALREADY_REGISTERED：已注册
    public static final String ACTIVITY_NOT_REGISTERED = "ACTIVITY_NOT_REGISTERED";//未开始注册
    public static final String ACTIVITY_COMPLETED = "ACTIVITY_COMPLETED";//已结束
    public static final String ACTIVITY_HIDDEN = "ACTIVITY_HIDDEN";//ACTIVITY_HIDDEN：隐藏
    public static final String ACTIVITY_EXPIRED = "ACTIVITY_EXPIRED";//ACTIVITY_EXPIRED：过期

    /**
     * Starts as true and is never parceled, so a copy rebuilt from a Parcel is collapsed again
     * even if the sender had set it to false. This happens because field initializers run before
     * the body of the Parcel constructor.
     */
    private boolean isCollapse = true;
    @SerializedName("activityId")
    long activityId;
    @SerializedName("activityStatusType")
    String activityStatusType;
    @SerializedName("activityTitle")
    String activityTitle;
    @SerializedName("registerEndTime")
    long registerEndTime;
    @SerializedName("registerStartTime")
    long registerStartTime;
    @SerializedName("mission")
    List<com.evledex.data.api.to.MissionInfoTO> mission;
    private long nowTime;
    private long openServerTime;

    @SerializedName("imgUrl")
    String imgUrl;
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isCollapse() {
        return isCollapse;
    }

    public void setCollapse(boolean collapse) {
        isCollapse = collapse;
    }

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public long getOpenServerTime() {
        return openServerTime;
    }

    public void setOpenServerTime(long openServerTime) {
        this.openServerTime = openServerTime;
    }

    public String getActivityStatusType() {
        return activityStatusType;
    }

    public void setActivityStatusType(String activityStatusType) {
        this.activityStatusType = activityStatusType;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public long getRegisterEndTime() {
        return registerEndTime;
    }

    public void setRegisterEndTime(long registerEndTime) {
        this.registerEndTime = registerEndTime;
    }

    public long getRegisterStartTime() {
        return registerStartTime;
    }

    public void setRegisterStartTime(long registerStartTime) {
        this.registerStartTime = registerStartTime;
    }

    public List<com.evledex.data.api.to.MissionInfoTO> getMission() {
        return mission;
    }

    public void setMission(List<com.evledex.data.api.to.MissionInfoTO> mission) {
        this.mission = mission;
    }

    public ResRedBagActivityTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.activityId);
        dest.writeString(this.activityStatusType);
        dest.writeString(this.activityTitle);
        dest.writeLong(this.registerEndTime);
        dest.writeLong(this.registerStartTime);
        // writeTypedList stores a null mission list as a length of -1, which createTypedArrayList
        // reads back as null, so callers of getMission still have to handle null.
        dest.writeTypedList(this.mission);
        dest.writeLong(this.nowTime);
        dest.writeLong(this.openServerTime);
        dest.writeString(this.imgUrl);
    }

    /**
     * Reads in writeToParcel order: long, String, String, long, long, mission list, long, long,
     * String; isCollapse is skipped on both sides.
     */
    protected ResRedBagActivityTO(Parcel in) {
        this.activityId = in.readLong();
        this.activityStatusType = in.readString();
        this.activityTitle = in.readString();
        this.registerEndTime = in.readLong();
        this.registerStartTime = in.readLong();
        this.mission = in.createTypedArrayList(com.evledex.data.api.to.MissionInfoTO.CREATOR);
        this.nowTime = in.readLong();
        this.openServerTime = in.readLong();
        this.imgUrl = in.readString();
    }

    public static final Parcelable.Creator<ResRedBagActivityTO> CREATOR = new Parcelable.Creator<ResRedBagActivityTO>() {
        @Override
        public ResRedBagActivityTO createFromParcel(Parcel source) {
            return new ResRedBagActivityTO(source);
        }

        @Override
        public ResRedBagActivityTO[] newArray(int size) {
            return new ResRedBagActivityTO[size];
        }
    };
}
