/*
 * Describes one downloadable install package: names, version, size, several download addresses and
 * a list of CDN backup sources. Gson fills it from JSON, where several keys differ from the field
 * names (for example hdl and downBackUps). getTypeToken gives the Type Gson needs to parse a JSON
 * array into a List of these objects. The Parcel constructor and writeToParcel handle the fourteen
 * fields in the same order. Two nulls are normalised: getId and the parcel write turn a null id
 * into 0, and getCdnSourceTOs returns an empty list instead of null.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PackageTO implements Parcelable {

    /**
     * Boxed, so it stays null when the JSON has no id; getId and writeToParcel both substitute 0.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("downloadUrl")
    private String downloadUrl;
    @SerializedName("baiduUrl")
    private String baiduDownloadUrl;
    @SerializedName("versionName")
    private String versionName;
    @SerializedName("versionCode")
    private int versionCode;
    @SerializedName("fileSize")
    private long fileSize;
    @SerializedName("needGoogle")
    private boolean needGoogle;
    @SerializedName("createdDate")
    private long createDate;
    // 下载地址后缀
    @SerializedName("downloadUrlSuffix")
    private String extension;
    // 备用下载地址后缀
    @SerializedName("otherDownloadUrlSuffix")
    private String otherExtension;
    // 下载HTTPS地址
    @SerializedName("hdl")
    private String httpsDownloadUrl;
    // 下载HTTP备份地址
    @SerializedName("downBackUps")
    private List<CdnSourceTO> cdnSourceTOs;

    public PackageTO() {
    }

    public PackageTO(Parcel in) {
        // Must read in the exact order and types that writeToParcel writes; a null id was written
        // as 0, so it comes back as 0L, not null.
        this.id = in.readLong();
        this.name = in.readString();
        this.packageName = in.readString();
        this.downloadUrl = in.readString();
        this.baiduDownloadUrl = in.readString();
        this.versionName = in.readString();
        this.versionCode = in.readInt();
        this.fileSize = in.readLong();
        // needGoogle travels as an int, 1 or 0, so any non-zero value reads as true.
        this.needGoogle = in.readInt() != 0;
        this.createDate = in.readLong();
        this.extension = in.readString();
        this.otherExtension = in.readString();
        this.httpsDownloadUrl = in.readString();
        // readTypedList fills a given list, so a fresh one is created; a null list written by
        // writeTypedList comes back empty, not null.
        this.cdnSourceTOs = new ArrayList<>();
        in.readTypedList(this.cdnSourceTOs, CdnSourceTO.CREATOR);
    }

    public static final Parcelable.Creator<PackageTO> CREATOR = new Parcelable.Creator<PackageTO>() {
        @Override
        public PackageTO createFromParcel(Parcel source) {
            return new PackageTO(source);
        }

        @Override
        public PackageTO[] newArray(int size) {
            return new PackageTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong needs a primitive, and unboxing a null id would throw, so null is written as
        // 0.
        dest.writeLong(id == null ? 0L : id);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(downloadUrl);
        dest.writeString(baiduDownloadUrl);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeLong(fileSize);
        dest.writeInt(needGoogle ? 1 : 0);
        dest.writeLong(createDate);
        dest.writeString(extension);
        dest.writeString(otherExtension);
        dest.writeString(httpsDownloadUrl);
        dest.writeTypedList(cdnSourceTOs);
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    /** 识别类型 */
    public static Type getTypeToken() {
        // The anonymous subclass keeps the generic argument List<PackageTO>, which a plain class
        // literal would lose to erasure; pass the result to Gson when parsing a JSON array of
        // packages.
        return new TypeToken<List<PackageTO>>() {
        }.getType();
    }

    public Long getId() {
        // Returns 0 boxed as a Long when the id is null, so callers can unbox without a null
        // check.
        return id == null ? 0 : id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadBackupUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getBaiduDownloadUrl() {
        return baiduDownloadUrl;
    }

    public void setBaiduDownloadUrl(String baiduDownloadUrl) {
        this.baiduDownloadUrl = baiduDownloadUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isNeedGoogle() {
        return needGoogle;
    }

    public void setNeedGoogle(boolean needGoogle) {
        this.needGoogle = needGoogle;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOtherExtension() {
        return otherExtension;
    }

    public void setOtherExtension(String otherExtension) {
        this.otherExtension = otherExtension;
    }

    public String getHttpsDownloadUrl() {
        return httpsDownloadUrl;
    }

    public String getHttpsBackupDownloadUrl() {
        return httpsDownloadUrl;
    }

    public void setHttpsDownloadUrl(String httpsDownloadUrl) {
        this.httpsDownloadUrl = httpsDownloadUrl;
    }

    public List<CdnSourceTO> getCdnSourceTOs() {
        // The empty list returned here is new on each call and is not stored, so adding to it does
        // not change this object; use setCdnSourceTOs to attach sources.
        if (cdnSourceTOs == null) {
            return new ArrayList<>();
        }
        return cdnSourceTOs;
    }

    public void setCdnSourceTOs(List<CdnSourceTO> cdnSourceTOs) {
        this.cdnSourceTOs = cdnSourceTOs;
    }

}
