/*
 * Describes one server-opening entry: Gson fills the eighteen fields from JSON keys of the same
 * names, and the object travels between components as a Parcelable. Getters and setters do no
 * checking or conversion, so values such as status, showType and the long time fields reach
 * callers exactly as they were set. writeToParcel and the Parcel constructor each handle all
 * eighteen fields in one fixed order, and that shared order is what lets the reader rebuild the
 * object.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 开服数据
 */
public class OpenServerTO implements Parcelable {
    /**
     * @see #activityTimeFormat
     * */
    @SerializedName("activityTime")
    private long activityTime;
    /**
     * 开服时间
     */
    @SerializedName("activityTimeFormat")
    private String activityTimeFormat;
    /**
     * 渠道id
     */
    @SerializedName("channelId")
    private int channelId;
    /**
     * 创建时间
     */
    @SerializedName("createdDate")
    private long createdDate;
    /**
     * Kept as a raw long, like startTime; nothing in this class converts it or checks it against
     * startTime.
     */
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("extInfo")
    private String extInfo;
    /**
     * 论坛id
     */
    @SerializedName("forumId")
    private int forumId;
    /**
     * true：有客户端，false：无客户端
     */
    @SerializedName("hasGamePkg")
    private boolean hasGamePkg;
    /**
     * true:有交易，false:没有交易
     */
    @SerializedName("hasMoyoyoTrade")
    private boolean hasMoyoyoTrade;
    @SerializedName("id")
    private int id;
    @SerializedName("info")
    private String info;
    @SerializedName("memorabiliaType")
    private int memorabiliaType;
    @SerializedName("saleSettingId")
    private int saleSettingId;
    /**
     * 渠道名称
     */
    @SerializedName("showName")
    private String showName;
    /**
     * 展示类型
     */
    @SerializedName("showType")
    private int showType;
    @SerializedName("startTime")
    private long startTime;
    /**
     * 开服状态
     */
    @SerializedName("status")
    private int status;
    /**
     * Arrives as a JSON string, unlike the numeric showType and memorabiliaType.
     */
    @SerializedName("type")
    private String type;

    public long getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(long activityTime) {
        this.activityTime = activityTime;
    }

    public String getActivityTimeFormat() {
        return activityTimeFormat;
    }

    public void setActivityTimeFormat(String activityTimeFormat) {
        this.activityTimeFormat = activityTimeFormat;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public boolean isHasGamePkg() {
        return hasGamePkg;
    }

    public void setHasGamePkg(boolean hasGamePkg) {
        this.hasGamePkg = hasGamePkg;
    }

    public boolean isHasMoyoyoTrade() {
        return hasMoyoyoTrade;
    }

    public void setHasMoyoyoTrade(boolean hasMoyoyoTrade) {
        this.hasMoyoyoTrade = hasMoyoyoTrade;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getMemorabiliaType() {
        return memorabiliaType;
    }

    public void setMemorabiliaType(int memorabiliaType) {
        this.memorabiliaType = memorabiliaType;
    }

    public int getSaleSettingId() {
        return saleSettingId;
    }

    public void setSaleSettingId(int saleSettingId) {
        this.saleSettingId = saleSettingId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor, field by field with
        // matching types (long, String, int, long, long, String, int, byte, byte, and so on).
        // Parcel stores no names or tags, so adding, removing or reordering a field on one side
        // shifts every later read. For example, dropping the writeLong for endTime would make the
        // constructor read extInfo's data as a long and misread everything after it.
        dest.writeLong(this.activityTime);
        dest.writeString(this.activityTimeFormat);
        dest.writeInt(this.channelId);
        dest.writeLong(this.createdDate);
        dest.writeLong(this.endTime);
        dest.writeString(this.extInfo);
        dest.writeInt(this.forumId);
        // Each flag is stored through writeByte as 1 for true and 0 for false.
        dest.writeByte(this.hasGamePkg ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasMoyoyoTrade ? (byte) 1 : (byte) 0);
        dest.writeInt(this.id);
        dest.writeString(this.info);
        dest.writeInt(this.memorabiliaType);
        dest.writeInt(this.saleSettingId);
        dest.writeString(this.showName);
        dest.writeInt(this.showType);
        dest.writeLong(this.startTime);
        dest.writeInt(this.status);
        dest.writeString(this.type);
    }

    /**
     * Gson and code building entries by hand use this empty constructor; every field starts at 0,
     * false or null.
     */
    public OpenServerTO() {
    }

    protected OpenServerTO(Parcel in) {
        // Reads must mirror writeToParcel exactly; a new field needs a write and a read at the
        // same position in both methods.
        this.activityTime = in.readLong();
        this.activityTimeFormat = in.readString();
        this.channelId = in.readInt();
        this.createdDate = in.readLong();
        this.endTime = in.readLong();
        this.extInfo = in.readString();
        this.forumId = in.readInt();
        // Any non-zero byte reads as true, so the 1 or 0 written in writeToParcel restores the
        // original flag.
        this.hasGamePkg = in.readByte() != 0;
        this.hasMoyoyoTrade = in.readByte() != 0;
        this.id = in.readInt();
        this.info = in.readString();
        this.memorabiliaType = in.readInt();
        this.saleSettingId = in.readInt();
        this.showName = in.readString();
        this.showType = in.readInt();
        this.startTime = in.readLong();
        this.status = in.readInt();
        this.type = in.readString();
    }

    /**
     * Android looks up this static CREATOR field when unparcelling; it hands the Parcel to the
     * protected constructor, and newArray backs typed-array reads.
     */
    public static final Parcelable.Creator<OpenServerTO> CREATOR = new Parcelable.Creator<OpenServerTO>() {
        @Override
        public OpenServerTO createFromParcel(Parcel source) {
            return new OpenServerTO(source);
        }

        @Override
        public OpenServerTO[] newArray(int size) {
            return new OpenServerTO[size];
        }
    };
}
