/*
 * Carries out one queued uninstall on a background thread. When leftover data exists, it posts a
 * confirmation dialog and blocks on a condition until that dialog is dismissed. If the user
 * agreed, it deletes the paths listed in the package's record file plus its obb and data
 * directories while a progress dialog updates. It then uninstalls either silently through
 * PackageUninstaller.uninstallSilently, falling back to the system uninstaller when that does not
 * remove the package, or directly through the system uninstaller. Finishing or cancelling reports
 * back to PackageUninstaller so the queue moves on.
 */
package com.evledex.mgmt.install;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.dao.PackageInfoDao;
import com.evledex.libcore.BaseAsyncTask;
import com.evledex.libcore.storage.StoragePaths;
import com.evledex.mgmt.apk.PackageUtils;
import com.evledex.ui.widget.CustomAlertDialog;
import com.evledex.util.ActivityTracker;
import com.evledex.util.AppSettings;
import com.evledex.util.DialogHelper;
import com.evledex.util.NotificationHelper;
import com.evledex.util.StorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 卸载任务
 * <p/>
 * 处理应用卸载的完整流程：
 * 1. 弹出确认对话框，询问用户是否删除关联数据（OBB、data目录、记录文件中列出的路径）
 * 2. 如果用户同意删除，显示进度弹窗并删除关联数据
 * 3. 根据卸载模式选择卸载方式：
 *    - 静默模式：执行命令静默卸载
 *    - 非静默模式：唤起系统卸载器界面
 */
public final class UninstallTask extends BaseAsyncTask<Void, Void, Long> {

    /** 包名 */
    private String packageName;

    /** 应用名称 */
    String appLabel;

    /** 完成回调是否已执行 */
    private AtomicBoolean started = new AtomicBoolean(false);

    /** 是否是静默模式卸载 */
    private boolean rootMode = false;

    /** 等待对话框（删除数据时显示） */
    Dialog dialog;

    /** 用户是否确认删除数据 */
    boolean confirmed = false;

    /** 线程同步锁 */
    Lock lock = new ReentrantLock();
    /** 等待对话框关闭的条件变量 */
    Condition dismissCondition = lock.newCondition();

    /**
     * Shared with the nested listeners, which also read appLabel, confirmed, dialog, lock and
     * dismissCondition through their task reference.
     */
    Context context;

    public UninstallTask(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        this.appLabel = PackageInfoDao.findAppName(this.context, packageName);
        // The label and the silent-mode setting are read once here, so later changes to the
        // setting do not affect this task.
        rootMode = AppSettings.isSilentInstall();
    }

