/*
 * Holds one entry of twelve fields (ids, a resource type, sender nickname and address, a title, a
 * publish time, names and an avatar URL), mapped from JSON by Gson and carried through a Parcel.
 * The Parcel constructor reads the twelve fields in the same order writeToParcel writes them, and
 * PraiseLikeListTO rebuilds its entries through this class's CREATOR.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PraiseLikeTO implements Parcelable {

    /**
     * The JSON key "_id" maps here; every other annotation in this class uses the same text as its
     * field name.
     */
    @SerializedName(value = "_id")
    private String id;
    @SerializedName(value = "resId")
    private int resId;
    @SerializedName(value = "resType")
    private int resType;
    /**
     * mid is a String here, while AddressTO keeps mid as a long, so the two values are not
     * interchangeable.
     */
    @SerializedName(value = "mid")
    private String mid;
    @SerializedName(value = "fromNickName")
    private String fromNickName;
    @SerializedName(value = "fromIpAddr")
    private String fromIpAddr;
    @SerializedName(value = "womTitle")
    private String womTitle;
    /**
     * A long that is copied as-is to and from the Parcel, with no conversion.
     */
    @SerializedName(value = "pubTime")
    private long pubTime;
    @SerializedName(value = "resName")
    private String resName;
    @SerializedName(value = "womUserNickName")
    private String womUserNickName;
    @SerializedName(value = "womId")
    private int womId;
    @SerializedName(value = "avatarUrl")
    private String avatarUrl;

    /**
     * Android calls this creator to rebuild entries, including when PraiseLikeListTO reads its
     * typed list.
     */
    public static final Creator<PraiseLikeTO> CREATOR = new Creator<PraiseLikeTO>() {
        @Override
        public PraiseLikeTO createFromParcel(Parcel source) {
            return new PraiseLikeTO(source);
        }

        @Override
        public PraiseLikeTO[] newArray(int size) {
            return new PraiseLikeTO[size];
        }
    };

    /**
     * Reads in write order: a string, two ints, four strings, a long, two strings, an int and a
     * string; any change here must also be made in writeToParcel.
     */
    public PraiseLikeTO(Parcel parcel) {
        this.id = parcel.readString();
        this.resId = parcel.readInt();
        this.resType = parcel.readInt();
        this.mid = parcel.readString();
        this.fromNickName = parcel.readString();
        this.fromIpAddr = parcel.readString();
        this.womTitle = parcel.readString();
        this.pubTime = parcel.readLong();
        this.resName = parcel.readString();
        this.womUserNickName = parcel.readString();
        this.womId = parcel.readInt();
        this.avatarUrl = parcel.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write pairs with the read at the same position in the constructor above; adding a field
     * in the middle here without the same change there shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.resId);
        dest.writeInt(this.resType);
        dest.writeString(this.mid);
        dest.writeString(this.fromNickName);
        dest.writeString(this.fromIpAddr);
        dest.writeString(this.womTitle);
        dest.writeLong(this.pubTime);
        dest.writeString(this.resName);
        dest.writeString(this.womUserNickName);
        dest.writeInt(this.womId);
        dest.writeString(this.avatarUrl);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public String getFromIpAddr() {
        return fromIpAddr;
    }

    public void setFromIpAddr(String fromIpAddr) {
        this.fromIpAddr = fromIpAddr;
    }

    public String getWomTitle() {
        return womTitle;
    }

    public void setWomTitle(String womTitle) {
        this.womTitle = womTitle;
    }

    public long getPubTime() {
        return pubTime;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getWomUserNickName() {
        return womUserNickName;
    }

    public void setWomUserNickName(String womUserNickName) {
        this.womUserNickName = womUserNickName;
    }

    public int getWomId() {
        return womId;
    }

    public void setWomId(int womId) {
        this.womId = womId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
