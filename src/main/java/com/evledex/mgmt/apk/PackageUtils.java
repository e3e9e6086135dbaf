/*
 * Keeps the app's records in step with packages installed on and removed from the device, and
 * wraps common PackageManager queries. onPackageAdded builds an InstalledApp through buildAppInfo
 * and getInstallLocation and saves it. It then updates download state and, when auto-delete is on,
 * removes that version's downloaded APKs on a background thread. onPackageRemoved clears the
 * matching provider rows, mount entry and installed state, and launchApp falls back to it when a
 * package can no longer be started. The two static fields are shared by these calls for the life
 * of the process.
 */
package com.evledex.mgmt.apk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.accountshare.core.Md5Util;
import com.evledex.dao.ApkFileDao;
import com.evledex.dao.MountStore;
import com.evledex.dao.DownloadDao;
import com.evledex.dao.PackageInfoDao;
import com.evledex.dao.ResourceCache;
import com.evledex.data.enums.StorageType;
import com.evledex.db.sqlite.ContentHelper;
import com.evledex.mgmt.download.AndroidDownloadEnvironment;
import com.evledex.mgmt.download.DownloadEnvironment;
import com.evledex.mgmt.domain.AppPackage;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.domain.InstalledApp;
import com.evledex.mgmt.install.ApkInstaller;
import com.evledex.provider.DatabaseProvider;
import com.evledex.provider.NotifyUris;
import com.evledex.util.AppSettings;
import com.evledex.util.BackgroundExecutor;
import com.evledex.util.PinyinInitials;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PackageUtils {

    /**
     * 根据提供的包名打开程序
     *
     * @param packageName 包名
     */
    public static void launchApp(final Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            // getLaunchIntentForPackage returns null for a package that is not installed or has no
            // launcher activity; this call then throws and control moves to the catch block.
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK is needed so the activity can be started from a context that
            // is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                // The user is told and cleanup runs only when the package is really gone and the
                // application instance exists; an installed package without a launcher activity is
                // left alone. Errors in this fallback are swallowed.
                PackageInfo info = getPackageInfoOrNull(context, packageName);
                if (info == null && SygApp.getInstance() != null) {
                    SygApp.post2(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.application_has_uninstalled),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    onPackageRemoved(context, packageName);
                }
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Created lazily by the first onPackageRemoved call with that call's context, then reused for
     * every later call.
     */
    private static DownloadEnvironment downloadEnvironment;
    /**
     * Searched by onPackageRemoved to turn a package name into an app name; while it is null the
     * name stays empty.
     */
    private static List<InstalledApp> installedApps;

    /**
     * Runs the install sequence: build and save the record, pass the new version and its download
     * paths to DownloadStateManager, then do optional APK cleanup and send change notifications.
     * If the package cannot be found, only a stack trace is logged and nothing is saved.
     */
    public static void onPackageAdded(final Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES);
            InstalledApp appInfo = PackageUtils.buildAppInfo(context, pm, info);
            PackageInfoDao.save(context, appInfo);
            // 更新DownloadDao
            List<String> pathList = DownloadDao.queryPathsByPackage(context,
                    pkgName, appInfo.getVersionCode());
            DownloadStateManager.updateInstalledVersion(context, pkgName,
                    appInfo.getVersionCode(), pathList);
            // 开启自动删除时，删除此包的apk文件及其记录
            final List<AppPackage> apkFiles = ApkFileDao
                    .findByPackageAndVersion(context,
                            pkgName, appInfo.getVersionCode());
            if (AppSettings.isAutoDelete()) {
                BackgroundExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        // Each record's getPackageName() value is used as the file path throughout
                        // this loop. The usage tracker is released first so deleteIfUnused can
                        // succeed. Database and download records are removed only when the file
                        // was actually deleted, so they stay for files still in use or already
                        // missing.
                        for (AppPackage appPackage : apkFiles) {
                            if (!TextUtils.isEmpty(appPackage.getPackageName())) {
                                File f = new File(appPackage.getPackageName());
                                ApkUsageTracker.release(appPackage.getPackageName());
                                if (f.exists()) {
                                    boolean deleted = ApkUsageTracker
                                            .deleteIfUnused(f);
                                    if (deleted) {
                                        ApkFileDao.deleteByPath(context,
                                                appPackage.getPackageName());
                                        DownloadDao.deleteTaskByPath(context, appPackage.getPackageName());
                                        DownloadStateManager.removeDownloaded(context,
                                                new String[]{appPackage.getPackageName()});
                                        // Toasts must be shown on the main thread, so the toast is
                                        // posted through the main handler; it is skipped when the
                                        // application instance is absent.
                                        if (SygApp.getInstance() != null)
                                            SygApp.getMainHandler().post(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(
                                                                    context,
                                                                    context.getString(
                                                                            R.string.tip_apk_deleted,
                                                                            appPackage.getAppName()),
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                    }
                                }
                            }
                        }
                        // Sent once after the loop, even when nothing was deleted, so observers of
                        // the APK list refresh.
                        ContentResolver cr = context.getContentResolver();
                        cr.notifyChange(DatabaseProvider.getApkUri(), null);
                    }
                });
            }
            // Without cached resources for the package the method returns here. Otherwise, APK and
            // management-list observers are notified on a background thread.
            List<?> resources = ResourceCache.getResources(context,
                    pkgName);
            if (resources == null || resources.isEmpty()) {
                return;
            }

            BackgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    ContentResolver cr = context.getContentResolver();
                    cr.notifyChange(DatabaseProvider.getApkUri(), null);
                    cr.notifyChange(NotifyUris.getMgmtListStatusUri(),
                            null);
                }
            });

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the package's state in this order: cancel the entry keyed by the app name's hash,
     * delete its rows from the apps table, then drop its mount record and installed state.
     */
    public static void onPackageRemoved(Context context, String pkgName) {

        if (downloadEnvironment == null) {
            downloadEnvironment = new AndroidDownloadEnvironment(context);
        }
        DownloadEnvironment store = downloadEnvironment;
        String appName = "";
        if (installedApps != null) {
            Iterator<InstalledApp> iterator = installedApps.iterator();
            while (iterator.hasNext()) {
                InstalledApp info = iterator.next();
                if (pkgName.equals(info.getId())) {
                    appName = info.getName();
                    break;
                }
            }
        }
        // The id passed to cancel is the hash of the name found above, so two packages with the
        // same label map to the same id.
        int notifyId = appName.hashCode();

        store.cancel(notifyId);
        Uri uri = DatabaseProvider.getAppUri();
        String selection = "PACKAGE_NAME=?";
        String[] selectionArgs = {pkgName};
        ContentResolver resolver = context.getContentResolver();

        // 如果更新了数据库表，通知更新
        int num = ContentHelper.delete(context, resolver, uri, selection,
                selectionArgs);
        // Observers are notified only when at least one row was removed.
        if (num > 0)
            resolver.notifyChange(uri, null);
        MountStore.deleteMount(context, pkgName);
        DownloadStateManager.removeInstalled(context, pkgName);
    }

    /**
     * Field mapping: id = package name, installPath = sourceDir, firstSpell = pinyin initials of
     * the label, and signatures = MD5 of the first signature.
     */
    public static InstalledApp buildAppInfo(Context context,
                                           PackageManager pm, PackageInfo info) {

        InstalledApp appInfo = new InstalledApp();
        String packageName = info.packageName;
        String versionName = info.versionName;
        int versionCode = info.versionCode;
        String packageFilePath = info.applicationInfo.sourceDir;
        String title = info.applicationInfo.loadLabel(pm).toString();
        StorageType location = getInstallLocation(context,
                packageName);
        // 应用证书签名
        Signature[] signatures = info.signatures;

        appInfo.setId(packageName);
        appInfo.setName(title);
        appInfo.setVersionCode(versionCode);
        appInfo.setVersionName(versionName);
        appInfo.setInstallPath(packageFilePath);
        // System apps are always recorded as ROM. Others take their location from
        // getInstallLocation, which makes its own package lookup.
        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
            appInfo.setResource(location);
        } else {
            appInfo.setResource(StorageType.ROM);
        }
        // Timestamp and size come from the installed APK at sourceDir; File reports 0 for both
        // when that file does not exist.
        File file = new File(packageFilePath);
        long lastModified = file.lastModified();

        appInfo.setTimestamp(lastModified);
        long fileSize = file.length();
        appInfo.setSize(fileSize);
        String pinyin = PinyinInitials.firstLetter(title);
        appInfo.setFirstSpell(pinyin);

        // Only the first signature is used. When there are no signatures, the field is left
        // unset.
        if (signatures != null && signatures.length > 0) {
            Signature signature = signatures[0];
            String charsString = signature.toCharsString();
            // An empty chars string is stored unhashed; otherwise the stored value is the MD5 hex
            // digest of the signature's character form.
            if (!TextUtils.isEmpty(charsString)) {
                charsString = Md5Util.md5Hex(charsString, true);
            }
            appInfo.setSignatures(charsString);
        }
        return appInfo;
    }

    /**
     * Builds the same record as buildAppInfo, looked up with signatures, and returns null when the
     * package is not installed.
     */
    public static final InstalledApp getAppInfo(Context context,
                                               String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            return buildAppInfo(context, pm, info);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static StorageType getInstallLocation(Context context,
                                                 String packageName) {

        // Devices below Android 2.2 (FROYO) always get PHONE_UNKNOW without a lookup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return StorageType.PHONE_UNKNOW;
        }

        String packageFilePath = null;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            int flags = info.applicationInfo.flags;
            boolean isSystem = (flags & ApplicationInfo.FLAG_SYSTEM) > 0;
            if (isSystem) {
                return StorageType.ROM;
            }
            packageFilePath = info.applicationInfo.sourceDir;
            // Classified by path prefix: /data/app means internal storage and /system/app means
            // ROM. Any other path, for example one under /mnt/asec, counts as SDCARD.
            if (packageFilePath.startsWith("/data/app")) {
                return StorageType.PHONE;
            } else if (packageFilePath.startsWith("/system/app")) {
                return StorageType.ROM;
            } else {
                return StorageType.SDCARD;
            }
        } catch (Exception e) {
            // Any failure, including a package that is not installed, yields PHONE_UNKNOW.
            return StorageType.PHONE_UNKNOW;
        }
    }

    /**
     * Returns a new list in the package's declaration order. The list is empty, never null, when
     * the package is missing or requests no permissions.
     */
    public static final ArrayList<String> getRequestedPermissions(
            Context context, String packageName) {
        PackageManager pkg = context.getPackageManager();
        PackageInfo info = null;
        ArrayList<String> permissionList = new ArrayList<String>();
        try {
            info = pkg.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if (permissions != null)
                for (int i = 0; i < permissions.length; i++) {
                    permissionList.add(permissions[i]);
                }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissionList;
    }

    /**
     * 检查传入的包名所对应的应用是否已经安装
     *
     * @param packageName 包名
     */
    public static boolean isPackageInstalled(Context context,
                                             String packageName) {
        // A null name or any lookup exception gives false.
        if (packageName != null) {
            PackageManager pManager = context.getPackageManager();
            PackageInfo info = null;
            try {
                info = pManager.getPackageInfo(packageName, 0);
            } catch (Exception e) {
                return false;
            }
            return info != null;
        }
        return false;
    }

    /**
     * 检查是否是自身的包
     */
    public static boolean isSelfPackage(Context context, String packageName) {
        return !TextUtils.isEmpty(packageName)
                && packageName.equals(context.getPackageName());
    }

    /**
     * 根据包名获取包信息，如果未安装则返回null
     */
    public static PackageInfo getPackageInfoOrNull(final Context context,
                                                   final String packageName) {
        // Only NameNotFoundException is turned into null; any other exception from the lookup
        // reaches the caller.
        if (packageName != null) {
            PackageManager pKgManager = context.getPackageManager();
            PackageInfo pkgInfo = null;
            try {
                pkgInfo = pKgManager.getPackageInfo(packageName, 0);
            } catch (NameNotFoundException e) {
                pkgInfo = null;
            }
            return pkgInfo;
        }
        return null;
    }

    public static boolean checkPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return false;
    }

    /**
     * 删除指定包名的Apk文件
     */
    public static void removeApkFile(Context context, String pkgName,
                                     int versionCode) {
        // Only the first completed download record is considered. Its file is queued for install
        // through deleteApk (ApkInstaller.enqueue).
        List<DownloadInfo> downloadInfoList = DownloadDao
                .queryCompletedByPackage(context, pkgName, versionCode);
        // Nothing happens when there is no completed record, when its path is empty, or when the
        // file no longer exists.
        if (!downloadInfoList.isEmpty()) {
            DownloadInfo downloadInfo = downloadInfoList.get(0);
            String path = downloadInfo.path;
            if (!TextUtils.isEmpty(path)) {
                File apkFile = new File(path);
                if (apkFile.exists()) {
                    deleteApk(context, path);
                }
            }
        }
    }

    public static void deleteApk(Context context, String path) {
        // A null context is ignored; otherwise the application context and path are handed to
        // ApkInstaller.enqueue.
        if (context == null)
            return;
        ApkInstaller.enqueue(context.getApplicationContext(), path);
    }
}
