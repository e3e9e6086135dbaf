/*
 * Describes the newest client version: names, icon, version code and name, download URL, size,
 * notes and whether the upgrade is forced. When Gson decodes it, only forceUpgrade gets an
 * explicit key, and the other fields map to keys equal to their names. As a Parcelable,
 * writeToParcel writes the nine values in field order and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The newest client version, as the upgrade check and the init config return it.
 */
public class VersionInfoTO implements Parcelable {

    private String appName;
    private String packageName;
    private String iconUrl;
    /**
     * An int, so it is parcelled with writeInt/readInt between versionName and the strings around
     * it.
     */
    private int versionCode;
    private String versionName;
    /** 下载地址 **/
    private String url;
    /**
     * A long, parcelled with writeLong/readLong. An int read here would misalign every value after
     * it.
     */
    private long fileSize;
    /** 更新说明 **/
    private String upgradeInfo;
    /**
     * Same JSON key as UpgradeTO's flag.
     */
    @SerializedName("isForceUpgrade")
    private boolean forceUpgrade;

    public VersionInfoTO() {
    }

    /**
     * Reads the nine values in the order writeToParcel writes them: three strings, int, two
     * strings, long, string, byte. A new field must be added at the same position on both sides.
     */
    protected VersionInfoTO(Parcel in) {
        this.appName = in.readString();
        this.packageName = in.readString();
        this.iconUrl = in.readString();
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.url = in.readString();
        this.fileSize = in.readLong();
        this.upgradeInfo = in.readString();
        // A boolean travels as one byte. writeToParcel writes 1 or 0, and any nonzero byte reads
        // back as true.
        this.forceUpgrade = in.readByte() != 0;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * The getter keeps the is prefix that the field drops and the JSON key "isForceUpgrade" keeps.
     */
    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appName);
        dest.writeString(this.packageName);
        dest.writeString(this.iconUrl);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.url);
        dest.writeLong(this.fileSize);
        dest.writeString(this.upgradeInfo);
        // true becomes byte 1 and false byte 0, matching the != 0 test in the Parcel constructor.
        dest.writeByte(this.forceUpgrade ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<VersionInfoTO> CREATOR = new Parcelable.Creator<VersionInfoTO>() {
        @Override
        public VersionInfoTO createFromParcel(Parcel source) {
            return new VersionInfoTO(source);
        }

        @Override
        public VersionInfoTO[] newArray(int size) {
            return new VersionInfoTO[size];
        }
    };
}
