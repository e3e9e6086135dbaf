/*
 * Installs an APK or a data-pack archive on a background thread and reports back through dialogs,
 * notifications and a content-URI change. The package name and label come from the stored archive
 * record or, if there is none, from parsing the archive. When the user has to decide something,
 * such as confirming a reinstall or choosing external storage, the worker posts a dialog to the
 * main thread and waits on a lock condition until the dialog's dismiss listener signals it. Data
 * packs may first be bind-mounted onto external storage through a root shell. The archive is then
 * extracted with progress, and its files and mounts are recorded. The inner APK goes to
 * ApkInstaller, either silently or through the system installer, and finishInstall does the
 * cleanup from onPostExecute or onCancelled.
 */
package com.evledex.mgmt.install;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.dao.ApkFileDao;
import com.evledex.dao.DataPackDao;
import com.evledex.dao.MountStore;
import com.evledex.dao.PackageInfoDao;
import com.evledex.fragment.DownloadManageFragment;
import com.evledex.libcore.BaseAsyncTask;
import com.evledex.libcore.storage.StoragePaths;
import com.evledex.mgmt.apk.ApkFileUtils;
import com.evledex.mgmt.apk.PackageUtils;
import com.evledex.mgmt.domain.AppPackage;
import com.evledex.mgmt.domain.InstalledApp;
import com.evledex.mgmt.domain.MountEntry;
import com.evledex.mgmt.domain.DataPackConfig;
import com.evledex.mgmt.domain.DataPack;
import com.evledex.provider.DatabaseProvider;
import com.evledex.provider.NotifyUris;
import com.evledex.ui.widget.CustomAlertDialog;
import com.evledex.util.ActivityTracker;
import com.evledex.util.AppSettings;
import com.evledex.util.AppUtils;
import com.evledex.util.DialogHelper;
import com.evledex.util.NotificationHelper;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.RootInstaller;
import com.evledex.util.StorageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The worker thread writes the fields below and main-thread dialog callbacks read them; the lock
 * and conditions order those hand-offs.
 */
public final class InstallTask extends BaseAsyncTask {

    /**
     * Stored record found by archive path; null for an unknown archive, in which case the package
     * name and label are parsed from the archive itself.
     */
    private AppPackage appInfo;
    /**
     * Record of the installed package with the same name, used by the reinstall check and by
     * ApkInstaller.isSamePackage.
     */
    private InstalledApp installedInfo;
    Context context;
    String packageName;

    /**
     * Path of the archive this task handles; it is also the key passed to ApkInstaller.releaseTask
     * during cleanup.
     */
    String apkPath;
    /**
     * Extraction progress dialog, created on the first progress update in non-silent mode and
     * dismissed once extraction returns.
     */
    Dialog progressDialog;
    /**
     * -1 means no choice made yet, 0 means extract internally and 1 means mount on external
     * storage; it is loaded from preferences and set by the external-storage dialog.
     */
    int installInExternal = -1;

    /**
     * Manifest read from a data pack; its destination list drives both the bind mounts and the
     * DataPack records.
     */
    private DataPackConfig mountInfo;
    /**
     * Mount commands built by mountAndInstall, saved through MountStore after the loop.
     */
    private List<MountEntry> mountRecords = new ArrayList<>();

    /**
     * Uncompressed size of the archive; it stays 0 if reading fails, which skips the free-space
     * checks and makes extractApk use Long.MAX_VALUE as the progress total.
     */
    private long apkSize;

    /**
     * Read once in the constructor and switched off by a failed silent install, so that later
     * tasks use the normal installer.
     */
    private boolean silentInstall = false;

    /**
     * Lets finishInstall do its work a single time even though both normal completion and
     * cancellation reach it.
     */
    private AtomicBoolean completed = new AtomicBoolean(false);

    String appLabel;// 应用名

    /**
     * executeInstall holds this lock for its whole run; await on either condition releases it
     * while a dialog is open, so the dismiss listener can take the lock and signal.
     */
    Lock lock = new ReentrantLock();
    /**
     * Signalled only by the dismiss listener of the reinstall dialog.
     */
    Condition reinstallCondition = lock.newCondition();
    boolean reinstallConfirmed = false;
    /**
     * Signalled only by the dismiss listener of the external-storage dialog.
     */
    Condition externalCondition = lock.newCondition();

