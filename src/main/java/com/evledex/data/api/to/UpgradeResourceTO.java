/*
 * Describes one downloadable resource for an upgrade: its ids and type, display name and icon,
 * package name and id, version code and name, download address and file size. Instances start
 * empty and are filled by setters or a JSON parser, then moved between Android components as a
 * Parcelable. The ten fields go into the parcel in a fixed order that the Parcel constructor
 * replays.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Upgrade Resource
 */
public class UpgradeResourceTO implements Parcelable {

    /**
     * resourceType, pkgId and fileSize are longs like this field, while versionCode is an int. The
     * parcel methods use the matching writeLong/readLong or writeInt/readInt, and a type mismatch
     * would misalign every value after it.
     */
    private long resourceId;

    private long resourceType;   //资源类型

    private String name;

    private String iconUrl;

    private long pkgId;

    private String pkgName;

    private int versionCode;

    private String versionName;

    private String downloadUrl;   //下载地址

    /**
     * Stored as a long, so values above 2,147,483,647 fit without overflow.
     */
    private long fileSize;


    public long getResourceId() {
        return resourceId;
    }

    public long getResourceType() {
        return resourceType;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getPkgId() {
        return pkgId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceType(long resourceType) {
        this.resourceType = resourceType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPkgId(long pkgId) {
        this.pkgId = pkgId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Every field starts at 0 or null.
     */
    public UpgradeResourceTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is long, long, string, string, long, string, int, string, string, long, and
        // the constructor below reads the same sequence.
        dest.writeLong(this.resourceId);
        dest.writeLong(this.resourceType);
        dest.writeString(this.name);
        dest.writeString(this.iconUrl);
        dest.writeLong(this.pkgId);
        dest.writeString(this.pkgName);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.downloadUrl);
        dest.writeLong(this.fileSize);
    }

    /**
     * Called through CREATOR. It must read each field with the same type and at the same position
     * that writeToParcel used.
     */
    protected UpgradeResourceTO(Parcel in) {
        this.resourceId = in.readLong();
        this.resourceType = in.readLong();
        this.name = in.readString();
        this.iconUrl = in.readString();
        this.pkgId = in.readLong();
        this.pkgName = in.readString();
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.downloadUrl = in.readString();
        this.fileSize = in.readLong();
    }

    public static final Parcelable.Creator<UpgradeResourceTO> CREATOR = new Parcelable.Creator<UpgradeResourceTO>() {
        @Override
        public UpgradeResourceTO createFromParcel(Parcel source) {
            return new UpgradeResourceTO(source);
        }

        @Override
        public UpgradeResourceTO[] newArray(int size) {
            return new UpgradeResourceTO[size];
        }
    };
}
