/*
 * Groups one category of media items, either images or videos, with the category's id, name and
 * total count and a list of MediaTO. Gson parses it and Android parcels it. The parcel holds four
 * scalar fields in a fixed order followed by a typed MediaTO list that is read back with
 * MediaTO.CREATOR. getList never returns null.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VideoAndSnapTO implements Parcelable {
    /**
     * These are the values for mediaType, matching its field comment: 0 for images and 1 for
     * videos.
     */
    public static final int TYPE_MEDIA_IMG = 0;
    public static final int TYPE_MEDIA_VIDEO = 1;

    public VideoAndSnapTO() {
    }

    public VideoAndSnapTO(Parcel in) {
        categoryId = in.readInt();
        categoryName = in.readString();
        categoryCount = in.readInt();
        mediaType = in.readInt();
        // A fresh list is created before reading, so list is never null after unparcelling, even
        // when the source had no items.
        list = new ArrayList<>();
        // Each element is rebuilt through MediaTO.CREATOR, so MediaTO must write and read its own
        // fields in matching order.
        in.readTypedList(list, MediaTO.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeInt(this.categoryCount);
        dest.writeInt(this.mediaType);
        // The list must stay last and stay paired with readTypedList, because the constructor
        // reads the four scalars before it.
        dest.writeTypedList(this.list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VideoAndSnapTO> CREATOR = new Parcelable.Creator<VideoAndSnapTO>() {
        @Override
        public VideoAndSnapTO createFromParcel(Parcel in) {
            return new VideoAndSnapTO(in);
        }

        @Override
        public VideoAndSnapTO[] newArray(int size) {
            return new VideoAndSnapTO[size];
        }
    };

    public static Type getTypeToken() {
        return new TypeToken<List<VideoAndSnapTO>>() {
        }.getType();
    }

    /*
     * 分类编号
     */
    @SerializedName("categoryId")
    private int categoryId;
    /*
     * 分类名称
     */
    @SerializedName("categoryName")
    private String categoryName;
    /*
     * 分类总数量
     */
    @SerializedName("categoryCount")
    private int categoryCount;
    /*
     * 类型（1视频，0图片）
     */
    @SerializedName("mediaType")
    private int mediaType;
    /*
     * 图片或视频的数据列表
     */
    @SerializedName("list")
    private List<MediaTO> list;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getCategoryCount() {
        return categoryCount;
    }

    public void setCategoryCount(int categoryCount) {
        this.categoryCount = categoryCount;
    }

    public List<MediaTO> getList() {
        // The empty list returned here is new on each call and is not stored, so any items added
        // to it are lost. Call setList to keep a list.
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    public void setList(List<MediaTO> list) {
        this.list = list;
    }
}
