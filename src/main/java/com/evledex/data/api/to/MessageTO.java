/*
 * Carries one message as parsed by Gson and passed around as a Parcelable: an id, a device string,
 * created and expiry times, a title, content and a list of MessageResTO parts. The type field
 * picks the display mode through the TYPE_ constants, and showType sets text alignment. Both start
 * with defaults that Gson keeps when the JSON omits them, since it builds objects through the
 * no-argument constructor. Parcel writing and reading follow one fixed order, with the resource
 * list last.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageTO implements Parcelable {

    /**
     * Left-aligned display, which is also the initial showType.
     */
    public static final int SHOW_TYPE_LEFT = 0;
    // 居中显示
    public static final int SHOW_TYPE_CENTER = 1;
    //居右显示
    public static final int SHOW_TYPE_RIGHT = 2;

    // 1：弹窗消息 2：消息列表
    public static final int TYPE_DETAIL = 1;
    public static final int TYPE_MESSAGE_LIST = 2;


    /**
     * Read from the JSON key isPop and held as a long, so it compares with the int TYPE_ constants
     * by widening; for example, isPop 2 equals TYPE_MESSAGE_LIST.
     */
    @SerializedName("isPop")
    private long type = TYPE_DETAIL;
    @SerializedName("id")
    private long msgId;
    private String imei;
    private long createdDate;
    private long expiredDate;
    private String title;
    @SerializedName("content")
    private String messageContent;
    @SerializedName("list")
    private List<MessageResTO> messageResList;
    private int showType = SHOW_TYPE_LEFT;

    public MessageTO(){}

    /**
     * Reads the values in exactly the writeToParcel order. showType is not in the parcel, so a
     * rebuilt message always has SHOW_TYPE_LEFT.
     */
    public MessageTO(Parcel in) {
        type = in.readLong();
        msgId = in.readLong();
        createdDate = in.readLong();
        expiredDate = in.readLong();
        imei = in.readString();
        title = in.readString();
        messageContent = in.readString();
        // readTypedList fills an existing list, so one is created first, and each element is
        // rebuilt through MessageResTO.CREATOR.
        messageResList = new ArrayList<>();
        in.readTypedList(messageResList,MessageResTO.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(type);
        dest.writeLong(msgId);
        dest.writeLong(createdDate);
        dest.writeLong(expiredDate);
        dest.writeString(imei);
        dest.writeString(title);
        dest.writeString(messageContent);
        dest.writeTypedList(messageResList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageTO> CREATOR = new Creator<MessageTO>() {
        @Override
        public MessageTO createFromParcel(Parcel in) {
            return new MessageTO(in);
        }

        @Override
        public MessageTO[] newArray(int size) {
            return new MessageTO[size];
        }
    };

    public static Type getTypeToken(){
        return new TypeToken<List<MessageTO>>(){}.getType();
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(long expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getTitle() {
        if(title == null){
            return "";
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessageContent() {
        if(messageContent == null){
            return "";
        }
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    /**
     * A null list yields a fresh empty list that is not stored, so adding to the returned list
     * changes nothing here; use setMessageResList instead.
     */
    public List<MessageResTO> getMessageResList() {
        if(messageResList == null){
            return new ArrayList<>();
        }
        return messageResList;
    }

    public void setMessageResList(List<MessageResTO> messageResList) {
        this.messageResList = messageResList;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    @Override
    public String toString(){
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        return builder.create().toJson(this);
    }
}
