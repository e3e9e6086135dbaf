/*
 * Represents one chat message: who owns, sent and received it, when it was created, its content,
 * and its delivery and read state. sendFlag takes the SENDING, SEND_SUC and SEND_FAIL constants,
 * and readFlag takes UNREAD and READ. Two messages count as the same when owner, sender, receiver
 * and creation time all match, and createObjId builds an id from those same four values. Only some
 * fields survive parceling: unreadCount is not written to the Parcel, so a copy rebuilt through
 * CREATOR has it at 0.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evledex.accountshare.core.Md5Util;

/**
 * 聊天消息
 */
public class ChatMsgTO implements Parcelable {

    /**
     * Values for sendFlag. SEND_SUC and UNREAD both equal 0, so a flag only means something next
     * to the field it belongs to.
     */
    public static final int SENDING = 1;

    public static final int SEND_SUC = 0;

    public static final int SEND_FAIL = -1;

    /**
     * Values for readFlag.
     */
    public static final int UNREAD = 0;

    public static final int READ = 1;

    /**
     * 消息id
     */
    @SerializedName("objId")
    private String objId;

    //所属用户的Mid
    @SerializedName("ownerMid")
    private long   ownerMid;

    //发送方的mid
    @SerializedName("senderMid")
    private long   senderMid;
    @SerializedName("senderNickName")
    private String senderNickName;
    // 接收方的mid
    @SerializedName("receiverMid")
    private long   receiverMid;
    @SerializedName("receiverNickName")
    private String receiverNickName;

    //消息接收时间
    @SerializedName("createTime")
    private long   createTime;
    //消息内容
    @SerializedName("content")
    private String content;
    //扩展内容
    @SerializedName("extData")
    private String extContent;

    // 消息标题
    @SerializedName("title")
    private String title;

    @SerializedName("sendFlag")
    private int    sendFlag;

    @SerializedName("readFlag")
    private int    readFlag;

    private int    unreadCount;

    /**
     * Has no annotation either, so Gson uses the key "isFromPush". In a Parcel it is stored as a
     * single byte.
     */
    private boolean isFromPush;

    public ChatMsgTO() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a mismatch would shift
     * every later value into the wrong field.
     */
    protected ChatMsgTO(Parcel in) {
        this.objId = in.readString();
        this.ownerMid = in.readLong();
        this.senderMid = in.readLong();
        this.senderNickName = in.readString();
        this.receiverMid = in.readLong();
        this.receiverNickName = in.readString();
        this.createTime = in.readLong();
        this.content = in.readString();
        this.extContent = in.readString();
        this.title = in.readString();
        this.sendFlag = in.readInt();
        this.readFlag = in.readInt();
        // Only the byte 1 gives true; any other byte gives false, which matches the 1 or 0 that
        // writeToParcel stores.
        this.isFromPush = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.objId);
        dest.writeLong(this.ownerMid);
        dest.writeLong(this.senderMid);
        dest.writeString(this.senderNickName);
        dest.writeLong(this.receiverMid);
        dest.writeString(this.receiverNickName);
        dest.writeLong(this.createTime);
        dest.writeString(this.content);
        dest.writeString(this.extContent);
        dest.writeString(this.title);
        dest.writeInt(this.sendFlag);
        dest.writeInt(this.readFlag);
        dest.writeByte((byte) (this.isFromPush ? 1 : 0));
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public long getOwnerMid() {
        return ownerMid;
    }

    public void setOwnerMid(long ownerMid) {
        this.ownerMid = ownerMid;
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

    public long getReceiverMid() {
        return receiverMid;
    }

    public void setReceiverMid(long receiverMid) {
        this.receiverMid = receiverMid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtContent() {
        return extContent;
    }

    public void setExtContent(String extContent) {
        this.extContent = extContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSendFlag() {
        return sendFlag;
    }

    public void setSendFlag(int sendFlag) {
        this.sendFlag = sendFlag;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    /**
     * Equality ignores objId, content, flags and names, and compares only owner, sender, receiver
     * and creation time. Two messages between the same parties with the same timestamp are
     * therefore equal even if their text differs.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // instanceof also accepts subclasses, and it returns false for null.
        if (!(o instanceof ChatMsgTO)) {
            return false;
        }

        ChatMsgTO chatMsgTO = (ChatMsgTO) o;
        return ownerMid == chatMsgTO.getOwnerMid() && senderMid == chatMsgTO.getSenderMid() &&
                receiverMid == chatMsgTO.getReceiverMid() && createTime == chatMsgTO.getCreateTime();
    }

    @Override
    public int hashCode() {
        // The same fields as equals, so equal messages hash alike.
        return java.util.Arrays.hashCode(new long[]{ownerMid, senderMid, receiverMid, createTime});
    }

    /**
     * Joins the four numbers as decimal text with no separator and passes the string to
     * Md5Util.md5Hex with true. For example, owner 1, sender 2, receiver 3 and time 1000 give the
     * string "1231000".
     */
    public static String createObjId(long ownerMid, long senderMid, long receiverMid, long createTime) {
        return Md5Util.md5Hex(ownerMid + "" + senderMid + "" + receiverMid + "" + createTime, true);
    }

    public String getReceiverNickName() {
        return receiverNickName;
    }

    public void setReceiverNickName(String receiverNickName) {
        this.receiverNickName = receiverNickName;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isFromPush() {
        return isFromPush;
    }

    public void setFromPush(boolean fromPush) {
        isFromPush = fromPush;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Android to rebuild messages from a Parcel; it must stay public static final and
     * named CREATOR.
     */
    public static final Parcelable.Creator<ChatMsgTO> CREATOR = new Parcelable.Creator<ChatMsgTO>() {
        @Override
        public ChatMsgTO createFromParcel(Parcel source) {
            return new ChatMsgTO(source);
        }

        @Override
        public ChatMsgTO[] newArray(int size) {
            return new ChatMsgTO[size];
        }
    };
}
