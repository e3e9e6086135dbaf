/*
 * Models one pulled item with its flags, ids and a nested PullMessageTO, filled by Gson through
 * the @SerializedName keys and copied between components as a Parcelable. writeToParcel and the
 * private Parcel constructor must visit the five fields in the same order, and the nested message
 * is parceled by PullMessageTO itself.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PullItemTO implements Parcelable {

    /**
     * isDelete and isRead are kept as the raw ints from the JSON; nothing in this class limits
     * them to 0 and 1.
     */
    @SerializedName("isDelete")
    private int isDelete;
    @SerializedName("isRead")
    private int isRead;
    @SerializedName("mid")
    private long mid;
    @SerializedName("objId")
    private String objId;

    @SerializedName("systemMessage")
    private PullMessageTO systemMessage;

    public PullItemTO() {
    }

    public PullItemTO(int isDelete, int isRead, long mid, String objId,
        PullMessageTO systemMessage) {
        this.isDelete = isDelete;
        this.isRead = isRead;
        this.mid = mid;
        this.objId = objId;
        this.systemMessage = systemMessage;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public PullMessageTO getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(PullMessageTO systemMessage) {
        this.systemMessage = systemMessage;
    }

    @Override
    public String toString() {
        return "PullItemTO{" +
            "isDelete=" + isDelete +
            ", isRead=" + isRead +
            ", mid=" + mid +
            ", objId='" + objId + '\'' +
            ", systemMessage=" + systemMessage +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isDelete);
        dest.writeInt(this.isRead);
        dest.writeLong(this.mid);
        // writeString keeps a null objId, and readString returns it as null.
        dest.writeString(this.objId);
        // writeParcelable also records the class name of systemMessage, and a null message is
        // written as a null entry that readParcelable returns as null.
        dest.writeParcelable(this.systemMessage, 0);
    }

    private PullItemTO(Parcel in) {
        this.isDelete = in.readInt();
        this.isRead = in.readInt();
        this.mid = in.readLong();
        this.objId = in.readString();
        // The class loader of PullMessageTO is passed so that the recorded class name can be
        // resolved when the object is rebuilt.
        this.systemMessage = in.readParcelable(PullMessageTO.class.getClassLoader());
    }

    public static final Creator<PullItemTO> CREATOR = new Creator<PullItemTO>() {
        @Override
        public PullItemTO createFromParcel(Parcel source) {
            return new PullItemTO(source);
        }

        @Override
        public PullItemTO[] newArray(int size) {
            return new PullItemTO[size];
        }
    };
}
