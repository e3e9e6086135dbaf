/*
 * Describes the message carried inside a pulled item: sender, four timestamps, text and HTML
 * bodies, title, link, extra data and category codes. Gson fills it through @SerializedName keys.
 * The Parcelable side writes all sixteen fields in one fixed sequence that the private Parcel
 * constructor reads back in the same sequence. Getters and setters only pass values through, with
 * no checks and no copying of the category list.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PullMessageTO implements Parcelable {

    @SerializedName("objId")
    private String objId;
    @SerializedName("senderMid")
    private long senderMid;
    @SerializedName("senderNickName")
    private String senderNickName;
    /**
     * The four times are stored as the raw longs they arrive as; this class converts no units and
     * enforces no order between startTime and endTime.
     */
    @SerializedName("createTime")
    private long createTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("updateTime")
    private long updateTime;
    @SerializedName("sourceId")
    private long sourceId;
    /**
     * The getter is named isNotice() and the setter setIsNotice(); Gson matches the JSON key
     * "isNotice" through the annotation on the field, not through these method names.
     */
    @SerializedName("isNotice")
    private boolean isNotice;
    @SerializedName("contentTXT")
    private String contentTXT;
    @SerializedName("contentHTML")
    private String contentHTML;
    /**
     * The Java field extContent is read from and written to the JSON key "extData", so renaming
     * the field leaves the wire format alone, but changing this annotation changes it.
     */
    @SerializedName("extData")
    private String extContent;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    /**
     * channelCategory holds Integer codes and is handed out and stored by reference through its
     * getter and setter.
     */
    @SerializedName("channelCategory")
    private List<Integer> channelCategory;
    @SerializedName("businessCategory")
    private int businessCategory;

    /**
     * Gson uses the no-argument constructor, and fields missing from the JSON keep their defaults
     * of null, 0 or false.
     */
    public PullMessageTO() {
    }

    /**
     * The all-arguments constructor takes its values in declaration order and assigns each one as
     * given, including the same list reference.
     */
    public PullMessageTO(String objId, long senderMid, String senderNickName,
        long createTime, long endTime, long startTime, long updateTime, long sourceId,
        boolean isNotice, String contentTXT, String contentHTML, String extContent, String title,
        String url, List<Integer> channelCategory, int businessCategory) {
        this.objId = objId;
        this.senderMid = senderMid;
        this.senderNickName = senderNickName;
        this.createTime = createTime;
        this.endTime = endTime;
        this.startTime = startTime;
        this.updateTime = updateTime;
        this.sourceId = sourceId;
        this.isNotice = isNotice;
        this.contentTXT = contentTXT;
        this.contentHTML = contentHTML;
        this.extContent = extContent;
        this.title = title;
        this.url = url;
        this.channelCategory = channelCategory;
        this.businessCategory = businessCategory;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public long getSenderMid() {
        return senderMid;
    }

    public void setSenderMid(long senderMid) {
        this.senderMid = senderMid;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public void setSenderNickName(String senderNickName) {
        this.senderNickName = senderNickName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public boolean isNotice() {
        return isNotice;
    }

    public void setIsNotice(boolean isNotice) {
        this.isNotice = isNotice;
    }

    public String getContentTXT() {
        return contentTXT;
    }

    public void setContentTXT(String contentTXT) {
        this.contentTXT = contentTXT;
    }

    public String getExtContent() {
        return extContent;
    }

    public void setExtContent(String extContent) {
        this.extContent = extContent;
    }

    public String getContentHTML() {
        return contentHTML;
    }

    public void setContentHTML(String contentHTML) {
        this.contentHTML = contentHTML;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Integer> getChannelCategory() {
        return channelCategory;
    }

    public void setChannelCategory(List<Integer> channelCategory) {
        this.channelCategory = channelCategory;
    }

    public int getBusinessCategory() {
        return businessCategory;
    }

    public void setBusinessCategory(int businessCategory) {
        this.businessCategory = businessCategory;
    }

    @Override
    public String toString() {
        return "PullMessageTO{" +
            "objId='" + objId + '\'' +
            ", senderMid=" + senderMid +
            ", senderNickName='" + senderNickName + '\'' +
            ", createTime=" + createTime +
            ", endTime=" + endTime +
            ", startTime=" + startTime +
            ", updateTime=" + updateTime +
            ", sourceId=" + sourceId +
            ", isNotice=" + isNotice +
            ", contentTXT='" + contentTXT + '\'' +
            ", contentHTML='" + contentHTML + '\'' +
            ", extContent='" + extContent + '\'' +
            ", title='" + title + '\'' +
            ", url='" + url + '\'' +
            ", channelCategory=" + channelCategory +
            ", businessCategory=" + businessCategory +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be added at the same position here and in the Parcel constructor, or every
     * later read will pick up the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.objId);
        dest.writeLong(this.senderMid);
        dest.writeString(this.senderNickName);
        dest.writeLong(this.createTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.startTime);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.sourceId);
        // isNotice goes out as byte 1 for true and 0 for false, and the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.isNotice ? (byte) 1 : (byte) 0);
        dest.writeString(this.contentTXT);
        dest.writeString(this.contentHTML);
        dest.writeString(this.extContent);
        dest.writeString(this.title);
        dest.writeString(this.url);
        // writeList records the size and then each element with a type tag that readList uses to
        // rebuild it.
        dest.writeList(this.channelCategory);
        dest.writeInt(this.businessCategory);
    }

    private PullMessageTO(Parcel in) {
        this.objId = in.readString();
        this.senderMid = in.readLong();
        this.senderNickName = in.readString();
        this.createTime = in.readLong();
        this.endTime = in.readLong();
        this.startTime = in.readLong();
        this.updateTime = in.readLong();
        this.sourceId = in.readLong();
        this.isNotice = in.readByte() != 0;
        this.contentTXT = in.readString();
        this.contentHTML = in.readString();
        this.extContent = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        // A fresh ArrayList is created before reading, so after unparceling channelCategory is
        // always a list object, and readList appends the stored elements into it.
        this.channelCategory = new ArrayList<>();
        in.readList(this.channelCategory, this.channelCategory.getClass().getClassLoader());
        this.businessCategory = in.readInt();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances; PullItemTO passes this
     * class's loader so that readParcelable can reach it.
     */
    public static final Creator<PullMessageTO> CREATOR
        = new Creator<PullMessageTO>() {
        @Override
        public PullMessageTO createFromParcel(Parcel source) {
            return new PullMessageTO(source);
        }

        @Override
        public PullMessageTO[] newArray(int size) {
            return new PullMessageTO[size];
        }
    };
}
