package com.evledex.d.model;

/**
 * Posted with a download task's id and new status when that status changed.
 */
public class DownloadStatusEvent {
    public long taskId;
    public int status;

    public DownloadStatusEvent(long taskId, int status) {
        this.taskId = taskId;
        this.status = status;
    }
}
