/*
 * Carries the discount settings for one app and channel, as read by Gson from JSON: first-time,
 * normal, over-limit and deadline rates, a channel ratio, a deadline window and the server clock.
 * Besides plain accessors, it answers two questions from the stored values: whether the deadline
 * flag equals 1, and whether both the first-time and normal rates are zero. The whole object can
 * also travel through a Parcel, which writes and reads it field by field in one fixed order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("all")
public class ResDisCountInfoTO implements Parcelable {
    /**
     * channelId : 渠道
     * guildFirstRaito : 公会首次充值折扣率
     * guildNormalRaito : 公会非首次充值折扣率
     * guildLimitRaito : 公会额度超过上限后返的折扣率
     * channelRatio : 渠道比
     * guildDeadlineStatus : 公会截止日折扣开启状态
     * guildDeadlineRaito : 公会截止日折扣率
     * serverTime : 服务器当前时间
     */

    @SerializedName("appId")
     int appId;
    /**
     * These fields have package access rather than private access; Gson fills them by reflection
     * either way, and any key missing from the JSON leaves its field at the Java default of 0.
     */
    @SerializedName("channelId")
     int channelId;
    @SerializedName("status")
     int status;
    @SerializedName("guildFirstRaito")
     float guildFirstRaito;
    @SerializedName("guildNormalRaito")
     float guildNormalRaito;
    @SerializedName("guildLimitRaito")
     float guildLimitRaito;
    @SerializedName("channelRatio")
     float channelRatio;
    /**
     * Stored as a long, but isLimitBalance only tests it for the value 1. Any other value counts
     * as off, including 0 when the key is absent.
     */
    @SerializedName("guildDeadlineStatus")
     long guildDeadlineStatus;
    @SerializedName("deadlineStartTime")
     long deadlineStartTime;
    @SerializedName("deadlineEndTime")
     long deadlineEndTime;
    @SerializedName("guildDeadlineRaito")
     float guildDeadlineRaito;
    @SerializedName("serverTime")
     long serverTime;

    public long getDeadlineStartTime() {
        return deadlineStartTime;
    }

    public void setDeadlineStartTime(long deadlineStartTime) {
        this.deadlineStartTime = deadlineStartTime;
    }

    public long getDeadlineEndTime() {
        return deadlineEndTime;
    }

    public void setDeadlineEndTime(long deadlineEndTime) {
        this.deadlineEndTime = deadlineEndTime;
    }

    public float getGuildDeadlineRaito() {
        return guildDeadlineRaito;
    }

    public void setGuildDeadlineRaito(float guildDeadlineRaito) {
        this.guildDeadlineRaito = guildDeadlineRaito;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getGuildFirstRaito() {
        return guildFirstRaito;
    }

    public void setGuildFirstRaito(float guildFirstRaito) {
        this.guildFirstRaito = guildFirstRaito;
    }

    public float getGuildNormalRaito() {
        return guildNormalRaito;
    }

    public void setGuildNormalRaito(float guildNormalRaito) {
        this.guildNormalRaito = guildNormalRaito;
    }

    public float getGuildLimitRaito() {
        return guildLimitRaito;
    }

    public void setGuildLimitRaito(float guildLimitRaito) {
        this.guildLimitRaito = guildLimitRaito;
    }

    public float getChannelRatio() {
        return channelRatio;
    }

    public void setChannelRatio(float channelRatio) {
        this.channelRatio = channelRatio;
    }

    public long getGuildDeadlineStatus() {
        return guildDeadlineStatus;
    }

    public void setGuildDeadlineStatus(long guildDeadlineStatus) {
        this.guildDeadlineStatus = guildDeadlineStatus;
    }

    /**
     * True only when guildDeadlineStatus is exactly 1; for example, 0 and 2 both give false.
     */
    public boolean isLimitBalance() {
        return guildDeadlineStatus == 1;
    }

    public ResDisCountInfoTO() {
    }

    /**
     * Checks only the first-time and normal rates; guildLimitRaito, channelRatio and
     * guildDeadlineRaito play no part. A float compared with == 0 matches both 0.0f and -0.0f, so
     * rates of 0.0 and 0.0 return true, while 0.0 and 0.85 return false. The argument must not be
     * null, or the first getter call throws NullPointerException.
     */
    public static boolean ratioIsZero(ResDisCountInfoTO resDisCountInfoTO) {
        return resDisCountInfoTO.getGuildFirstRaito() == 0 && resDisCountInfoTO.getGuildNormalRaito() == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no names or types, so the constructor below must read three ints,
        // four floats, three longs, one float and one long in exactly this order; any mismatch
        // shifts every later field.
        dest.writeInt(this.appId);
        dest.writeInt(this.channelId);
        dest.writeInt(this.status);
        dest.writeFloat(this.guildFirstRaito);
        dest.writeFloat(this.guildNormalRaito);
        dest.writeFloat(this.guildLimitRaito);
        dest.writeFloat(this.channelRatio);
        dest.writeLong(this.guildDeadlineStatus);
        dest.writeLong(this.deadlineStartTime);
        dest.writeLong(this.deadlineEndTime);
        dest.writeFloat(this.guildDeadlineRaito);
        dest.writeLong(this.serverTime);
    }

    protected ResDisCountInfoTO(Parcel in) {
        this.appId = in.readInt();
        this.channelId = in.readInt();
        this.status = in.readInt();
        this.guildFirstRaito = in.readFloat();
        this.guildNormalRaito = in.readFloat();
        this.guildLimitRaito = in.readFloat();
        this.channelRatio = in.readFloat();
        this.guildDeadlineStatus = in.readLong();
        this.deadlineStartTime = in.readLong();
        this.deadlineEndTime = in.readLong();
        this.guildDeadlineRaito = in.readFloat();
        this.serverTime = in.readLong();
    }

    public static final Parcelable.Creator<ResDisCountInfoTO> CREATOR = new Parcelable.Creator<ResDisCountInfoTO>() {
        @Override
        public ResDisCountInfoTO createFromParcel(Parcel source) {
            return new ResDisCountInfoTO(source);
        }

        @Override
        public ResDisCountInfoTO[] newArray(int size) {
            return new ResDisCountInfoTO[size];
        }
    };
}
