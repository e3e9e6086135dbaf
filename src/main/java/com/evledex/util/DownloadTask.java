/*
 * Runs in the background after the update dialog's confirm button is pressed. It reconciles any
 * stored download record for the package URL and adds a new download when needed. It then hands
 * the resulting task id to GameDownloadController and registers the controller with EventBus once,
 * so that status events reach onEventMainThread.
 */
package com.evledex.util;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.text.TextUtils;

import com.evledex.SygApp;
import com.evledex.dao.DownloadDao;
import com.evledex.libcore.BaseAsyncTask;
import com.evledex.mgmt.apk.DownloadStateManager;
import com.evledex.mgmt.download.DownloadTaskManager;
import com.evledex.mgmt.domain.DownloadInfo;

import java.io.File;

final class DownloadTask extends BaseAsyncTask {
    final GameDownloadController controller;

    DownloadTask(GameDownloadController controller) {
        super();
        this.controller = controller;
    }

    @Override
    protected Object doInBackground(Object... params) {
        boolean taskFinished = false;
        boolean needReDownload = false;
        long taskId = 0;
        Context context = SygApp.getInstance().getApplicationContext();
        DownloadInfo downloadInfo = DownloadDao.queryByUrl(context, controller.packageInfo.getDownloadUrl());
        // A record whose file is gone is deleted together with its downloaded-state entry, and
        // needReDownload stays false, so addDownload below runs.
        if (downloadInfo != null) {
            String path = downloadInfo.path;
            taskFinished = !TextUtils.isEmpty(path) && new File(path).exists();
            if (taskFinished) {
                taskId = downloadInfo.taskId;
            } else {
                DownloadDao.deleteTask(context, downloadInfo.taskId);
                DownloadStateManager.removeDownloaded(SygApp.getInstance(), new String[]{downloadInfo.path});
            }
        }
        DownloadTaskManager mgr = DownloadTaskManager.getInstance(context);
        // When the file still exists and the id is positive, no new download is added and
        // downloadId keeps the existing id. A finished record with an id of 0 or below falls
        // through to addDownload.
        if (taskFinished && taskId > 0) {
            needReDownload = true;
            DownloadDao.makeVisible(context, taskId);
            mgr.deleteTask(taskId);
        }
        if (!needReDownload) {
            downloadInfo = mgr.addDownload(controller.packageInfo.getDownloadUrl(),
                    null, controller.resourceDetail.getResourceType(), controller.resourceDetail.getId(),
                    controller.packageInfo.getId(), controller.resourceDetail.getName(), controller.resourceDetail.getIconUrl(),
                    controller.packageInfo.getPackageName(), controller.packageInfo.getVersionName(),
                    controller.packageInfo.getVersionCode(), null, true, "apk",
                    controller.packageInfo.getFileSize(), controller.packageInfo.getDownloadBackupUrl(),
                    controller.packageInfo.getHttpsBackupDownloadUrl());
            taskId = downloadInfo == null ? 0 : downloadInfo.taskId;
        }
        // downloadId is written on this background thread, and onEventMainThread compares each
        // event's taskId against it. A null result from addDownload stores 0.
        controller.downloadId = taskId;
        if (!controller.registered) {
            controller.registered = true;
            EventBus.getDefault().register(controller);
        }
        return null;
    }
}