    @Override
    protected Long doInBackground(Void... params) {
        // The lock is taken before the dialog is posted, so the dismiss listener cannot signal
        // until await below releases it; this keeps the signal from being lost.
        lock.lock();
        try {
            final String pkg = packageName;

            // 检查是否有关联数据需要删除
            File obbFile = new File(StoragePaths.getStorageRoot(context),
                    "Android/obb/" + packageName);
            File dataFile = new File(StoragePaths.getStorageRoot(context),
                    "Android/data/" + packageName);
            // Any one of these three decides whether the user is asked; with none, the task goes
            // straight to uninstalling.
            boolean hasData = StorageUtil.hasIniFile(context, pkg) || obbFile.exists() || dataFile.exists();

            if (hasData) {
                // 显示对话框询问用户是否删除数据
                SygApp.post2(new Runnable() {
                    @Override
                    public void run() {
                        Activity currentActivity = null;
                        if (SygApp.getInstance() != null) {
                            currentActivity = ActivityTracker.getCurrentActivity();
                        }

                        final CustomAlertDialog dialog;
                        // Without a tracked activity the dialog is built on the task's context and
                        // given the system alert window type so it can appear outside an activity.
                        if (currentActivity == null) {
                            dialog = new CustomAlertDialog(context);
                            Window window = dialog.getWindow();
                            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        } else {
                            dialog = new CustomAlertDialog(currentActivity);
                        }
                        dialog.setAlertIcon();
                        dialog.setTitle(appLabel);
                        dialog.setMessage(R.string.dialog_uninstall_apk_messge);

                        dialog.setPositiveButton(R.string.dialog_button_yes, new UninstallConfirmListener(UninstallTask.this, pkg));

                        dialog.setNegativeButton(R.string.dialog_button_not, new UninstallCancelListener(UninstallTask.this));

                        dialog.setOnDismissListener(new UninstallDismissListener(UninstallTask.this));

                        dialog.show();
                    }
                });
                // Releases the lock and blocks until UninstallDismissListener signals, which
                // happens on Yes, No or any other dismissal.
                dismissCondition.await();
                // Only the Yes button sets this; dismissing any other way leaves it false and
                // skips deletion.
                if (confirmed) {
                    // 用户确认删除，显示进度弹窗并删除数据文件
                    deleteDataFiles(packageName, new UninstallProgressCallback(UninstallTask.this));
                }
            }

            // 执行卸载操作
            String targetPackage = packageName;
            if (rootMode) {
                // 静默模式：静默卸载
                UninstallCallback cb = new UninstallCallback(UninstallTask.this, targetPackage);
                // Runs on this worker thread, including the wait for the root command; result
                // handling is in UninstallCallback.
                PackageUninstaller.uninstallSilently(context, targetPackage, cb);
            } else {
                // 非静默模式：唤起系统卸载器，并取消通知
                NotificationHelper.getInstance().cancelInstallNotification(appLabel, targetPackage);
                PackageUninstaller.launchSystemUninstall(context, targetPackage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        // The result is not used; onPostExecute only frees the queue slot.
        return null;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // Frees the queue slot however the uninstall went.
        finishOnce();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        finishOnce();
    }

    /**
     * 标记卸载完成（确保只执行一次）
     */
    private void finishOnce() {
        // The flag stops a second onUninstallFinished call when both onPostExecute and onCancelled
        // run, which would otherwise decrement the active count twice.
        if (!started.get()) {
            started.set(true);
            PackageUninstaller.onUninstallFinished(context, packageName);
        }
    }

    /**
     * 显示等待删除数据对话框
     */
    public final void showWaitDialog() {
        // Stored in dialog so the progress callback can update and later dismiss it.
        dialog = DialogHelper.showSilentUpdateDialog(context,
                context.getString(R.string.uninstall_data),
                SygApp.getInstance().getString(R.string.uninstall_data_wait));
    }

    /**
     * 删除应用关联的数据文件
     * 主要逻辑：
     * 1. 读取记录文件中的路径列表
     * 2. 按列表顺序逐个删除文件和目录
     * 3. 同时删除OBB和data目录
     * 4. 通过进度监听器报告删除进度
     *
     * @param packageName 包名
     * @param listener    进度监听器
     * @return 记录文件不存在时返回 false
     */
    private boolean deleteDataFiles(String packageName, DeleteProgressListener listener) {
        File iniFile = StorageUtil.getIniFile(context, packageName);
        // Without a record file nothing is deleted here, not even the obb and data directories
        // that may have triggered the dialog; onFinish still closes the wait dialog.
        if (!iniFile.exists()) {
            listener.onFinish();
            return false;
        }

        // 读取记录文件中的路径列表
        List<String> pathList = new ArrayList<String>();
        BufferedReader reader = null;
        // total stays 0 if reading fails, so the error progress below becomes -1/0, negative
        // infinity, whose percent the callback ignores.
        int total = pathList.size();
        try {
            reader = new BufferedReader(new FileReader(iniFile));
            // Reads until the reader reports no more available input; each line is taken as one
            // path.
            while (reader.ready()) {
                pathList.add(reader.readLine());
            }

            try {
                reader.close();
            } catch (IOException e) {
                listener.onError();
            }

            // 添加OBB和data目录
            String obbPath = new File(StoragePaths.getStorageRoot(context),
                    "Android/obb/" + packageName).getAbsolutePath();
            String dataPath = new File(StoragePaths.getStorageRoot(context),
                    "Android/data/" + packageName).getAbsolutePath();
            pathList.add(obbPath);
            pathList.add(dataPath);
            // Example: a record file with three lines gives total 5.
            total = pathList.size();

            // 逐个删除文件/目录
            for (int i = 0; i < total; i++) {
                String path = pathList.get(i);
                // Blank lines and the shared Android, Android/obb and Android/data directories
                // themselves are skipped, so a record line naming them cannot delete them; skipped
                // entries report no progress.
                if (TextUtils.isEmpty(path) || path.endsWith("Android")
                        || path.endsWith("Android/") || path.endsWith("Android/obb")
                        || path.endsWith("Android/obb/") || path.endsWith("Android/data")
                        || path.endsWith("Android/data/")) {
                    continue;
                }

                File targetFile = new File(path);
                StorageUtil.deleteFileOrDir(targetFile);
                // Progress is the 1-based index: the first of five entries reports 1 of 5, shown
                // as 20 percent.
                listener.onProgress(i + 1, total);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // -1 yields a negative percent, which UninstallProgressCallback drops instead of
            // showing.
            listener.onProgress(-1L, total);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    listener.onError();
                }
            }
            // 删除记录文件本身
            StorageUtil.deleteFileOrDir(iniFile);
            // Reached on success and failure alike, after the record file itself has been deleted;
            // this closes the wait dialog.
            listener.onFinish();
        }
        // true only means the record file existed, not that every deletion succeeded.
        return true;
    }

    /**
     * 数据删除进度监听器
     */
    public interface DeleteProgressListener {
        void onProgress(long progress, long total);

        /**
         * deleteDataFiles ignores the returned value.
         */
        boolean onError();

        void onFinish();
    }

    /**
     * 确认删除按钮点击监听
     */
    static final class UninstallConfirmListener implements DialogInterface.OnClickListener {
        final UninstallTask task;
        final String packageName;

        UninstallConfirmListener(UninstallTask uninstallTask, String str) {
            this.task = uninstallTask;
            this.packageName = str;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dismissing fires UninstallDismissListener, which wakes the waiting worker.
            dialog.dismiss();
            task.confirmed = true;
            task.showWaitDialog();
        }
    }

    /**
     * 取消删除按钮点击监听
     */
    static final class UninstallCancelListener implements DialogInterface.OnClickListener {
        final UninstallTask task;

        UninstallCancelListener(UninstallTask uninstallTask) {
            this.task = uninstallTask;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Set before dismiss so the woken worker reads false.
            task.confirmed = false;
            dialog.dismiss();
        }
    }

    /**
     * 对话框关闭时释放等待锁
     */
    static final class UninstallDismissListener implements DialogInterface.OnDismissListener {
        final UninstallTask task;

        UninstallDismissListener(UninstallTask uninstallTask) {
            this.task = uninstallTask;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Signalling requires holding the lock; the worker in await wakes and reacquires it
            // once this unlocks.
            task.lock.lock();
            task.dismissCondition.signal();
            task.lock.unlock();
        }
    }

    /**
     * 删除进度回调实现
     * 更新进度对话框显示
     */
    static final class UninstallProgressCallback implements DeleteProgressListener {
        final UninstallTask task;

        UninstallProgressCallback(UninstallTask uninstallTask) {
            this.task = uninstallTask;
        }

        @Override
        public void onProgress(long progress, long total) {
            // Example: 2 of 3 gives 0.666, so 66 percent; negative progress gives a negative
            // percent, which is not posted.
            double ratio = (double) progress / total;
            int percent = (int) (ratio * 100.0d);
            if (percent >= 0 && task.dialog != null) {
                SygApp.post2(new ProgressDialogUpdater(task, percent));
            }
        }

        @Override
        public boolean onError() {
            // Nulling the field also makes any later ProgressDialogUpdater run skip its update.
            if (task.dialog != null && task.dialog.isShowing()) {
                task.dialog.dismiss();
                task.dialog = null;
            }
            return false;
        }

        @Override
        public void onFinish() {
            if (task.dialog != null && task.dialog.isShowing()) {
                task.dialog.dismiss();
                task.dialog = null;
            }
        }
    }

    /** 在主线程更新进度对话框 */
    static final class ProgressDialogUpdater implements Runnable {
        final UninstallTask task;
        final int percent;

        ProgressDialogUpdater(UninstallTask uninstallTask, int i) {
            this.task = uninstallTask;
            this.percent = i;
        }

        @Override
        public void run() {
            // The dialog may have been dismissed and cleared between posting and running.
            if (task.dialog != null) {
                DialogHelper.updateProgressText(percent, true);
            }
        }
    }

    /**
     * 静默卸载结果回调
     */
    static final class UninstallCallback implements ApkInstaller.InstallCallback {
        final UninstallTask task;
        final String pkgName;

        UninstallCallback(UninstallTask uninstallTask, String str) {
            this.task = uninstallTask;
            this.pkgName = str;
        }

        @Override
        public void onResult(String packageName, int result) {
            // This first report only marks the start and needs no action.
            if (result == ApkInstaller.InstallState.INSTALLING) {
                return;
            }

            if (result == ApkInstaller.InstallState.SUCCESS) {
                // 卸载后检查应用是否仍然存在
                boolean reinstalled = PackageUtils.isPackageInstalled(task.context, pkgName);
                if (reinstalled) {
                    SygApp.post2(new UninstallFailedToast(this));
                    AppSettings.setSilentInstall(false);
                    NotificationHelper.getInstance().cancelInstallNotification(task.appLabel, pkgName);
                    PackageUninstaller.launchSystemUninstall(task.context, pkgName);
                }
            } else {
                // FAILURE comes from an exception or interruption in uninstallSilently; the system
                // uninstaller is offered instead.
                NotificationHelper.getInstance().cancelInstallNotification(task.appLabel, pkgName);
                PackageUninstaller.launchSystemUninstall(task.context, pkgName);
            }
        }

        /** 显示卸载失败提示 */
        static final class UninstallFailedToast implements Runnable {
            final UninstallCallback callback;

            UninstallFailedToast(UninstallCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                // Uses the application instance as context, so it shows without any activity.
                Toast.makeText(SygApp.getInstance(), R.string.uninstall_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
