/*
 * Carries an app's resource type, id, package name and created date, and parcels them as long,
 * long, string, long in that order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadApp implements Parcelable {
    private long resourceType;   //资源类型

    private long id;

    private String packageName;

    private long createdDate;

    public UploadApp() {
    }

    /**
     * Reads the four values in the same order writeToParcel writes them, so a change to one method
     * needs the same change in the other.
     */
    public UploadApp(Parcel in) {
        this.resourceType = in.readLong();
        this.id = in.readLong();
        this.packageName = in.readString();
        this.createdDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.resourceType);
        dest.writeLong(this.id);
        dest.writeString(this.packageName);
        dest.writeLong(this.createdDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to rebuild UploadApp objects, and it calls the public
     * Parcel constructor.
     */
    public static final Parcelable.Creator<UploadApp> CREATOR = new Parcelable.Creator<UploadApp>() {
        @Override
        public UploadApp createFromParcel(Parcel in) {
            return new UploadApp(in);
        }

        @Override
        public UploadApp[] newArray(int size) {
            return new UploadApp[size];
        }
    };

    public long getResourceType() {
        return resourceType;
    }

    public void setResourceType(long resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * Exposes the id field under the name resourceId; setResourceId writes the same field.
     */
    public long getResourceId() {
        return id;
    }

    public void setResourceId(long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }
}
