package com.evledex.mgmt.domain;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.evledex.dao.DownloadDao;
import com.evledex.data.api.to.ResourceId;
import com.evledex.data.enums.DownloadStatus;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.db.sqlite.ContentHelper;
import com.evledex.mgmt.download.DownloadEnvironment;
import com.evledex.mgmt.download.DownloadTask;
import com.evledex.mgmt.download.DownloadTaskManager;
import com.evledex.mgmt.download.DownloadType;
import com.evledex.mgmt.download.StatusCodeChecker;
import com.evledex.provider.DatabaseProvider;
import com.evledex.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A download entry with its transfer state, retry scheduling and the task
 * that runs it.
 */
public class DownloadInfo implements Keyed {

    public static final String TAG = "com.evledex.mgmt.domain.e";

    /**
     * Static, so tryStart calls on all instances run one at a time and their pool checks and
     * submits do not interleave.
     */
    private static final Object LOCK = new Object();

    private final class ByteRange {
        /**
         * An offset of -1 means none was set; getOffset returns the same -1 when there is no
         * state.
         */
        public long offset = -1;
        public long length = 0;
        public long position = 0;
    }

    /** State object for byte range values. */
    public ByteRange state;

    public FileOutputStream outputStream = null;

    public boolean finished = false;

    public int redirectCount = 0;

    /** Set when the transfer state is prepared. */
    public long startTime = 0;

    /** Smoothed transfer speed in bytes per second. */
    public long speed = 0;

    /** Time of the last progress write to the database. */
    public long lastUpdateTime = 0;

    /** Set when a retryable error ends a pass; the next saved retry count then goes up. */
    public boolean countRetry = false;

    /** Explicit retry delay; replaces the back-off when positive. */
    public int delayMillis = 0;

    /** Last error code, sent with the request's User-Agent. */
    public int lastErrorCode = 0;

    /** Failed reads since the last successful write, sent with the request's User-Agent. */
    public int failCount = 0;

    /** Used to calculate the back-off delay. */
    public int retryCount = 0;

    /**
     * Returns the range position, or 0 without state.
     */
    public final long getPosition() {
        return (state == null) ? 0 : state.position;
    }

    /**
     * Sets the range position.
     */
    public final void setPosition(long pos) {
        // The constructor always creates state, so these setters need it to stay non-null.
        state.position = pos;
    }

    /**
     * Returns the range offset, or -1 without state.
     */
    public final long getOffset() {
        return (state == null) ? -1 : state.offset;
    }

    /**
     * Sets the range offset.
     */
    public final void setOffset(long offset) {
        state.offset = offset;
    }

    /**
     * Returns the range length, or 0 without state.
     */
    public final long getLength() {
        return (state == null) ? 0 : state.length;
    }

    /**
     * Sets the range length.
     */
    public final void setLength(long length) {
        state.length = length;
    }

    public long createTime;
    public String path;
    public int status;
    public String fileName;
    public String subDir;
    public String description;
    public String suffix;
    public long baseTime;
    public String pkgName;
    public String category;
    public String title;
    public String name;
    public String remark;
    public String extra;
    public long timeoutMillis = 0;
    public int maxRetryCount;
    public ResourceId resourceId;
    public int silentMode;
    public long taskId;
    /** Time and byte count where the current speed sample started. */
    public long lastSpeedTime;
    public long lastSpeedBytes;
    /** Byte count of the last progress write to the database. */
    public long lastUpdateBytes;
    public int errorCode;
    public int errorCount = 0;
    public boolean autoResume = true;
    public DownloadType downloadType;
    public String etag;
    private Context appContext;
    public String checksum;
    public String backupUrl;
    public String sslUrl;
    public String sslBackupUrl;
    public int urlSwitchCount;
    public int sslUrlSwitchCount;
    /** 1 once the download has switched to its https URL. */
    public int useHttpsUrlTag;
    public long realUrlParseTime;
    private Future<?> future;
    private DownloadTask task;
    private DownloadEnvironment downloadEnvironment;

    public DownloadInfo(Context context) {
        this.appContext = context;
        this.state = new ByteRange();
    }

    /**
     * Resets the transient transfer state to prepare this instance for a fresh
     * connection attempt.
     */
    public final void prepare() {
        this.startTime = System.currentTimeMillis();
        this.outputStream = null;
        this.finished = false;
        this.redirectCount = 0;
        this.speed = 0;
        this.countRetry = false;
        this.delayMillis = 0;
        this.lastUpdateBytes = 0L;
        this.lastSpeedBytes = this.getLength();
        // Needs setDownloadEnvironment to have been called first, or this dereferences null.
        this.lastSpeedTime = this.downloadEnvironment.currentTime();
    }

