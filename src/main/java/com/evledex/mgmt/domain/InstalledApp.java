/*
 * A mutable holder for one installed app's details, identified everywhere by its id. getKey,
 * equals, hashCode and toString all look only at that id, so two instances with the same id act as
 * one in sets, maps and keyed lookups even when their other fields differ. Most string getters
 * return an empty string where the field is null, so callers can use them without null checks.
 */
package com.evledex.mgmt.domain;

import com.evledex.data.enums.StorageType;

import java.util.ArrayList;

/**
 * An installed app: package name (the id), name, size, versions, install path, tags and times.
 */
public final class InstalledApp implements Keyed {

    private String id;
    private String name;
    private long size;
    /**
     * Stays -1 until setAppType is called, so an unset appType is not confused with type 0.
     */
    private int appType = -1;
    private int versionCode;
    private String versionName;
    private StorageType resource;
    private long timestamp;
    private String firstSpell;
    private int upgradableCount;
    private String signatures;
    private String installPath;
    /**
     * getTags returns this same list and setTags keeps the caller's list as given, with no copy,
     * so changes made through either reference show up here.
     */
    private ArrayList<String> tags;
    private long startTime;
    private long durationTime;
    private int priority;
    private boolean ignoreUpdate = false;
    private int flags;
    private long updateTime;

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns an empty string, not null, while no name has been set.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Same empty-string fallback as getName; getSignatures and getInstallPath do the same.
     */
    public String getVersionName() {
        return versionName == null ? "" : versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public StorageType getResource() {
        return resource;
    }

    public void setResource(StorageType resource) {
        this.resource = resource;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Unlike the string getters above, this has no fallback and returns null until it is set.
     */
    public String getFirstSpell() {
        return firstSpell;
    }

    public void setFirstSpell(String firstSpell) {
        this.firstSpell = firstSpell;
    }

    public int getUpgradableCount() {
        return upgradableCount;
    }

    public void setUpgradableCount(int upgradableCount) {
        this.upgradableCount = upgradableCount;
    }

    public String getSignatures() {
        return signatures == null ? "" : signatures;
    }

    public void setSignatures(String signatures) {
        this.signatures = signatures;
    }

    public String getInstallPath() {
        return installPath == null ? "" : installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    @Override
    public String getKey() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        super.equals(o);
        if (!(o instanceof InstalledApp)) {
            return false;
        }
        InstalledApp other = (InstalledApp) o;
        // Equality depends only on the id, so size, versions and times are ignored; this
        // instance's id must be set before it is compared.
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so equal apps always share a hash; a null id
        // hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setIgnoreUpdate(boolean ignoreUpdate) {
        this.ignoreUpdate = ignoreUpdate;
    }

    @Override
    public String toString() {
        // Prints only the id, so log lines and string-based displays show the package name and
        // none of the other fields.
        return id;
    }
}
