package com.evledex.mgmt.domain;

import com.evledex.data.enums.StorageType;

import java.util.ArrayList;

/**
 * A keyed item with metadata such as name, size, url, path, tags and times.
 */
public final class InstalledApp implements Keyed {

    private String id;
    private String name;
    private long size;
    /**
     * Stays -1 until setPosition is called, so an unset position is not confused with index 0.
     */
    private int position = -1;
    private int type;
    private String url;
    private StorageType resource;
    private long timestamp;
    private String path;
    private int status;
    private String summary;
    private String author;
    private ArrayList<String> tags;
    private long startTime;
    private long endTime;
    private int priority;
    private boolean hidden = false;
    private int flags;
    private long updateTime;

    public void setPosition(int position) {
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns "" instead of null when unset, so callers can use the result without a null check.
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Same empty-string fallback as getName; getSummary and getAuthor do the same.
     */
    public String getUrl() {
        return url == null ? "" : url;
    }

    public void setUrl(String url) {
        this.url = url;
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
     * Unlike the string getters above, this has no fallback and returns null until a path is set.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSummary() {
        return summary == null ? "" : summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAuthor() {
        return author == null ? "" : author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Returns the stored list itself, so changes made through it change this item; null until
     * setTags.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * The key is the id, the same value equals compares.
     */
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
        // Equality rests on the id alone, and this item's id must be non-null here.
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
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

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public String toString() {
        return id;
    }
}
