/*
 * A Parcelable cover record holding a URL, start and end times, a data count, a forward URL, a
 * resource id and a URL type, keyed by its URL. The Parcel constructor and writeToParcel must keep
 * the same field order, because a Parcel is read back by position.
 */
package com.evledex.mgmt.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Cover implements Parcelable, Keyed {
    private String url;
    /**
     * The start time, end time and data count are 0 until set.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long dataCount = 0;
    private String forwardUrl;
    private long resourceId;
    private int urlType;

    public Cover() {
        super();
    }

    /**
     * Reads url, startTime, endTime, dataCount, forwardUrl, resourceId and urlType in that order.
     * A new field has to be added at the same position here and in writeToParcel.
     */
    protected Cover(Parcel in) {
        this.url = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.dataCount = in.readLong();
        this.forwardUrl = in.readString();
        this.resourceId = in.readLong();
        this.urlType = in.readInt();
    }

    /**
     * Lets Android rebuild a Cover, or an array of them, from a Parcel.
     */
    public static final Creator<Cover> CREATOR = new Creator<Cover>() {

        @Override
        public Cover createFromParcel(Parcel in) {
            return new Cover(in);
        }

        @Override
        public Cover[] newArray(int size) {
            return new Cover[size];
        }
    };

    /**
     * A null url gives a null key.
     */
    @Override
    public String getKey() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDataCount() {
        return dataCount;
    }

    public void setDataCount(long dataCount) {
        this.dataCount = dataCount;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    public void setForwardUrl(String forwardUrl) {
        this.forwardUrl = forwardUrl;
    }

    public long getResourceId() {
        return resourceId;
    }

    public int getUrlType() {
        return urlType;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.dataCount);
        dest.writeString(this.forwardUrl);
        dest.writeLong(this.resourceId);
        dest.writeInt(this.urlType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
