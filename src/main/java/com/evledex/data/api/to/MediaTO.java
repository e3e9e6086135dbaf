/*
 * Describes one media item: video, stream and image URLs, title, id, view count and an upload
 * marker, read by Gson from the annotated keys. It is Parcelable so it can pass between
 * components. getTypeToken supplies the generic List<MediaTO> type that Gson needs to parse a JSON
 * array. The boolean isVideo lives only in memory: it is neither annotated nor parceled.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MediaTO implements Parcelable{
    @SerializedName("urlVideo")
    private String urlVideo;
    @SerializedName("urlVideoStream")
    private String urlVideoStream;
    @SerializedName("urlImg")
    private String urlImg;
    @SerializedName("title")
    private String title;

    @SerializedName("id")
    private long id;

    @SerializedName("viewCount")
    private int viewCount;

    @SerializedName("isUserUpload")
    private int isUserUpload;

    /**
     * Starts false, and after a parcel round trip it is false again, since neither writeToParcel
     * nor the Parcel constructor handles it.
     */
    private boolean isVideo = false;

    public MediaTO() {
    }

    /**
     * Reads the seven parceled values in write order: four strings, the long id, then two ints.
     * Being public, it can be called outside CREATOR too.
     */
    public MediaTO(Parcel in) {
        this.urlVideo = in.readString();
        this.urlVideoStream = in.readString();
        this.urlImg = in.readString();
        this.title = in.readString();
        this.id = in.readLong();
        this.viewCount = in.readInt();
        this.isUserUpload = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.urlVideo);
        dest.writeString(this.urlVideoStream);
        dest.writeString(this.urlImg);
        dest.writeString(this.title);
        dest.writeLong(this.id);
        dest.writeInt(this.viewCount);
        dest.writeInt(this.isUserUpload);
    }

    public static final Parcelable.Creator<MediaTO> CREATOR = new Parcelable.Creator<MediaTO>() {
        @Override
        public MediaTO createFromParcel(Parcel source) {
            return new MediaTO(source);
        }

        @Override
        public MediaTO[] newArray(int size) {
            return new MediaTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * An anonymous TypeToken subclass keeps the generic argument that erasure would drop. The
     * returned Type therefore describes List<MediaTO>, for example for Gson.fromJson on a JSON
     * array.
     */
    public static Type getTypeToken() {
        return new TypeToken<List<MediaTO>>() {
        }.getType();
    }

    public String getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(String urlImg) {
        this.urlImg = urlImg;
    }

    public String getUrlVideo() {
        return urlVideo;
    }

    public void setUrlVideo(String urlVideo) {
        this.urlVideo = urlVideo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlVideoStream() {
        return urlVideoStream;
    }

    public void setUrlVideoStream(String urlVideoStream) {
        this.urlVideoStream = urlVideoStream;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    /**
     * isUserUpload is an int from the JSON key isUserUpload, not a boolean; this class gives no
     * meaning to its values.
     */
    public int getIsUserUpload() {
        return isUserUpload;
    }

    public void setIsUserUpload(int isUserUpload) {
        this.isUserUpload = isUserUpload;
    }
}
