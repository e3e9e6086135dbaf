/*
 * Drives the update flow for a single package. show() attaches an UpdateDialog to the current
 * activity and wires up its confirm button. A click either installs a matching local APK or starts
 * DownloadTask, which records downloadId and registers this singleton with EventBus. Each matching
 * DownloadStatusEvent then starts a DownloadProgressTask, which reads the record off the main
 * thread, pushes progress into the dialog and installs the file once it is finalized.
 * resourceDetail, packageInfo, downloadId and progressDialog are shared by all of these steps, so
 * show() must run before the button is pressed.
 */
package com.evledex.util;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.d.model.DownloadStatusEvent;
import com.evledex.data.api.to.PackageTO;
import com.evledex.data.api.to.ResourceDetailTO;
import com.evledex.dao.ApkFileDao;
import com.evledex.dao.DownloadDao;
import com.evledex.fragment.UpdateDialog;
import com.evledex.libcore.BaseAsyncTask;
import com.evledex.mgmt.download.DownloadTaskManager;
import com.evledex.mgmt.domain.AppPackage;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.install.ApkInstaller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class GameDownloadController {

    private static GameDownloadController instance;

    private GameDownloadController() {
    }

    /**
     * Created lazily on the first call, without locking.
     */
    public static GameDownloadController getInstance() {
        if (instance == null) {
            instance = new GameDownloadController();
        }
        return instance;
    }

    /**
     * Reused from the fragment manager by tag when one is present, so repeated show() calls drive
     * the same dialog.
     */
    private UpdateDialog progressDialog;
    ResourceDetailTO resourceDetail;
    PackageTO packageInfo;
    /**
     * The formatted total package size, used as the right-hand figure of every progress text.
     */
    private String sizeText;
    /**
     * The task id whose status events are handled. It stays 0 until DownloadTask has run.
     */
    long downloadId;
    /**
     * Set by DownloadTask once the controller has been passed to EventBus.getDefault().register(...), so repeated
     * clicks pass it only once.
     */
    boolean registered;

    /**
     * 显示开始下载等dialog
     */
    public void show(ResourceDetailTO resourceDetail, PackageTO packageTO) {
        this.resourceDetail = resourceDetail;
        this.packageInfo = packageTO;
        sizeText = SystemUtil.formatSizeWhole(packageInfo == null ? 0 : packageInfo.getFileSize());
        Activity activity = ActivityTracker.getCurrentActivity();
        // Nothing is shown while no activity is tracked. On the splash it is shown too: there the
        // outdated-client gate has stopped the jump and offers this update.
        if (activity instanceof FragmentActivity) {
            FragmentActivity baseActivity = (FragmentActivity) activity;
            progressDialog = (UpdateDialog) baseActivity
                    .getSupportFragmentManager()
                    .findFragmentByTag(UpdateDialog.TAG);
            if (progressDialog == null) {
                progressDialog = UpdateDialog.newInstance(
                        this.resourceDetail.getDescription(), true);
            }
            // A dialog that is already visible is left untouched, listener included. One not yet
            // added is attached with commitAllowingStateLoss, so the commit does not throw after
            // the activity has saved its state. One that is added but hidden is shown again, and
            // any exception from that is only logged.
            if (!progressDialog.isVisible()) {
                // 设置事件
                progressDialog.setConfirmListener(actionListener);
                synchronized (this) {
                    if (!progressDialog.isAdded()) {
                        FragmentTransaction ft = baseActivity
                                .getSupportFragmentManager()
                                .beginTransaction();
                        ft.add(progressDialog, UpdateDialog.TAG);
                        ft.commitAllowingStateLoss();
                    } else {
                        try {
                            progressDialog.show(baseActivity
                                    .getSupportFragmentManager(), UpdateDialog.TAG);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Runs 200 ms later on the main handler, even when no dialog was attached. The 0 * size /
        // 100 term is always 0, so the text reads zero of sizeText.
        SygApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setProgressText(
                            SygApp.getInstance().getString(R.string.ratio,
                                    SystemUtil.formatSizeWhole(
                                            0 * (packageInfo == null ? 0 : packageInfo.getFileSize()) / 100),
                                    sizeText));
                }
            }
        }, 200);
    }

    private View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (progressDialog != null) {
                progressDialog.setProgressBarVisibility(View.VISIBLE);
            }
            if (progressDialog != null) {
                progressDialog.setProgressTextVisibility(View.VISIBLE);
            }
            // A full bar, where progress equals max, switches to the action button. Anything less
            // shows the state line instead.
            if ((progressDialog == null ? 0 : progressDialog.getProgress()) ==
                    (progressDialog == null ? 100 : progressDialog.getMax())) {
                if (progressDialog != null) {
                    progressDialog.setStateVisibility(View.GONE);
                }
                if (progressDialog != null) {
                    progressDialog.setActionVisibility(View.VISIBLE);
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.setStateVisibility(View.VISIBLE);
                }
                if (progressDialog != null) {
                    progressDialog.setActionVisibility(View.GONE);
                }
            }
            boolean finished = false;
            // 在本地下载列表中查找此资源的apk文件
            List<AppPackage> list = packageInfo == null ? new ArrayList<AppPackage>()
                    : ApkFileDao.findByPackageAndVersion(SygApp.getInstance(),
                    SygApp.getInstance().getPackageName(), packageInfo.getVersionCode());
            // The lookup uses this app's own package name with the target version code, and the
            // first hit's getPackageName() value is used as the file path.
            String path;
            if (!list.isEmpty()) {
                path = list.get(0).getPackageName();
            } else {
                path = null;
            }
            // 如果本地已有此版本的apk文件，即直接安装
            if (path != null && new File(path).exists()) {
                // When that file exists, it is installed at once and the dialog jumps to 100% with
                // the done text, and no download is started.
                ApkInstaller.installApk(SygApp.getInstance(), path);
                finished = true;
            }
            if (finished) {
                if (progressDialog != null) {
                    progressDialog.setProgress(100);
                }
                if (progressDialog != null) {
                    progressDialog.setProgressText(
                            SygApp.getInstance().getString(R.string.ratio,
                                    SystemUtil.formatSizeWhole(100 * (packageInfo == null ?
                                            0 : packageInfo.getFileSize()) / 100), sizeText));
                }
                if (progressDialog != null) {
                    progressDialog.setStateVisibility(View.GONE);
                }
                if (progressDialog != null) {
                    progressDialog.setActionVisibility(View.VISIBLE);
                }
                if (progressDialog != null) {
                    progressDialog.setActionText(R.string.force_upgrade_done);
                }
                return;
            }
            // Without both detail and package data, the click does nothing further.
            if (resourceDetail != null && packageInfo != null) {
                new DownloadTask(GameDownloadController.this).execute(new Void[0]);
            }
        }
    };

    /**
     * Only events whose taskId equals downloadId are handled. Each of them starts a fresh
     * database read.
     */
    public void onEventMainThread(DownloadStatusEvent event) {
        // EventBus delivers this on the main thread, as the onEventMainThread name tells it to, so
        // the read is handed off to DownloadProgressTask.
        if (event.taskId != downloadId) {
            return;
        }
        new DownloadProgressTask().execute(new Long[]{downloadId});
    }

    /**
     * Reads one download record by id in the background and publishes its status and percentage to
     * the dialog. When the record reaches a final state, it either installs the finalized file or
     * pauses a failed task and shows the error text.
     */
    private class DownloadProgressTask extends BaseAsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            DownloadInfo downloadInfo =
                    DownloadDao.queryById(SygApp.getInstance(), (Long) params[0]);
            if (downloadInfo != null) {
                long totalBytes = downloadInfo.getLength();
                long length = downloadInfo.getOffset();
                int progress = 0;
                // The percentage is getLength() times 100 divided by getOffset(), and it stays 0
                // while getOffset() is 0 or below: values of 50 and 200 give 25.
                if (length > 0) {
                    progress = (int) (totalBytes * 100 / length);
                }
                // Nothing is published when the record is missing, and onPostExecute then does
                // nothing either.
                publishProgress(new Integer[]{downloadInfo.status, progress});
            }
            return downloadInfo;
        }

        @Override
        protected void onPostExecute(Object result) {
            DownloadInfo downloadInfo = (DownloadInfo) result;
            super.onPostExecute(downloadInfo);
            if (downloadInfo != null) {
                // Status 80 with an existing file installs only after isFinalized() holds.
                // Unregistering first stops later events from starting more reads and installs.
                // Status 80 with a missing file falls into neither branch.
                if (downloadInfo.status == 80
                        && downloadInfo.path != null
                        && new File(downloadInfo.path).exists()) {
                    // 检查是否已完成
                    if (downloadInfo.isFinalized()) {
                        EventBus.getDefault().unregister(GameDownloadController.this);
                        if (progressDialog != null) {
                            progressDialog.setProgress(100);
                        }
                        if (progressDialog != null) {
                            progressDialog.setStateVisibility(View.GONE);
                        }
                        if (progressDialog != null) {
                            progressDialog.setActionVisibility(View.VISIBLE);
                        }
                        ApkInstaller.installApk(SygApp.getInstance(), downloadInfo.path);
                    }
                } else if (downloadInfo.status != 1
                        && downloadInfo.status != 2
                        && downloadInfo.status != 5
                        && downloadInfo.status != 3
                        && downloadInfo.status != 80) {
                    // Any status outside 1, 2, 3, 5 and 80 pauses the task and resets the dialog
                    // to an error action at 0%.
                    DownloadTaskManager.getInstance(SygApp.getInstance()).pauseTask(downloadInfo.taskId);
                    if (progressDialog != null) {
                        progressDialog.setProgressBarVisibility(View.GONE);
                    }
                    if (progressDialog != null) {
                        progressDialog.setProgressTextVisibility(View.GONE);
                    }
                    if (progressDialog != null) {
                        progressDialog.setProgress(0);
                    }
                    if (progressDialog != null) {
                        progressDialog.setStateVisibility(View.GONE);
                    }
                    if (progressDialog != null) {
                        progressDialog.setActionVisibility(View.VISIBLE);
                    }
                    if (progressDialog != null) {
                        progressDialog.setActionText(R.string.upgrade_download_error);
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Status 2 moves the bar, and status 80 at 100 shows the done action. The ratio text
            // is updated for every status: 40 with a 50,000,000-byte package formats 20,000,000
            // bytes against sizeText.
            if (((Integer) values[0]) == 2) {
                if (progressDialog != null) {
                    progressDialog.setProgress((Integer) values[1]);
                }
                if (progressDialog != null) {
                    progressDialog.setActionVisibility(View.GONE);
                }
            } else if (((Integer) values[0]) == 80) {
                if (((Integer) values[1]) == 100) {
                    if (progressDialog != null) {
                        progressDialog.setActionVisibility(View.VISIBLE);
                    }
                    if (progressDialog != null) {
                        progressDialog.setActionText(R.string.force_upgrade_done);
                    }
                }
            }
            if (progressDialog != null) {
                progressDialog.setProgressText(
                        SygApp.getInstance().getString(R.string.ratio,
                                SystemUtil.formatSizeWhole((Integer) values[1]
                                        * (packageInfo == null ? 0 : packageInfo.getFileSize()) / 100),
                                sizeText));
            }
        }

    }


}
