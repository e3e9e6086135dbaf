/*
 * Installs APKs one at a time. enqueue adds a path to pendingQueue and calls processQueue, which
 * starts an InstallTask only while runningCount is zero; releaseTask then frees that slot and
 * pulls the next path. While a path is queued or running it holds a reference through
 * ApkUsageTracker, which cancel or releaseTask releases. installApk hands an APK to the system
 * installer and, if the auto-install service is enabled, records label-to-path in pendingInstalls
 * so dismissPending can end that task by label; runInstall instead runs pm through a root shell.
 * deferInstall queues an uninstall and remembers the APK, and prioritize later moves that APK to
 * the queue head. All of this state is static and shared by every caller.
 */
package com.evledex.mgmt.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.evledex.autoinstaller.AutoInstallHelper;
import com.evledex.dao.ApkFileDao;
import com.evledex.mgmt.apk.ApkFileUtils;
import com.evledex.mgmt.apk.ApkUsageTracker;
import com.evledex.mgmt.domain.AppPackage;
import com.evledex.mgmt.domain.InstalledApp;
import com.evledex.util.AppSettings;
import com.evledex.util.NotificationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ApkInstaller {

    private static final String TAG = "a";

    /** 待安装队列 */
    private static final LinkedList<String> pendingQueue = new LinkedList<String>();

    /** 安装中的安装包 */
    private static final ArrayList<String> runningTasks = new ArrayList<String>();

    /** 安装中的数量 */
    private static final AtomicInteger runningCount = new AtomicInteger();

    /** 包名 -> 待重新安装的安装包路径 */
    private static final HashMap<String, String> deferredPackages = new HashMap<String, String>();

    /** 应用名称 -> 交给系统安装的安装包路径 */
    private static final HashMap<String, String> pendingInstalls = new HashMap<String, String>();

    /**
     * 加入待安装队列
     * @param context
     * @param localPath 安装包路径
     */
    public static void enqueue(Context context, String localPath) {
        // A null or empty path is ignored, and processQueue is not even called.
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        // A path already waiting or installing is not queued again and takes no second reference,
        // but processQueue still runs below.
        if (!pendingQueue.contains(localPath) && !runningTasks.contains(localPath)) {
            // 引用计数
            ApkUsageTracker.acquire(localPath);
            pendingQueue.add(localPath);
            // With silent install on, the prepare-install notification is shown only when
            // ApkFileDao finds a record for this path.
            boolean recommendSilentInstall = AppSettings.isSilentInstall();
            if (recommendSilentInstall) {
                AppPackage appPackage = ApkFileDao.findByPath(context, localPath);
                if (appPackage != null) {
                    NotificationHelper.getInstance().showPrepareInstall(appPackage.getAppName(), appPackage.getLocalPath());
                }
            }
        }
        processQueue(context);
    }

    /**
     * Under the runningCount lock it starts at most one task: if nothing is running it polls the
     * queue head, marks it running and launches an InstallTask. releaseTask decrements the count
     * and calls back here, so each finished install pulls the next path until the queue is empty.
     */
    private static void processQueue(Context context) {
        synchronized (runningCount) {
            if (runningCount.get() <= 0) {
                String localPath = pendingQueue.poll();
                // An empty queue polls null, and nothing is started.
                if (!TextUtils.isEmpty(localPath)) {
                    try {
                        runningCount.incrementAndGet();
                        runningTasks.add(localPath);
                        InstallTask installTask = new InstallTask(context, localPath);
                        installTask.execute(new Void[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        releaseTask(context, localPath);
                    }
                }
            }
        }
    }

    /**
     * 从待安装队列移除
     * @param localPath 安装包路径
     */
    public static void cancel(String localPath) {
        // Only a path that is still waiting can be cancelled; a running install is untouched, and
        // the reference is released only if the removal succeeded.
        if (pendingQueue.remove(localPath)) {
            ApkUsageTracker.release(localPath);
        }
    }

    /**
     * 获取安装包所处状态
     * @param localPath 安装包路径
     * @return 3 安装中，2 等待安装，0 其他
     */
    public static int getStatus(String localPath) {
        // processQueue removes a path from pendingQueue before adding it to runningTasks, so
        // normally only one of these checks matches.
        if (!TextUtils.isEmpty(localPath)) {
            if (runningTasks.contains(localPath)) {
                return 3;
            }
            if (pendingQueue.contains(localPath)) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Drops the path's reference only if it was running, but always decrements runningCount and
     * then tries to start the next queued path.
     */
    static void releaseTask(Context context, String localPath) {
        if (runningTasks.remove(localPath)) {
            ApkUsageTracker.release(localPath);
        }
        runningCount.decrementAndGet();
        processQueue(context);
    }

    /**
     * 移除应用名称对应的记录，并结束对应的安装任务
     * @param label 应用名称
     */
    public static void dismissPending(Context context, String label) {
        // The entry is removed by label, so a second call for the same label finds nothing and
        // does not decrement runningCount again.
        String localPath = pendingInstalls.remove(label);
        if (!TextUtils.isEmpty(localPath)) {
            releaseTask(context, localPath);
        }
    }

    /**
     * 获取所有记录的应用名称
     * @return 项列表
     */
    public static List<String> getPendingLabels() {
        // Returns a new list of the labels recorded by installApk; changing it does not affect
        // pendingInstalls.
        List<String> labels = new ArrayList<String>();
        Set<Map.Entry<String, String>> entrySet = pendingInstalls.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            labels.add(entry.getKey());
        }
        return labels;
    }

    /**
     * 将包名对应的待重新安装的安装包移到待安装队列最前
     * @param packageName 包名
     */
    public static void prioritize(Context context, String packageName) {
        // Only packages recorded by deferInstall are moved; removing the path before addFirst
        // keeps it from appearing twice in the queue.
        if (deferredPackages.containsKey(packageName)) {
            String localPath = deferredPackages.remove(packageName);
            pendingQueue.remove(localPath);
            pendingQueue.addFirst(localPath);
            processQueue(context);
        }
    }

    /**
     * 卸载原应用，并记录待重新安装的安装包路径
     * @param context
     * @param packageName 包名
     * @param localPath 安装包路径
     */
    static void deferInstall(Context context, String packageName, String localPath) {
        // The first path recorded for a package is kept; a later call for the same package queues
        // another uninstall but does not replace the path.
        PackageUninstaller.enqueue(context, packageName, true);
        if (!deferredPackages.containsKey(packageName)) {
            deferredPackages.put(packageName, localPath);
        }
    }

    /**
     * 尝试安装应用程序
     * @param context
     * @param localPath 本地安装包路径
     */
    public static void installApk(Context context, String localPath) {
        // On Android O and later, if this app may not request installs, the user is sent to its
        // unknown-sources settings screen and the method returns without installing; nothing here
        // retries afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager packageManager = context.getPackageManager();
            final boolean canRequestInstall = packageManager.canRequestPackageInstalls();
            if (!canRequestInstall) {
                Uri uri = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
        // With the auto-install service enabled, the label is read from the archive and mapped to
        // the path, so dismissPending can later release this task given that label.
        if (AutoInstallHelper.isServiceEnabled(context)) {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(localPath, 0);
            String label = null;
            if (packageInfo != null) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                // Pointing sourceDir and publicSourceDir at the archive lets getApplicationLabel
                // load the label from the APK's own resources even though it is not installed.
                appInfo.sourceDir = localPath;
                appInfo.publicSourceDir = localPath;
                label = packageManager.getApplicationLabel(appInfo).toString();
            }
            // If the archive cannot be parsed, label stays null and nothing is recorded.
            if (!TextUtils.isEmpty(label)) {
                pendingInstalls.put(label, localPath);
            }
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        final Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,
                    "com.evledex.market.apk.provider",
                    new File(localPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(localPath));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public interface InstallCallback {
        void onResult(String packageName, int state);
    }

    /**
     * State values passed to InstallCallback.onResult.
     */
    public static final class InstallState {
        public static final int INSTALLING = 1;
        public static final int SUCCESS = 2;
        public static final int FAILURE = 3;
    }

    /**
     * installMode values for runInstall; UNINSTALL removes the package while keeping its data,
     * then installs.
     */
    public static final class  InstallMode {
        public static final int INSTALL = 1;
        public static final int UNINSTALL = 2;
    }

    /**
     * 静默安装
     *
     * @param localPath   安装包路径
     * @param packageName 包名
     * @param callback    回调
     */
    public static void runInstall(final Context context, final String localPath, final String packageName,
                                  final int installMode, InstallCallback callback) {
        try {
            // A missing file returns at once without calling the callback at all.
            if (!new File(localPath).exists()) {
                return;
            }
            // INSTALLING is reported with a null package name before any command runs.
            callback.onResult(null, InstallState.INSTALLING);
            List<String> commands = new ArrayList<String>();
            String cmdInstall = "LD_LIBRARY_PATH=/vendor/lib64:/system/lib64:/vendor/lib:/system/lib pm install -r ";
            // pm install -r reinstalls over an existing package; the -s variant installs to
            // external storage and is used only when app-to-SD is enabled and ApkFileUtils reports
            // this path as external.
            if (AppSettings.isAppToSdEnabled() && ApkFileUtils.isInstalledOnExternal(context, localPath)) {
                cmdInstall = "LD_LIBRARY_PATH=/vendor/lib64:/system/lib64:/vendor/lib:/system/lib pm install -s -r ";
            }
            if (installMode == InstallMode.UNINSTALL) {
                // 先卸载（保留数据），再安装
                String uninstallCmd = "LD_LIBRARY_PATH=/vendor/lib64:/system/lib64:/vendor/lib:/system/lib pm uninstall -k " + shellQuote(packageName);
                commands.add(uninstallCmd);
            }
            // shellQuote wraps the path, and the package name above, so spaces or shell characters
            // reach pm as a single argument.
            commands.add(new StringBuilder(cmdInstall)
                    .append(shellQuote(localPath))
                    .toString());
            RootCommandThread thread = new RootCommandThread(context, commands);
            thread.start();
            // 最多等待20s
            thread.join(20000);
            // RootCommandThread starts exitCode at 257 and adds 1 once su has started, so 257
            // after the 20 s wait means su was never started. In that case the thread is
            // interrupted and 257 is reported as failure; otherwise the loop polls every 200 ms
            // until run ends and takes the real exit code.
            int exitCode = thread.getExitCode();
            if (exitCode == 257) {
                // 中断线程
                thread.interrupt();
            } else {
                // 等待线程结束
                while (!thread.isFinished()) {
                    Thread.sleep(200);
                }
                exitCode = thread.getExitCode();
            }
            String output = thread.getOutput();
            // && binds tighter than ||, so any nonzero exit code is FAILURE, and so is exit 0 with
            // "Failure" in stderr; only exit 0 with stderr empty or free of "Failure" is SUCCESS.
            callback.onResult(packageName, exitCode != 0 || !TextUtils.isEmpty(output)
                    && output.contains("Failure") ? InstallState.FAILURE : InstallState.SUCCESS);
        } catch (InterruptedException e) {
            // Interruption and every other exception both report FAILURE with the package name.
            callback.onResult(packageName, InstallState.FAILURE);
        } catch (Exception e) {
            callback.onResult(packageName, InstallState.FAILURE);
        }
    }

    /**
     * Each embedded quote becomes '\'' (close, escaped quote, reopen); for example a'b becomes
     * 'a'\''b'. A null value becomes the text 'null'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * 是否为同一个安装包
     * @param appPackage 软件包对象
     * @param installedApp 理论上相同的安装包信息
     * @return true 是
     */
    public static boolean isSamePackage(AppPackage appPackage, InstalledApp installedApp) {
        // A missing object, signature or download URL counts as the same package; only when both
        // strings are present are they compared, ignoring case.
        if (installedApp == null || appPackage == null) {
            return true;
        }
        String summary = installedApp.getSignatures();
        String downloadUrl = appPackage.getDownloadUrl();
        if (!TextUtils.isEmpty(summary) && !TextUtils.isEmpty(downloadUrl)) {
            return summary.equalsIgnoreCase(downloadUrl);
        }
        return true;
    }
}
