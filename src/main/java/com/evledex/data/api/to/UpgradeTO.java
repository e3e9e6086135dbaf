/*
 * Extends ResourceDetailTO with a force-upgrade flag, and can build itself from a VersionInfoTO so
 * that version data fits the same resource shape. Parcelling writes the parent's fields first and
 * then the flag, and reading follows the same order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Upgrade Wrapper
 */
public class UpgradeTO extends ResourceDetailTO {

    /**
     * Gson maps the JSON key "isForceUpgrade" to this field.
     */
    @SerializedName("isForceUpgrade")
    private boolean isForceUpgrade;

    public UpgradeTO() {
    }

    /**
     * Wraps the version as a resource with exactly one package. Both ids take the version code, so
     * versionCode 57 gives id 57L, appId 57 and package id 57L, and resourceType is always set to
     * 2L.
     */
    public UpgradeTO(VersionInfoTO versionInfo) {
        List<PackageTO> packageList = new ArrayList<>();
        PackageTO packageTO = new PackageTO();
        packageTO.setId((long) versionInfo.getVersionCode());
        packageTO.setDownloadUrl(versionInfo.getUrl());
        packageTO.setFileSize(versionInfo.getFileSize());
        packageTO.setVersionCode(versionInfo.getVersionCode());
        packageTO.setVersionName(versionInfo.getVersionName());
        packageTO.setPackageName(versionInfo.getPackageName());
        packageList.add(packageTO);

        this.setId((long) versionInfo.getVersionCode());
        this.setAppId(versionInfo.getVersionCode());
        this.setResourceType(2L);
        this.setIconUrl(versionInfo.getIconUrl());
        this.setName(versionInfo.getAppName());
        this.setPackages(packageList);
        this.isForceUpgrade = versionInfo.isForceUpgrade();
        this.setDescription(versionInfo.getUpgradeInfo());
    }

    public UpgradeTO(Parcel in) {
        // The parent must consume its part of the parcel before the flag is read, matching the
        // order in writeToParcel.
        super(in);
        isForceUpgrade = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The boolean travels as 1 or 0, and any value other than 1 reads back as false.
        dest.writeInt(isForceUpgrade ? 1 : 0);
    }

    public static final Parcelable.Creator<UpgradeTO> CREATOR = new Parcelable.Creator<UpgradeTO>() {
        @Override
        public UpgradeTO createFromParcel(Parcel in) {
            return new UpgradeTO(in);
        }

        @Override
        public UpgradeTO[] newArray(int size) {
            return new UpgradeTO[size];
        }
    };

    /**
     * Gives Gson the generic type List<UpgradeTO>, which a plain class literal cannot express
     * because of type erasure.
     */
    public static Type getTypeToken() {
        return new TypeToken<List<UpgradeTO>>() {
        }.getType();
    }

    public boolean isForceUpgrade() {
        return isForceUpgrade;
    }

    public void setForceUpgrade(boolean isForceUpgrade) {
        this.isForceUpgrade = isForceUpgrade;
    }
}
