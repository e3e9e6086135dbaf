/*
 * Describes an available update with a version number plus a URL and a size for a full file and
 * for an upgrade file; Gson fills it from JSON and it can travel through a Parcel. The parcel
 * order differs from the field order: int version, both URLs, then both sizes, and the Parcel
 * constructor mirrors that sequence.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DbToolUpdateTO implements Parcelable {

    /**
     * version : 20
     * fullFileUrl : /A.zip
     * fullFileSize : 202040202040
     * upgradeFileUrl : /B.zip
     * upgradeFileSize : 202010010101
     */

    @SerializedName("version")
    private int version;
    @SerializedName("fullFileUrl")
    private String fullFileUrl;
    @SerializedName("fullFileSize")
    private long fullFileSize;
    @SerializedName("upgradeFileUrl")
    private String upgradeFileUrl;
    @SerializedName("upgradeFileSize")
    private long upgradeFileSize;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getFullFileUrl() {
        return fullFileUrl;
    }

    public void setFullFileUrl(String fullFileUrl) {
        this.fullFileUrl = fullFileUrl;
    }

    public String getUpgradeFileUrl() {
        return upgradeFileUrl;
    }

    public void setUpgradeFileUrl(String upgradeFileUrl) {
        this.upgradeFileUrl = upgradeFileUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The URLs are written before the sizes rather than in declaration order; the constructor
     * below must keep this same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        dest.writeString(this.fullFileUrl);
        dest.writeString(this.upgradeFileUrl);
        dest.writeLong(this.fullFileSize);
        dest.writeLong(this.upgradeFileSize);
    }

    public long getFullFileSize() {
        return fullFileSize;
    }

    public void setFullFileSize(long fullFileSize) {
        this.fullFileSize = fullFileSize;
    }

    public long getUpgradeFileSize() {
        return upgradeFileSize;
    }

    public void setUpgradeFileSize(long upgradeFileSize) {
        this.upgradeFileSize = upgradeFileSize;
    }

    /**
     * Reads int, string, string, long, long; reordering only one side would read URL bytes as
     * sizes.
     */
    protected DbToolUpdateTO(Parcel in) {
        this.version = in.readInt();
        this.fullFileUrl = in.readString();
        this.upgradeFileUrl = in.readString();
        this.fullFileSize = in.readLong();
        this.upgradeFileSize = in.readLong();
    }

    /**
     * Android calls this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<DbToolUpdateTO> CREATOR = new Creator<DbToolUpdateTO>() {
        @Override
        public DbToolUpdateTO createFromParcel(Parcel in) {
            return new DbToolUpdateTO(in);
        }

        @Override
        public DbToolUpdateTO[] newArray(int size) {
            return new DbToolUpdateTO[size];
        }
    };
}