    /**
     * Moves the finished temporary file to its final download location and
     * stores the new path in the database.
     *
     * @param ctx the context used for storage operations
     */
    public final synchronized void renameFinished(Context ctx) {
        try {
            // Only a completed download (status 80) still on its ".tmp" path is moved, so a repeat
            // call after a successful rename does nothing.
            if (this.status == 80 && !this.isFinalized()) {
                File final_file = StorageUtil.getDownloadFile(ctx,
                        this.fileName, this.subDir,
                        this.resourceId.getResTypeId(), this.resourceId.getId(),
                        this.resourceId.getPkgId(),
                        StorageUtil.getMimeTypeByName(this.suffix));
                // Parent directories must exist for renameTo to succeed.
                if (!final_file.getParentFile().exists()) {
                    final_file.getParentFile().mkdirs();
                }
                File delivery = new File(this.path);
                boolean del_flag = delivery.exists();
                boolean nex_flag = final_file.exists();
                if (del_flag) {
                    if (nex_flag) {
                        // The old file at the destination is removed first, since File.renameTo
                        // can fail when the target exists.
                        StorageUtil.deleteFileOrDir(final_file);
                    }
                    if (delivery.renameTo(final_file)) {
                        this.path = final_file.getAbsolutePath();
                    }
                }

                // The database write runs even if the rename failed or the temporary file was
                // missing, storing whatever path is current.
                Context app = this.appContext;
                long id = this.taskId;
                String newPath = this.path;
                ContentValues values = new ContentValues();
                values.put("PATH", newPath);
                ContentHelper.update(app, app.getContentResolver(),
                        DownloadInfoTable.CONTENT_URI, values, "_id=?",
                        new String[]{String.valueOf(id)});
                // Notifies on this row's own uri so observers of this download refresh.
                app.getContentResolver().notifyChange(
                        DatabaseProvider.getDownloadInfoUri(id), null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * True if the file path no longer ends with ".tmp".
     */
    public final boolean isFinalized() {
        // Requires a non-null path.
        return !this.path.endsWith(".tmp");
    }

    /**
     * Sets the download environment of this instance.
     */
    public final void setDownloadEnvironment(DownloadEnvironment downloadEnvironment) {
        this.downloadEnvironment = downloadEnvironment;
    }

    /**
     * Decides from the status, retry time and environment whether this
     * download should start, and submits its task when no task is running.
     *
     * @return whether a start was advised
     */
    public final boolean tryStart(Context context,
            ThreadPoolExecutor executor) {
        synchronized (DownloadInfo.LOCK) {
        synchronized (this) {
            DownloadEnvironment rs = this.downloadEnvironment;

            long time = System.currentTimeMillis();
            boolean start_advised;

            // Starts when status is 0, 1, 2 or 5 and the retry time has passed, whatever the
            // network. Otherwise it needs auto-resume or Wi-Fi, plus one of these: status 11 after
            // the retry time, with canWriteGuildDir true and the fileName directory writable when
            // a fileName is set; status 7 on Wi-Fi; status 13 with the free-space check passing;
            // status 6 or 15 after the retry time; or a status StatusCodeChecker.isKnownCode
            // accepts. Statuses 3, 4 and 404 never start.
            if ((this.status != 0 && this.status != 1 && this.status != 2
                    && this.status != 5 || this.getNextRetryTime() > time)
                    && (!this.autoResume && !rs.isWifi()
                            || (this.status != 11
                                    || !StorageUtil.canWriteGuildDir(context)
                                    || this.getNextRetryTime() > time
                                    || (!TextUtils.isEmpty(this.fileName)
                                            && !StorageUtil.canWriteDir(this.fileName)))
                                    && (this.status == 4 || this.status == 404
                                            || this.status == 3
                                            || (this.status == 7 ? !this.downloadEnvironment.isWifi()
                                                    : (this.status != 13 || !StorageUtil
                                                            .hasFreeSpace(context, 2.0D * 1024.0D))
                                                            && (this.status != 6
                                                                    || this.getNextRetryTime() > time)
                                                            && (this.status != 15
                                                                    || this.getNextRetryTime() > time)
                                                            && !StatusCodeChecker
                                                                    .isKnownCode(this.status))))) {
                start_advised = false;
            } else {
                start_advised = true;
            }

            // A future that is not done means a task is already queued or running, so no second
            // one is submitted.
            boolean duplicate = this.future != null && !this.future.isDone();
            boolean task_exists = (duplicate);

            if ((start_advised) && (!task_exists)) {

                int num_active_tasks = executor.getActiveCount();
                int max_active_tasks = executor.getMaximumPoolSize();

                // With the pool full, nothing is submitted and this download's own task and future
                // are cancelled instead.
                if (num_active_tasks >= max_active_tasks) {

                    if (null != this.task) {
                        executor.remove(this.task);
                        this.task.cancel();
                    }

                    cancelTasks();

                } else {
                    this.task = new DownloadTask(this.appContext, rs, this,
                            DownloadTaskManager.getInstance(this.appContext));
                    this.future = executor.submit(this.task);
                }

            }
            // Reports only the advice; it stays true when the pool was full and no task was
            // submitted.
            return start_advised;
        }
        }
    }

    /**
     * True if the status is 2 or 1 and the submitted task is still running.
     */
    public final boolean isActive() {
        return ((this.status == 2) || (this.status == 1))
                && this.future != null && !this.future.isDone();
    }

    /**
     * Returns 1 or 2 depending on auto-resume and the environment's network
     * state.
     */
    public final int getNetworkState() {
        // With auto-resume: 2 when there is no network info, else 1. Without it: 1 on Wi-Fi, else
        // 2.
        return this.autoResume ? (this.downloadEnvironment.getNetworkInfo() == null ? 2
                : 1)
                : (this.downloadEnvironment.isWifi() ? 1
                        : 2);
    }

    /**
     * Calculates the earliest time of the next retry: the base time plus the
     * explicit delay if set, else one minute per retry, or ten minutes after
     * more than five retries.
     *
     * @return the earliest epoch-millisecond timestamp at which the next retry
     *         may be attempted
     */
    public final long getNextRetryTime() {
        // Example with baseTime T: delayMillis 5000 gives T+5000 whatever retryCount is;
        // retryCount 0 gives T; retryCount 3 gives T+180000; retryCount 6 or more gives T+600000.
        if (this.delayMillis > 0) {
            return this.baseTime + this.delayMillis;
        }
        if (this.retryCount <= 5) {
            return this.baseTime + (1000L * 60
                    * this.retryCount);
        }
        return this.baseTime + (1000L * 60 * 10);
    }

    /**
     * Maps a status code to its {@link DownloadStatus}.
     */
    public static DownloadStatus resolveType(int status) {
        return DownloadStatus.fromState(status);
    }

    /**
     * True if the status is 80.
     */
    public final boolean isComplete() {
        return this.status == 80;
    }

    /**
     * Key of this download info.
     *
     * @return string representation of the internal id
     */
    @Override
    public String getKey() {
        // The taskId as a decimal string, the same value equals compares.
        return String.valueOf(this.taskId);
    }

    /**
     * Sets the status and passes it with the message to {@link DownloadDao}.
     *
     * @param status the new status
     * @param errorCode the message passed along with the status
     */
    public final void setStatusWithMessage(int status, String errorCode) {
        // The field is set before the DAO call, so it holds the new status even if that call
        // throws.
        this.status = status;
        DownloadDao.updateStatus(this.appContext, this.taskId, status,
                errorCode);
    }

    /**
     * Cancels the running future and task of this download.
     */
    public final synchronized void cancelTasks() {
        try {
            if (null != this.future) {
                // Passing true interrupts a running thread, not just a queued task.
                this.future.cancel(true);
                // Both references are cleared, so tryStart sees no running task and may submit a
                // new one.
                this.future = null;
            }
            if (null != this.task) {
                this.task.cancel();
                this.task = null;
            }
        } catch (Exception fe) {
            fe.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "DownloadInfo [mName=" + this.name + "," + "mCountRetry="
                + this.countRetry + ", mId=" + this.taskId + ", mPath="
                + this.path + ", mStatus=" + this.status + ", mRetryCount="
                + this.retryCount + ", mMaxRetryCount=" + this.maxRetryCount
                + ", mPkgName=" + this.pkgName + ", mDownloadType="
                + this.downloadType + ", mState=" + this.state + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof DownloadInfo)) {
            return false;
        }
        return this.taskId == ((DownloadInfo) obj).taskId;
    }

    @Override
    public int hashCode() {
        return (int) (this.taskId ^ (this.taskId >>> 32));
    }

    /**
     * True once the download has switched to its https URL.
     */
    public final boolean useSsl() {
        return this.useHttpsUrlTag == 1;
    }

    /**
     * True if the silent mode value is 1.
     */
    public final boolean isSilentMode() {
        // Any value other than 1 counts as not silent.
        return this.silentMode == 1;
    }
}
