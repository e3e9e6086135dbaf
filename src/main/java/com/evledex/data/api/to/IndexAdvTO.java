/*
 * Describes one ad item: its id, image, title, click link, link type, and a resource id that JSON
 * supplies under the key ngchannelId. isUrlAd tells link ads apart by comparing the link-type
 * string. All eight fields are parceled in declaration order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 首页广告MO
 */

public class IndexAdvTO implements Parcelable {

    /**
     * isUrlAd checks only AD_TYPE_URL, so any other adUrlType, including game, gives false. This
     * class never tests AD_TYPE_GAME.
     */
    public static final String AD_TYPE_GAME = "game";

    public static final String AD_TYPE_URL = "url";

    private String guildId;
    private int id;//广告id
    /**
     * Gson fills resourceId from the JSON key ngchannelId, not from resourceId. Changing the key
     * here changes which incoming value lands in this field.
     */
    @SerializedName("ngchannelId")
    private long resourceId;//广告游戏资源id

    private String picture;//广告图片地址

    /**
     * A numeric type kept separately from the string adUrlType. isUrlAd ignores it.
     */
    private long type;//广告类型

    private String adUrlType;//广告链接类型

    private String clickUrl;//广告点击链接

    private String title;// 广告的title

    public String getGuildId() {
        return guildId;
    }

    public int getId() {
        return id;
    }

    public long getResourceId() {
        return resourceId;
    }

    public String getPicture() {
        return picture;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getAdUrlType() {
        return adUrlType;
    }

    public void setAdUrlType(String adUrlType) {
        this.adUrlType = adUrlType;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Calls equals on the constant, so a null adUrlType returns false instead of throwing. The
     * match is case-sensitive, so URL in capitals would not count.
     */
    public boolean isUrlAd(){
        return AD_TYPE_URL.equals(adUrlType);
    }

    public IndexAdvTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guildId);
        dest.writeInt(id);
        dest.writeLong(resourceId);
        dest.writeString(picture);
        dest.writeLong(type);
        dest.writeString(adUrlType);
        dest.writeString(clickUrl);
        dest.writeString(title);
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, using readLong for the longs
     * and readInt for the int id. A mismatch in order or width would corrupt every field after it.
     */
    protected IndexAdvTO(Parcel in) {
        guildId = in.readString();
        id = in.readInt();
        resourceId = in.readLong();
        picture = in.readString();
        type = in.readLong();
        adUrlType = in.readString();
        clickUrl = in.readString();
        title = in.readString();
    }

    public static final Creator<IndexAdvTO> CREATOR = new Creator<IndexAdvTO>() {
        @Override
        public IndexAdvTO createFromParcel(Parcel source) {
            return new IndexAdvTO(source);
        }

        @Override
        public IndexAdvTO[] newArray(int size) {
            return new IndexAdvTO[size];
        }
    };
}
