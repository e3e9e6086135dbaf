/*
 * Holds the fields that Audio and Video share and writes them to a Parcel. Each subclass calls
 * super in both its Parcel constructor and writeToParcel before handling its own fields, so one
 * parcel carries this block followed by the subclass block. Reads and writes go field by field in
 * a fixed order, with no names or markers between values.
 */
package com.evledex.mgmt.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file in the media store: the columns that images, videos and audio share. Subclasses parcel
 * these fields first and then their own.
 */
public abstract class Media implements Parcelable {
    /**
     * Unset fields keep Java defaults, 0 for numbers and null for strings, and the getters return
     * them unchanged.
     */
    private long id;
    private long addDate;
    private long modifyDate;
    private String displayName;
    private String mimeType;
    private long size;
    private String title;
    private String path;
    private int width;
    private int height;

    public Media() {
    }

    /**
     * Mirrors writeToParcel exactly, reading ten values in the same sequence; a Parcel stores no
     * field names, so a mismatch silently assigns values to the wrong fields.
     */
    protected Media(Parcel in) {
        id = in.readLong();
        addDate = in.readLong();
        modifyDate = in.readLong();
        displayName = in.readString();
        mimeType = in.readString();
        size = in.readLong();
        title = in.readString();
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns zero because none of the parcelled fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes long, long, long, string, string, long, string, string, int, int; the Parcel
        // constructor and the subclasses depend on this exact sequence.
        dest.writeLong(id);
        dest.writeLong(addDate);
        dest.writeLong(modifyDate);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