    public InstallTask(Context context, String apkPath) {
        this.context = context;
        this.apkPath = apkPath;
        silentInstall = AppSettings.isSilentInstall();
    }

    /**
     * Attached to the extraction progress dialog. It cancels the task and then calls onCancelled
     * directly; the completed flag makes any repeated cleanup a no-op.
     */
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            cancel();
            onCancelled();
        }
    };

    /**
     * Runs the whole flow on the worker; executeInstall returns null on every path, and
     * onPostExecute casts that to Long.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        return executeInstall();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        if (silentInstall) {
            NotificationHelper.getInstance().cancelByTag(packageName);
        }
        // 外部取消（主动点击取消）,需要手动清场。
        finishInstall();
    }

    // 任务结束或取消时清场，只执行一次
    private void finishInstall() {
        // Sends message 1000 to the download manager's handler if one exists, notifies observers
        // of the management list status, and releases this archive's task from ApkInstaller.
        if (!completed.get()) {
            completed.set(true);
            if (DownloadManageFragment.uiHandler != null) {
                DownloadManageFragment.uiHandler.sendEmptyMessage(1000);
            }
            context.getContentResolver().notifyChange(NotifyUris.getMgmtListStatusUri(), null);
            ApkInstaller.releaseTask(context, apkPath);
        }
    }

    /**
     * Resolves the package, checks whether a reinstall needs confirmation and then runs
     * performInstall; every exception, interruption included, is only logged.
     */
    private Long executeInstall() {
        try {
            // The lock has to be held before reinstallCondition.await (and the
            // externalCondition.await inside performInstall); the finally block releases it.
            lock.lock();
            context.getContentResolver().notifyChange(NotifyUris.getMgmtListStatusUri(), null);
            appInfo = ApkFileDao.findByPath(context, apkPath);
            // A known record with an empty download URL gets StorageUtil.getApkSignature's result
            // in that field; a failure there is logged and the install goes on.
            if (appInfo != null && TextUtils.isEmpty(appInfo.getDownloadUrl())) {
                try {
                    appInfo.setDownloadUrl(StorageUtil.getApkSignature(context, new File(apkPath)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (appInfo == null) {
                // Setting sourceDir and publicSourceDir to the archive path lets PackageManager
                // load the label from the uninstalled archive; if parsing returns null,
                // packageName and appLabel stay null.
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    PackageManager packageManager = context.getPackageManager();
                    applicationInfo.sourceDir = apkPath;
                    applicationInfo.publicSourceDir = apkPath;
                    appLabel = packageManager.getApplicationLabel(applicationInfo).toString();
                    packageName = packageInfo.packageName;
                }
            } else {
                // For a known record, the package name is taken from its getLocalPath value.
                packageName = appInfo.getLocalPath();
                appLabel = appInfo.getAppName();
            }
            if (!TextUtils.isEmpty(packageName)) {
                installedInfo = PackageInfoDao.findByPackageName(context, packageName);
            }
            // When the archive is this app itself, it goes straight to installApk without any
            // check, dialog or extraction.
            if (PackageUtils.isSelfPackage(context, packageName)) {
                ApkInstaller.installApk(context, apkPath);
                return null;
            }
            // Confirmation is needed only when both records exist, the installed version code is
            // at least the record's getType value, and the package is really installed; for
            // example, installed 12 against 10 asks first, while 9 against 10 installs at once.
            boolean needConfirm = installedInfo != null && appInfo != null && installedInfo.getVersionCode() >= appInfo.getType()
                    && PackageUtils.isPackageInstalled(context, packageName);
            if (!needConfirm) {
                performInstall();
            } else {
                // Dialogs must be built on the main thread, so the worker posts this and then
                // waits below.
                SygApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = null;
                        if (SygApp.getInstance() != null) {
                            activity = ActivityTracker.getCurrentActivity();
                        }
                        final CustomAlertDialog dialog;
                        // With no tracked activity, the dialog uses the task's context and a
                        // system-alert window type so it can appear outside an activity.
                        if (activity == null) {
                            dialog = new CustomAlertDialog(context);
                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        } else {
                            dialog = new CustomAlertDialog(activity);
                        }
                        dialog.setTitle(appLabel);
                        dialog.setMessage(R.string.reinstall_message);
                        dialog.setCanceledOnTouchOutside(false);
                        // "No" records the refusal and cancels the task; the dismissal that
                        // follows still wakes the worker.
                        dialog.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                reinstallConfirmed = false;
                                cancel();
                            }
                        });
                        dialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                reinstallConfirmed = true;
                            }
                        });
                        // Every way the dialog closes ends here, so the worker is woken whichever
                        // button is pressed; signal requires holding the lock.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                lock.lock();
                                reinstallCondition.signal();
                                lock.unlock();
                            }
                        });
                        dialog.show();
                    }
                });
                // Gives up the lock while waiting and takes it back before reinstallConfirmed is
                // read.
                reinstallCondition.await();
                if (reinstallConfirmed) {
                    performInstall();
                } else {
                    // On refusal nothing is installed and the package's notification is removed.
                    NotificationHelper.getInstance().cancelByTag(packageName);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return null;
    }

    /**
     * Chooses the install route. If ApkInstaller reports the same package, apk/dpk archives are
     * extracted and other files are installed as given. If not, apk/dpk archives get the uninstall
     * prompt and other files go to startInstall in UNINSTALL mode.
     */
    private void performInstall() throws InterruptedException {
        if (ApkInstaller.isSamePackage(appInfo, installedInfo)) {
            if (ApkFileUtils.isApkOrDpkFile(apkPath)) {
                // Every route inside this branch installs in INSTALL mode.
                int installMode = ApkInstaller.InstallMode.INSTALL;
                // 获取到将要进行安装的文件zip模式下解压后的大小
                try {
                    // If the size cannot be read, apkSize stays 0 and the free-space checks below
                    // are skipped.
                    apkSize = StorageUtil.getZipUncompressedSize(new File(apkPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (ApkFileUtils.isDpkFile(apkPath)) {
                    // The manifest must be read before any mounting or recording, because both use
                    // its destinations.
                    mountInfo = ApkFileUtils.readManifest(apkPath);
                    // If an earlier extraction is still intact, the APK is taken from the archive
                    // with extractApkFromZip and installed, skipping extraction, mounting and
                    // recording.
                    if (isAlreadyExtracted()) {
                        File origApk = new File(apkPath);
                        startInstall(StorageUtil.extractApkFromZip(context, origApk).getAbsolutePath(), installMode);
                        return;
                    }
                    // External placement is offered only when the HASROOT preference is true, a
                    // directory with room for apkSize exists, and the device is below Android 4.3.
                    String externalRoot = StorageUtil.findDirWithSpace(context, apkSize);
                    boolean canOutSider = PreferenceUtil.getInstance(context).getBoolean("HASROOT", false)
                            && !TextUtils.isEmpty(externalRoot);
                    canOutSider = canOutSider && AppUtils.isBelowAndroid4_3();
                    if (!canOutSider) {
                        installAfterCheck(installMode);
                    } else {
                        // Once external data packs are enabled, mounting goes ahead without
                        // asking.
                        if (AppSettings.isDpkExternal()) {
                            mountAndInstall(installMode, externalRoot);
                        } else {
                            installInExternal = PreferenceUtil.getInstance(context).getInt("PREFERENCE_KEY_INSTALL_IN_EXTERNAL", -1);
                            // 首次安装，弹框让用户选择是否把资料包解在外置存储
                            if (installInExternal == -1) {
                                // Uses the same hand-off as the reinstall prompt: the worker,
                                // still holding the lock from executeInstall, waits on
                                // externalCondition until the dismiss listener signals it.
                                SygApp.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Activity activity = null;
                                        if (SygApp.getInstance() != null) {
                                            activity = ActivityTracker.getCurrentActivity();
                                        }
                                        final CustomAlertDialog dialog;
                                        if (activity == null) {
                                            dialog = new CustomAlertDialog(context);
                                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                        } else {
                                            dialog = new CustomAlertDialog(activity);
                                        }
                                        dialog.setTitle(R.string.use_external_storage_dialog_title);
                                        dialog.setMessage(R.string.use_external_storage_dialog_message);
                                        ImageView iv = new ImageView(context);
                                        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        iv.setImageResource(R.drawable.setting_data2ext);
                                        dialog.setContentView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        dialog.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The choice is stored so this dialog appears only
                                                // while the preference is still -1.
                                                installInExternal = 0;
                                                PreferenceUtil.getInstance(context).applyInt("PREFERENCE_KEY_INSTALL_IN_EXTERNAL", installInExternal);
                                            }
                                        });
                                        dialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // "Yes" also enables external data packs, so later
                                                // tasks take the isDpkExternal branch and mount
                                                // without asking.
                                                installInExternal = 1;
                                                AppSettings.enableDpkExternal();
                                                PreferenceUtil.getInstance(context).applyInt("PREFERENCE_KEY_INSTALL_IN_EXTERNAL", installInExternal);
                                            }
                                        });
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                lock.lock();
                                                externalCondition.signal();
                                                lock.unlock();
                                            }
                                        });
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                    }
                                });
                                // If the dialog closes without either button, installInExternal
                                // stays -1, and the test below treats that like "no".
                                externalCondition.await();
                            }

                            if (installInExternal == 1) {
                                mountAndInstall(installMode, externalRoot);
                            } else {
                                installAfterCheck(installMode);
                            }
                        }
                    }
                } else {
                    // For a non-data-pack archive, free space is checked only when the
                    // uncompressed size is known.
                    if (apkSize > 0 && !StorageUtil.hasFreeSpace(context, (double) apkSize)) {
                        showInsufficientSpaceDialog();
                    } else {
                        // extractApk returns the extracted inner APK path or null; the progress
                        // dialog is dismissed either way, and a null result or a cancellation
                        // means nothing is installed.
                        String resolvedApkPath = extractApk(apkPath);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (!isCancelled() && resolvedApkPath != null) {
                            startInstall(resolvedApkPath, installMode);
                        }
                    }
                }
            } else {
                // Files that are neither apk nor dpk archives are installed as given.
                startInstall(apkPath, ApkInstaller.InstallMode.INSTALL);
            }
        } else if (ApkFileUtils.isApkOrDpkFile(apkPath)) {
            // 如果此前的安装包和要安装的安装包签名不一致时需要询问用户是否卸载旧版游戏
            showUninstallDialog();
        } else {
            // UNINSTALL mode leads to deferInstall when silent and to the uninstall prompt
            // otherwise.
            startInstall(apkPath, ApkInstaller.InstallMode.UNINSTALL);
        }
    }

    // 是否已被解过压
    private boolean isAlreadyExtracted() {
        // Trusts earlier records only if the archive exists, its length equals the first record's
        // pack size, and each recorded data path's lastModified matches. Any mismatch deletes all
        // records for the package and returns false; an empty list returns false without deleting
        // anything.
        List<DataPack> records = DataPackDao.findByPackageName(context, packageName);

        if (records.size() == 0) {
            return false;
        }
        File apkFile = new File(apkPath);
        if (!apkFile.exists() || apkFile.length() != records.get(0).getPackSize()) {
            DataPackDao.deleteByPackageName(context, packageName);
            return false;
        }

        // try and compare real data files
        for (DataPack record : records) {
            File dataFile = new File(StoragePaths.getDataRootDir(context).getAbsolutePath()
                    + File.separator + record.getDataPath().replace("\\", "/"));
            if (dataFile.lastModified() != record.getLastModified()) {
                DataPackDao.deleteByPackageName(context, packageName);
                return false;
            }
        }
        return true;
    }

    /**
     * Writes one DataPack per manifest destination, holding the archive length and the extracted
     * path's lastModified, replacing the package's old records; these are the values
     * isAlreadyExtracted compares later. With no destinations, existing records are left alone,
     * and failures are only logged.
     */
    private void saveMountRecords() {
        try {
            List<String> items = mountInfo == null ? null : mountInfo.getDestinations();
            if (items != null && !items.isEmpty()) {
                List<DataPack> records = new ArrayList<>();
                File apk = new File(apkPath);
                for (String path : items) {
                    File mount = new File(StoragePaths.getDataRootDir(context).getAbsolutePath()
                            + File.separator + path.replace("\\", File.separator));
                    DataPack record = new DataPack();
                    record.setPackageName(packageName);
                    record.setDataPath(path);
                    record.setPackSize(apk.length());
                    record.setLastModified(mount.lastModified());
                    records.add(record);
                }
                DataPackDao.deleteByPackageName(context, packageName);
                DataPackDao.saveAll(context, records);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every archive entry. manifest.data and icon.png are skipped but still counted toward
     * progress; .apk files go to the zip temp directory and everything else goes to the content
     * root. Each written path is appended to the package's ini file, which is recreated empty on
     * each run, and the method returns the last .apk entry's file if it exists.
     */
    private String extractApk(String filename) {
        org.apache.tools.zip.ZipFile zipFile = null;
        FileWriter writer = null;
        File apkFile = new File(filename);
        File targetDir = StorageUtil.getZipTempDir(context);
        File contentRoot = StorageUtil.getRootDir(context);
        File unzipFile = null;
        try {
            File sourceZip = StorageUtil.getIniFile(context, this.packageName);
            if (sourceZip.exists()) {
                StorageUtil.deleteFileOrDir(sourceZip);
            }
            sourceZip.createNewFile();
            writer = new FileWriter(sourceZip);

            // Progress is published once more than 1% of the total has built up since the last
            // report; for example, with apkSize 50,000,000 the step is 500,000, and a count of
            // 1,200,000 reports 2. With an unknown size the total is Long.MAX_VALUE, so the
            // percentages stay near 0 until the final 100.
            long totalSize = apkSize > 0 ? apkSize : Long.MAX_VALUE;
            long minStep = totalSize / 100;
            long currentSize = 0;
            long lastSize = 0;

            zipFile = new org.apache.tools.zip.ZipFile(apkFile);
            Enumeration<org.apache.tools.zip.ZipEntry> zipEntries = zipFile.getEntries();
            // Cancellation is checked before each entry and each buffer read, so a cancelled run
            // can leave a partly written file.
            while (zipEntries.hasMoreElements() && !isCancelled()) {
                org.apache.tools.zip.ZipEntry zipEntry = zipEntries.nextElement();
                String fileName = zipEntry.getName();

                if (!"manifest.data".equals(fileName) && !"icon.png".equals(fileName)) {
                    if (!zipEntry.isDirectory() && fileName.toLowerCase().endsWith(".apk")) {
                        unzipFile = new File(targetDir, fileName);
                        // An APK already present in the temp directory is reused rather than
                        // rewritten; its size still counts toward progress and unzipFile points to
                        // it, so it can be returned.
                        if (unzipFile.exists()) {
                            currentSize += zipEntry.getSize();
                            if (currentSize - lastSize > minStep) {
                                publishProgress(new Integer[]{(int) (currentSize * 100 / totalSize)});
                                lastSize = currentSize;
                            }
                            continue;
                        }
                    }

                    boolean apkEntry = !zipEntry.isDirectory() && fileName.toLowerCase().endsWith(".apk");
                    File entryRoot = apkEntry ? targetDir : contentRoot;
                    String tol = entryRoot.getPath() + File.separator + zipEntry.getName();
                    File inner = new File(tol);
                    String rootPath = entryRoot.getCanonicalPath();
                    String innerPath = inner.getCanonicalPath();
                    // The canonical target must equal the root or lie under it; for example, an
                    // entry named "../x" resolves outside the root and throws, which ends
                    // extraction through the catch and makes the result null.
                    if (!innerPath.equals(rootPath) && !innerPath.startsWith(rootPath + File.separator)) {
                        throw new IOException("Invalid zip entry: " + fileName);
                    }
                    // The path is listed before its data is written, so the list also names a file
                    // whose write fails partway.
                    writer.write(tol + "\n");

                    if (zipEntry.isDirectory()) {
                        inner.mkdirs();
                    } else {
                        int count;
                        byte[] buf = new byte[2048];
                        // Parent directories are created here because an archive may have no
                        // separate directory entries.
                        inner.getParentFile().mkdirs();
                        /* 获取文件的输入流 */
                        InputStream is = zipFile.getInputStream(zipEntry);
                        /* 为写出文件做好准备 */
                        BufferedOutputStream bos = null;
                        try {
                            bos = new BufferedOutputStream(
                                    new FileOutputStream(inner), buf.length);
                            /* 开始读取并写出 */
                            while ((count = is.read(buf, 0, buf.length)) != -1 && !isCancelled()) {
                                bos.write(buf, 0, count);
                                currentSize += count;
                                if (currentSize - lastSize > minStep) {
                                    publishProgress(new Integer[]{(int) (currentSize * 100 / totalSize)});
                                    lastSize = currentSize;
                                }
                            }
                            bos.flush();
                        } finally {
                            /* 关闭流 */
                            try {
                                if (bos != null) {
                                    bos.close();
                                }
                            } finally {
                                // The nested finally closes the entry's input stream even if
                                // closing the output stream throws.
                                is.close();
                            }
                        }
                    }
                } else {
                    // Skipped entries add their uncompressed size, so the running count can still
                    // reach the total.
                    currentSize += zipEntry.getSize();
                    if (currentSize - lastSize > minStep) {
                        publishProgress(new Integer[]{(int) (currentSize * 100 / totalSize)});
                        lastSize = currentSize;
                    }
                }
            }
        } catch (Exception e) {
            // On any failure, the last .apk target is deleted and unzipFile is cleared, so callers
            // get null and install nothing.
            e.printStackTrace();
            if (unzipFile != null && unzipFile.exists()) {
                StorageUtil.deleteFileOrDir(unzipFile);
            }
            unzipFile = null;
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ignored) {
            }
            // 100 is published even after a failure or cancellation, which completes the dialog or
            // notification.
            publishProgress(new Integer[]{100});
        }
        // Null is also returned when the archive has no .apk entry.
        return unzipFile != null && unzipFile.exists() ? unzipFile.getAbsolutePath() : null;
    }

    /**
     * In silent mode, INSTALL runs ApkInstaller.runInstall with the callback below, while any
     * other mode is handed to deferInstall. Otherwise INSTALL opens the system installer and other
     * modes show the uninstall prompt.
     */
    private void startInstall(String apkPath, int installMode) {
        if (silentInstall) {
            if (installMode != ApkInstaller.InstallMode.INSTALL) {
                // deferInstall is given the task's own archive path (this.apkPath), not the
                // extracted path passed in.
                ApkInstaller.deferInstall(context, packageName, this.apkPath);
                return;
            }

            // INSTALLING shows a start notification and SUCCESS shows a success notification with
            // the returned info. Any other state clears the notification, turns silent install
            // off, shows a toast on the main thread and falls back to the system installer with
            // the same APK.
            ApkInstaller.InstallCallback installCallback = new ApkInstaller.InstallCallback() {

                @Override
                public void onResult(String info, int state) {
                    if (state == ApkInstaller.InstallState.INSTALLING) {
                        NotificationHelper.getInstance().showStartInstall(appLabel, packageName);
                    } else if (state == ApkInstaller.InstallState.SUCCESS) {
                        NotificationHelper.getInstance().showInstallSuccess(appLabel, info);
                    } else {
                        NotificationHelper.getInstance().cancelByTag(packageName);
                        AppSettings.setSilentInstall(false);
                        SygApp.post2(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getString(R.string.silence_install_failed), Toast.LENGTH_SHORT).show();

                            }
                        });
                        ApkInstaller.installApk(context, apkPath);
                    }
                }

            };
            ApkInstaller.runInstall(context, apkPath, packageName, installMode, installCallback);
        } else {
            if (installMode == ApkInstaller.InstallMode.INSTALL) {
                ApkInstaller.installApk(context, apkPath);// 安装模式
            } else {
                showUninstallDialog();// 卸载安装需要弹框确认
            }
        }
    }

    /**
     * For each manifest destination, it creates a source under extractDir/SampleExtMount and a
     * matching target under the data root, then runs a root shell command that unmounts the target
     * and bind-mounts the source onto it. After the mounts, it extracts and records like
     * installAfterCheck, but without the free-space check. An exception in the loop skips the
     * remaining destinations, but the mounts already made are still saved.
     */
    private void mountAndInstall(int installMode, String extractDir) {
        List<String> items = mountInfo == null ? null : mountInfo.getDestinations();
        if (items != null && !items.isEmpty()) {
            String mountDir = extractDir + "/SampleExtMount";
            File mountDirFile = new File(mountDir);
            mountDirFile.mkdirs();
            try {
                String externalRoot = StoragePaths.getDataRootDir(context).getAbsolutePath();
                for (String path : items) {
                    path = path.replace("\\", File.separator);
                    String mount = mountDirFile.getPath() + File.separator + path;
                    File from = new File(mount);
                    File to = new File(externalRoot + File.separator + path);
                    from.mkdirs();
                    to.mkdirs();
                    // Both paths are single-quoted so that spaces or quotes in a destination stay
                    // one shell argument.
                    String mountCmd = "mount -o bind " + shellQuote(mount) + " "
                            + shellQuote(externalRoot + File.separator + path);
                    StringBuilder cmdBuilder = new StringBuilder(
                            "umount " + shellQuote(to.getAbsolutePath()) + ";");
                    cmdBuilder.append(mountCmd);
                    RootInstaller.runWithRoot(context, cmdBuilder.toString());
                    // last_mount_time is refreshed after every command, so it ends as the time of
                    // the last mount.
                    PreferenceUtil.getInstance(context.getApplicationContext()).applyLong("last_mount_time", System.currentTimeMillis());

                    MountEntry p = new MountEntry();
                    p.setPackageName(packageName);
                    p.setCommand(mountCmd);
                    mountRecords.add(p);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Old mount entries are deleted by the manifest's package name, while the new entries
            // carry the task's packageName.
            MountStore.deleteMount(context, mountInfo.getPackageName());
            MountStore.saveMounts(context, mountRecords);
        }
        String resolvedApkPath = extractApk(apkPath);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!isCancelled() && resolvedApkPath != null) {
            saveMountRecords();
            startInstall(resolvedApkPath, installMode);
        }
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close the quote,
     * add an escaped quote, reopen), so a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * The non-mounting data-pack route: it checks free space when the size is known, then
     * extracts, records destinations and installs the inner APK, unless extraction failed or the
     * task was cancelled.
     */
    private void installAfterCheck(int installMode) {
        if (apkSize > 0 && !StorageUtil.hasFreeSpace(context, (double) apkSize)) {
            showInsufficientSpaceDialog();
        } else {
            String extractDir = extractApk(apkPath);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (!isCancelled() && extractDir != null) {
                saveMountRecords();
                startInstall(extractDir, installMode);
            }
        }
    }

    /**
     * Information only: the OK button does nothing, and the task goes on to finish without
     * installing.
     */
    private void showInsufficientSpaceDialog() {
        SygApp.post2(new Runnable() {
            @Override
            public void run() {
                Activity activity = null;
                if (SygApp.getInstance() != null) {
                    activity = ActivityTracker.getCurrentActivity();
                }
                final CustomAlertDialog dialog;
                if (activity == null) {
                    dialog = new CustomAlertDialog(context);
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                } else {
                    dialog = new CustomAlertDialog(activity);
                }
                dialog.setTitle(R.string.insufficient_space_title);
                dialog.setMessage(R.string.insufficient_space_content);
                dialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Shown when the archive's signing does not match the installed package. "Uninstall old
     * version" hands the package and archive to deferInstall, while "Cancel" notifies the app URI
     * so that listing screens refresh.
     */
    private void showUninstallDialog() {
        SygApp.post2(new Runnable() {
            @Override
            public void run() {
                Activity activity = null;
                if (SygApp.getInstance() != null) {
                    activity = ActivityTracker.getCurrentActivity();
                }
                final CustomAlertDialog dialog;
                if (activity == null) {
                    dialog = new CustomAlertDialog(context);
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                } else {
                    dialog = new CustomAlertDialog(activity);
                }
                dialog.setMessage(context.getString(R.string.installed_failed_because_sign, appLabel));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.dialog_title_prompt);
                dialog.setPositiveButton(context.getString(R.string.uninstall_old_version), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApkInstaller.deferInstall(context, packageName, apkPath);
                    }
                });
                dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.getContentResolver().notifyChange(DatabaseProvider.getAppUri(), null);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Silent mode reports extraction in a notification. Otherwise the progress dialog is created
     * on the first update, and each later update goes to the dialog text while it is showing, or
     * to a notification once it has been dismissed.
     */
    @Override
    protected final void onProgressUpdate(Object[] progress) {
        final Integer[] integers = (Integer[]) progress;

        super.onProgressUpdate(integers);

        if (silentInstall) {
            NotificationHelper.getInstance().showUnzipProgress(appLabel, apkPath, integers[0], packageName);
        } else {
            if (progressDialog == null) {
                progressDialog = DialogHelper.showUpdateDialog(context,
                        context.getString(R.string.unzip_process),
                        context.getString(R.string.unzip_wait), cancelListener);
                progressDialog.show();
            }
            SygApp.post2(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        DialogHelper.updateProgressText(integers[0], false);
                    } else {
                        NotificationHelper.getInstance().showUnzipProgress(appLabel, apkPath, integers[0], packageName);
                    }
                }
            });

        }
    }

    /**
     * Normal completion runs the same cleanup as cancellation; the completed flag keeps it from
     * being repeated.
     */
    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute((Long) result);
        finishInstall();
    }

}
