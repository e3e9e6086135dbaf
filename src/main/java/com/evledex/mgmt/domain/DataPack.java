package com.evledex.mgmt.domain;

/**
 * A row of the data_pack table: a data path unpacked from a package's apk, with the apk size and
 * the data file's last-modified time.
 */
public final class DataPack {

    /**
     * Plain holder with no defaults: strings stay null and numbers stay 0 until set.
     */
    private String packageName;
    private long packSize;
    private String dataPath;
    private long lastModified;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDataPath() {
        return this.dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public long getPackSize() {
        return this.packSize;
    }

    public void setPackSize(long packSize) {
        this.packSize = packSize;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

}
