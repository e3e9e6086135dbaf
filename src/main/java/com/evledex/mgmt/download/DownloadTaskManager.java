/*
 * Process-wide singleton through which the app creates download records and changes task state.
 * State changes go through DownloadDao or DownloadRecordInserter and are followed by a start of
 * DownloadService. It also caches the latest byte offset per task id in memory; getProgress,
 * setProgress and clearProgress use this cache without touching the database.
 */
package com.evledex.mgmt.download;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.evledex.dao.DownloadDao;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.service.DownloadService;
import com.evledex.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理入口
 */
public final class DownloadTaskManager {
    private Context appContext;
    /**
     * getInstance is synchronized, so concurrent first calls build a single instance. Only the
     * first call's context is kept, as its application context, and later arguments are ignored.
     */
    private static DownloadTaskManager instance;

    private DownloadRecordInserter recordCreator;
    /**
     * In-memory offsets keyed by task id. They are not persisted and are lost with the process.
     */
    private final LongSparseArray<Long> progressById = new LongSparseArray<Long>();

    private DownloadTaskManager(Context context) {
        appContext = context.getApplicationContext();
        recordCreator = new DownloadRecordInserter(appContext);
    }

    public synchronized static DownloadTaskManager getInstance(Context context) {
        return instance != null ? instance
                : (instance = new DownloadTaskManager(context));

    }

    public final void startService() {
        Intent intent = new Intent(appContext, DownloadService.class);
        appContext.startService(intent);
    }

    /**
     * Synchronized on the manager, so insertRecord calls made through it never overlap. Its check
     * for an existing URL or path and the insert that follows cannot interleave between such
     * callers.
     */
    private synchronized DownloadInfo createRecord(String url, String sslUrl,
                                                   Long source_typeid, Long resourceId, Long channelId,
                                                   String name, String icon, String pkg, String version, int versionCode,
                                                   DownloadType type, String upgradePackageName, boolean visible,
                                                   String mimeType, long totalBytes, String urlBackup,
                                                   String sslUrlBackup) {
        DownloadInfo downloadInfo = recordCreator.insertRecord(
                url, sslUrl, type, source_typeid, resourceId, channelId, name,
                icon, pkg, version, versionCode, upgradePackageName, visible,
                mimeType, totalBytes, urlBackup, sslUrlBackup);
        // The service is started even when no record was created and null is returned.
        startService();
        return downloadInfo;
    }

    /**
     * filePath is used only to derive the MIME type. An empty path returns null without creating a
     * record or starting the service, and the type is always APK.
     */
    public final DownloadInfo addDownload(String url, String sslUrl,
                                          Long source_typeid, Long resId, Long channelId, String name,
                                          String iconUrl, String pkg, String version, int versionCode,
                                          String upgradePackageName, boolean visible,
                                          String filePath, long totalBytes, String urlBackup,
                                          String sslUrlBackup) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return createRecord(url, sslUrl, source_typeid, resId, channelId, name,
                iconUrl, pkg, version, versionCode, DownloadType.APK,
                upgradePackageName, visible, StorageUtil.getMimeType(filePath),
                totalBytes, urlBackup, sslUrlBackup);
    }

    /**
     * Same as the other overload, with visible fixed to true.
     */
    public final DownloadInfo addDownload(String url, String sslUrl,
                                          Long source_typeid, Long resId, Long channelId, String name,
                                          String iconUrl, String pkg, String version, int versionCode,
                                          String upgradePackageName, String filePath, long totalBytes,
                                          String urlBackup, String sslUrlBackup) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return createRecord(url, sslUrl, source_typeid, resId, channelId, name,
                iconUrl, pkg, version, versionCode, DownloadType.APK,
                upgradePackageName, true, StorageUtil.getMimeType(filePath),
                totalBytes, urlBackup, sslUrlBackup);
    }

    public final void startTask(long taskId) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(taskId);
        startTasks(ids);
    }

    /**
     * 开始任务列表
     *
     * @param taskIdList 任务id列表
     */
    public final void startTasks(List<Long> taskIdList) {
        // A null or empty list does nothing, not even starting the service.
        if (taskIdList != null && !taskIdList.isEmpty()) {
            DownloadDao.pauseTasks(appContext, taskIdList);
            startService();
        }
    }

    public final void pauseTask(long taskId) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(taskId);
        pauseTasks(ids);
        startService();
    }

    /**
     * 暂停任务列表
     *
     * @param taskIdList 任务id列表
     */
    public final void pauseTasks(List<Long> taskIdList) {
        DownloadDao.cancelTasks(appContext, taskIdList);
        startService();
    }

    public final void deleteTask(long taskId) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(taskId);
        deleteTasks(ids);
        startService();
    }

    public final void deleteTasks(List<Long> ids) {
        List<DownloadInfo> tasks = DownloadDao.queryByIds(appContext, ids);
        for (DownloadInfo downloadInfo : tasks) {
            if (downloadInfo.status == 2) {
                // 下载中的任务交给服务处理
                ids.remove(downloadInfo.taskId);
            } else {
                DownloadDao.setErrorStatus(appContext, downloadInfo.taskId, "");
            }
        }
        startService();
    }

    public final long getProgress(long id) {
        long offset = progressById.get(id, 0L);
        // A missing id reads as the 0L default, and a stored negative offset is also reported as
        // 0.
        return offset >= 0 ? offset : 0;
    }

    /**
     * 擦除缓存的offset
     *
     * @param id 任务id
     */
    public final void clearProgress(long id) {
        progressById.remove(id);
    }

    /**
     * 保存下载的offset
     *
     * @param id     任务id
     * @param length 下载的数据offset
     */
    public final void setProgress(long id, long length) {
        // Overwrites any earlier value stored for the id.
        progressById.put(id, length);
    }
}
