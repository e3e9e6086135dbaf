/*
 * Models a pushed message with sender, send time, text, title, link, extra content, type and
 * category codes, mapped from JSON by @SerializedName and passed between components as a
 * Parcelable. The full constructor stamps sendTime with the current clock, while the Parcel
 * constructor restores the sent value, so a parceled copy keeps its original time. Its ten fields
 * are written and read in the same fixed order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PushMessageTO implements Parcelable {

    @SerializedName("senderMid")
    private long senderMid;
    @SerializedName("senderNickName")
    private String senderNickName;
    @SerializedName("sendTime")
    private long sendTime;
    @SerializedName("content")
    private String content;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    /**
     * Unlike PullMessageTO, which reads its extra data from "extData", this field uses the JSON
     * key "extContent".
     */
    @SerializedName("extContent")
    private String extContent;
    /**
     * msgType is kept as the raw int from the JSON; this class defines no named values for it.
     */
    @SerializedName("msgType")
    private int msgType;
    @SerializedName("channelCategory")
    private List<Integer> channelCategory;
    @SerializedName("businessCategory")
    private int businessCategory;

    /**
     * Gson builds instances through this constructor, so sendTime stays 0 unless the JSON carries
     * a "sendTime" key or setSendTime is called.
     */
    public PushMessageTO() {
    }

    public PushMessageTO(long senderMid, String senderNickName, String content, String title,
        String url, String extContent, int msgType, List<Integer> channelCategory,
        int businessCategory) {
        this.senderMid = senderMid;
        this.senderNickName = senderNickName;
        // sendTime comes from System.currentTimeMillis at construction, in milliseconds since the
        // epoch, so two messages built a second apart differ by about 1000; setSendTime overrides
        // it.
        this.sendTime = System.currentTimeMillis();
        this.content = content;
        this.title = title;
        this.url = url;
        this.extContent = extContent;
        this.msgType = msgType;
        this.channelCategory = channelCategory;
        this.businessCategory = businessCategory;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getExtContent() {
        return extContent;
    }

    public void setExtContent(String extContent) {
        this.extContent = extContent;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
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

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.senderMid);
        dest.writeString(this.senderNickName);
        dest.writeLong(this.sendTime);
        dest.writeString(this.content);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.extContent);
        dest.writeInt(this.msgType);
        // writeList stores the list size and each element with a type tag, and the int written
        // after it must stay in step with the reader.
        dest.writeList(this.channelCategory);
        dest.writeInt(this.businessCategory);
    }

    private PushMessageTO(Parcel in) {
        this.senderMid = in.readLong();
        this.senderNickName = in.readString();
        this.sendTime = in.readLong();
        this.content = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.extContent = in.readString();
        this.msgType = in.readInt();
        // readArrayList builds a new ArrayList from the stored elements using Integer's class
        // loader, and returns null when a null list was written, so channelCategory can be null
        // after unparceling.
        this.channelCategory = in.readArrayList(Integer.class.getClassLoader());
        this.businessCategory = in.readInt();
    }

    public static final Creator<PushMessageTO> CREATOR = new Creator<PushMessageTO>() {
        @Override
        public PushMessageTO createFromParcel(Parcel source) {
            return new PushMessageTO(source);
        }

        @Override
        public PushMessageTO[] newArray(int size) {
            return new PushMessageTO[size];
        }
    };
}
