package com.evledex.mgmt.domain;

/**
 * A record with a title, a url and start and end times.
 */
public final class TaskRecord {

    /**
     * Plain holder with no defaults: strings stay null and times stay 0 until set.
     */
    private String title;
    private long startTime;
    private String url;
    private long endTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

}
