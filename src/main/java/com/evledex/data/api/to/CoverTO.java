/*
 * Describes a cover: an image shown between a start time and an end time, with a link to open, a
 * resource id and a link type. Gson fills url from "picture", forwardUrl from "url" and resourceId
 * from "appId", so two of the JSON keys cross over against the Java names. convertToCover copies
 * all six values into the domain Cover object. The class is Parcelable and writes and reads the
 * six fields in one fixed order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evledex.mgmt.domain.Cover;

import lombok.Getter;

/**
 * 封面
 */

public class CoverTO implements Parcelable {
    /**
     * These are named int values for urlType; this class stores urlType as received and never
     * checks it against them.
     */
    public static final int NORMAL = 1;
    public static final int GAME_DETAIL = 2;
    public static final int GAME_DETAIL_RED = 3;
    public static final int WEB = 4;
    /**
     * 开始时间
     */
    @Getter
    private long startDate;
    /**
     * 结束时间
     */
    @Getter
    private long endDate;
    /**
     * 图片url
     */
    @Getter
    @SerializedName("picture")
    private String url;
    /**
     * 跳转链接
     */
    @Getter
    @SerializedName("url")
    private String forwardUrl;
    /**
     * 对应资源
     */
    @Getter
    @SerializedName("appId")
    private long resourceId;
    /**
     * 跳转类型
     */
    @Getter
    private int urlType;

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setForwardUrl(String forwardUrl) {
        this.forwardUrl = forwardUrl;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is startDate, endDate, url, forwardUrl, resourceId, then urlType. The Parcel
     * constructor must read in the same order, because a Parcel carries no field names and a swap
     * would put values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startDate);
        dest.writeLong(this.endDate);
        dest.writeString(this.url);
        dest.writeString(this.forwardUrl);
        dest.writeLong(this.resourceId);
        dest.writeInt(this.urlType);
    }

    public CoverTO() {
    }

    /**
     * This is a plain field-for-field copy: startDate and endDate become the Cover's start and end
     * times with no unit conversion, and a null url or forwardUrl passes through as null.
     */
    public Cover convertToCover() {
        Cover cover = new Cover();
        cover.setStartTime(startDate);
        cover.setEndTime(endDate);
        cover.setUrl(url);
        cover.setForwardUrl(forwardUrl);
        cover.setResourceId(resourceId);
        cover.setUrlType(urlType);
        return cover;
    }

    protected CoverTO(Parcel in) {
        this.startDate = in.readLong();
        this.endDate = in.readLong();
        this.url = in.readString();
        this.forwardUrl = in.readString();
        this.resourceId = in.readLong();
        this.urlType = in.readInt();
    }

    public static final Creator<CoverTO> CREATOR = new Creator<CoverTO>() {
        @Override
        public CoverTO createFromParcel(Parcel source) {
            return new CoverTO(source);
        }

        @Override
        public CoverTO[] newArray(int size) {
            return new CoverTO[size];
        }
    };
}
