/*
 * A serializable description of an APK package whose identity is its package name plus version
 * code, since equals and hashCode use only those two fields. getKey exposes the package name
 * alone; all other fields are plain values accessed through getters and setters.
 */
package com.evledex.mgmt.domain;

import java.io.Serializable;

public final class AppPackage implements Keyed, Serializable {
    private String packageName;
    private String appName;
    private long versionCode;
    private int type;
    private String filePath;
    private long fileSize;
    private String md5;
    private String iconUrl;
    private String localPath;
    private String downloadUrl;
    /**
     * Stays -1 until setState is called; no getter reads it.
     */
    private int state = -1;

    public final void setState(int state) {
        this.state = state;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getAppName() {
        return appName;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final long getVersionCode() {
        return versionCode;
    }

    public final void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final long getFileSize() {
        return fileSize;
    }

    public final void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public final String getMd5() {
        return md5;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final String getIconUrl() {
        return iconUrl;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final String getLocalPath() {
        return localPath;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Keyed by name only, so two versions of one package share a key while still being unequal.
     */
    @Override
    public final String getKey() {
        return packageName;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (packageName == null) {
            return false;
        } else if (o instanceof AppPackage) {
            AppPackage apkInfoEntity = (AppPackage) o;
            if (packageName.equals(apkInfoEntity.packageName)
                    && versionCode == apkInfoEntity.versionCode)
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        int result = packageName == null ? 0 : packageName.hashCode();
        // Folds the 64-bit versionCode into an int by XOR-ing its high and low halves. For
        // example, a name hash h with versionCode 5 gives 31*h + 5. Objects that are equal have
        // the same name and version, so they hash alike.
        return 31 * result + (int) (versionCode ^ (versionCode >>> 32));
    }
}
