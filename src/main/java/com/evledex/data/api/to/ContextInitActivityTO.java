/*
 * Holds one activity entry, with an id, a show flag, a title, a url and a resource id and type.
 * Gson fills it from JSON, and it is parceled field by field in a fixed order. It appears nested
 * as the commentActivity of ContextInitTO.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContextInitActivityTO implements Parcelable {
    /**
     * id, title and url have no annotation, so Gson matches them to the JSON keys "id", "title"
     * and "url".
     */
    private int id;
    /**
     * The JSON key is "setIsShow", not "isShow"; renaming the field does not change the key as
     * long as the annotation stays.
     */
    @SerializedName("setIsShow")
    private int isShow;
    private String title;
    private String url;
    /**
     * Both resource values use snake_case keys in JSON, and both are longs even though id is an
     * int.
     */
    @SerializedName("resource_id")
    private long resourceId;
    @SerializedName("resource_type")
    private long resourceType;

    public int getId() {
        return id;
    }

    public int getIsShow() {
        return isShow;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getResourceId() {
        return resourceId;
    }

    public long getResourceType() {
        return resourceType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceType(long resourceType) {
        this.resourceType = resourceType;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the constructor's reads, including the int and long widths;
        // reading an int where a long was written would misalign the rest of the Parcel.
        dest.writeInt(this.id);
        dest.writeInt(this.isShow);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeLong(this.resourceId);
        dest.writeLong(this.resourceType);
    }

    public ContextInitActivityTO() {
    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same order.
     */
    protected ContextInitActivityTO(Parcel in) {
        this.id = in.readInt();
        this.isShow = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
        this.resourceId = in.readLong();
        this.resourceType = in.readLong();
    }

    public static final Parcelable.Creator<ContextInitActivityTO> CREATOR = new Parcelable.Creator<ContextInitActivityTO>() {
        @Override
        public ContextInitActivityTO createFromParcel(Parcel source) {
            return new ContextInitActivityTO(source);
        }

        @Override
        public ContextInitActivityTO[] newArray(int size) {
            return new ContextInitActivityTO[size];
        }
    };
}
