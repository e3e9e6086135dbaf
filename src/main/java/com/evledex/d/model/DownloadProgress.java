package com.evledex.d.model;

/**
 * Posted when the status of a download task changed: bytes holds the task id and count the new
 * status.
 */
public class DownloadProgress {
    public long bytes;
    public int count;

    public DownloadProgress(long bytes, int count) {
        this.bytes = bytes;
        this.count = count;
    }
}
