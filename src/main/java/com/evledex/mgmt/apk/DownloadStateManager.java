/*
 * Keeps an in-memory picture of download tasks, installed package versions and downloaded packages
 * in static fields that every caller shares, and answers per-resource status and progress queries
 * from it. refresh loads all three from the DAOs, and markUpgrades records installed versions and
 * prunes stale tasks along the way. After that, the add, remove, update and set methods keep the
 * maps in step as tasks and installs change, and clear empties them. Most mutators end by calling
 * notifyChange on content URIs so that observers reload. getResourceStatus checks four things in
 * order: an install in progress, a downloaded file, an installed package, then a tracked task.
 */
package com.evledex.mgmt.apk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.evledex.common.helper.ResourceHelper;
import com.evledex.dao.ApkFileDao;
import com.evledex.dao.DownloadDao;
import com.evledex.dao.PackageInfoDao;
import com.evledex.data.api.to.PackageTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.data.enums.DownloadStatus;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.db.sqlite.ContentHelper;
import com.evledex.mgmt.domain.AppPackage;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.domain.InstalledApp;
import com.evledex.mgmt.install.ApkInstaller;
import com.evledex.provider.DatabaseProvider;
import com.evledex.provider.NotifyUris;
import com.evledex.util.StorageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 下载状态数据管理
 */
public final class DownloadStateManager {

    /**
     * True from the start of refresh until clear runs; nothing in this class reads it.
     */
    public static boolean loaded = false;
    /**
     * Tracked tasks keyed by task id. put replaces any entry with the same id, so reloading the
     * same task does not duplicate it.
     */
    private static HashMap<Long, DownloadProgress> downloads = new HashMap<>();

    /**
     * Maps a package name to the getVersionCode() value of its InstalledApp. getResourceStatus compares
     * that value against taskVersion.
     */
    private static HashMap<String, Integer> installedVersions = new HashMap<>();

    /**
     * Filled by refresh and addDownloaded and drained by removeDownloaded and clear;
     * getResourceStatus tests a cached file path for membership.
     */
    private static HashSet<String> downloadedPaths = new HashSet<>();

    /**
     * Mutable snapshot of one task. Two snapshots are equal when packageName, resourceTypeId and
     * resourceId match, so a probe built from those three fields can find a task without knowing
     * its id.
     */
    private static final class DownloadProgress {
        private long downloadId;
        private String packageName;
        private long resourceTypeId;
        private long resourceId;
        private String version;
        private int status;
        /**
         * 任务总大小
         */
        private long totalSize;
        /**
         * 已下载大小
         */
        private long downloadedSize;

        public final void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public final void setResourceTypeId(long resourceTypeId) {
            this.resourceTypeId = resourceTypeId;
        }

        public final void setResourceId(long resourceId) {
            this.resourceId = resourceId;
        }

        public final void setVersion(String version) {
            this.version = version;
        }

        public final void setDownloadId(long downloadId) {
            this.downloadId = downloadId;
        }

        public final void setStatus(int status) {
            this.status = status;
        }

        public final void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public final void setDownloadedSize(long downloadedSize) {
            this.downloadedSize = downloadedSize;
        }

        public final long getDownloadId() {
            return downloadId;
        }

        public final int getStatus() {
            return status;
        }

        public final long getTotalSize() {
            return totalSize;
        }

        public final long getDownloadedSize() {
            return downloadedSize;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == null) {
                return false;
            } else if (!(obj instanceof DownloadProgress)) {
                return false;
            } else {
                // Because toString values are compared, version, downloadId, status and sizes play
                // no part. For example, "com.a_2_15" matches whatever its progress. A null
                // packageName gives "null_2_15", which still matches another null name with the
                // same ids.
                return (toString().equals(obj.toString()));
            }
        }

        @Override
        public final String toString() {
            return packageName + "_" + resourceTypeId + "_" + resourceId;
        }
    }

    /**
     * Loads without clearing first: tasks already held under the same id are overwritten, and any
     * others stay.
     */
    public static void refresh(Context context) {
        // Set before the load, so it is already true even if a DAO call throws.
        loaded = true;
        for (DownloadInfo dtos : DownloadDao.queryAll(context)) {
            DownloadProgress entity = new DownloadProgress();
            entity.setPackageName(dtos.pkgName);
            entity.setResourceTypeId(dtos.resourceId.getResTypeId());
            entity.setResourceId(dtos.resourceId.getId());
            entity.setVersion(dtos.name);
            entity.setDownloadId(dtos.taskId);
            entity.setStatus(dtos.status);
            entity.setTotalSize(dtos.getOffset());
            entity.setDownloadedSize(dtos.getLength());
            downloads.put(entity.getDownloadId(), entity);
        }
        // Runs after the task load, because markUpgrades can call addDownload and also fills
        // installedVersions, which getResourceStatus reads.
        markUpgrades(context);
        for (AppPackage apkInfo : ApkFileDao.findAll(context)) {
            downloadedPaths.add(apkInfo.getPackageName());
        }
        // Three notifications, so the management list, APK list and app list observers all reload
        // once the collections are filled.
        ContentResolver cr = context.getContentResolver();
        cr.notifyChange(NotifyUris.getMgmtListStatusUri(), null);
        cr.notifyChange(DatabaseProvider.getApkUri(), null);
        cr.notifyChange(DatabaseProvider.getAppUri(), null);
    }

    /**
     * Records each managed package's version. The task for that package is kept only if its
     * errorCode is greater than the recorded getVersionCode() value. Otherwise its row is deleted from
     * the database.
     */
    public static void markUpgrades(Context context) {
        // Every package the DAO returns gets its version recorded, whether or not it has a task.
        for (InstalledApp packageInfoDto : PackageInfoDao.findAll(context)) {
            installedVersions.put(packageInfoDto.getId(), packageInfoDto.getVersionCode());
            DownloadInfo downloadInfo = DownloadDao.queryByPackageName(context,
                    packageInfoDto.getId());
            if (downloadInfo != null) {
                // Example: with a recorded version of 10, errorCode 12 keeps the task, while
                // errorCode 10 or 9 deletes it.
                if (downloadInfo.errorCode > packageInfoDto.getVersionCode()) {
                    // Only a kept task with an empty title is written back and added to downloads
                    // here; a task whose title is already set is left as it is. The title is set
                    // first so that UPGRADE_PACKAGE_NAME receives the package name for the row
                    // matched by _id.
                    if (TextUtils.isEmpty(downloadInfo.title)) {
                        downloadInfo.title = packageInfoDto.getId();
                        ContentValues values = new ContentValues();
                        values.put("UPGRADE_PACKAGE_NAME", downloadInfo.title);
                        ContentHelper.update(context, context.getContentResolver(), DownloadInfoTable.CONTENT_URI,
                                values, "_id=?",
                                new String[]{String.valueOf(downloadInfo.taskId)});
                        addDownload(context, downloadInfo);
                    }
                } else {
                    // 删除数据库中多余的下载信息
                    DownloadDao.deleteTask(context, downloadInfo.taskId);
                }
            }
        }
    }

    /**
     * Works out a resource's status by testing the installer state, the cached file, the installed
     * versions and the tracked tasks in that order. It also writes the matching task id into
     * resourceTO, or 0 in the installing, downloaded and undownloaded cases. refresh must have
     * run, since every lookup reads the static collections.
     */
    public static DownloadStatus getResourceStatus(Context context, String appName,
                                                   long resourceTypeId, long resourceId, long packageId, String packageName, String localFilePath,
                                                   int taskVersion, ResourceTO resourceTO) {
        File file = StorageUtil.findCachedFile(context, appName, resourceTypeId, resourceId
                , packageId, localFilePath);
        // A missing cached file gives a null path, which skips the downloaded-file branch.
        String filePath = file == null ? null : file.getPath();
        final int status;
        // A probe used only through equals, so it carries just the three key fields.
        DownloadProgress entity = new DownloadProgress();
        entity.setPackageName(packageName);
        entity.setResourceTypeId(resourceTypeId);
        entity.setResourceId(resourceId);
        boolean installed = PackageUtils.isPackageInstalled(context, packageName);
        // Installer states 2 and 3 take priority over every other check, and the task id is
        // dropped.
        if ((status = ApkInstaller.getStatus(filePath)) == 3 || status == 2) {
            resourceTO.setDownloadId(0);
            return DownloadStatus.INSTALLING;
        } else if (!TextUtils.isEmpty(filePath) && downloadedPaths.contains(filePath)) {
            Integer rawVersionCode = installedVersions.get(packageName);
            resourceTO.setDownloadId(0);
            // Example: recorded version 5 with taskVersion 7 gives DOWNLOADED, because the file is
            // newer than the install; recorded 7 with taskVersion 7 gives INSTALLED. A package
            // missing from the map or not installed on the device also gives DOWNLOADED.
            if (rawVersionCode == null || !installed) {
                return DownloadStatus.DOWNLOADED;
            } else if (rawVersionCode < taskVersion) {
                return DownloadStatus.DOWNLOADED;
            } else {
                return DownloadStatus.INSTALLED;
            }
        } else if (installedVersions.get(packageName) != null && installed) {
            return DownloadStatus.INSTALLED;
        } else {
            // containsValue scans every task with equals; a status is looked up only when one of
            // them matches.
            if (downloads.containsValue(entity)) {
                final long taskId;
                DownloadProgress found = null;
                // The id already on resourceTO is tried first and is accepted only if that task
                // has the same key, which avoids scanning every task.
                if ((taskId = resourceTO.getDownloadId()) > 0 && downloads.get(taskId) != null) {
                    DownloadProgress byId = downloads.get(taskId);
                    if (entity.equals(byId))
                        found = byId;
                }
                if (found == null) {
                    // 未按任务id命中时按资源查找,找不到则沿用当前查询条件
                    found = entity;
                    // The first task with a matching key wins, and its map key becomes
                    // resourceTO's download id.
                    for (Map.Entry<Long, DownloadProgress> ent : downloads.entrySet()) {
                        DownloadProgress value = ent.getValue();
                        if (value.equals(entity)) {
                            found = value;
                            resourceTO.setDownloadId(ent.getKey());
                            break;
                        }
                    }
                }
                DownloadStatus downloadStatus = DownloadStatus.fromState(found.getStatus());
                // Only PAUSED, RETRY, DOWNLOADERROR and DELETED are reported as they are; every
                // other state is reported as DOWNLOADING.
                if (downloadStatus != DownloadStatus.PAUSED && downloadStatus != DownloadStatus.RETRY
                        && downloadStatus != DownloadStatus.DOWNLOADERROR && downloadStatus != DownloadStatus.DELETED) {
                    return DownloadStatus.DOWNLOADING;
                }
                return downloadStatus;
            } else {
                // No installer state, downloaded file, install or task applies, so the resource
                // counts as undownloaded.
                resourceTO.setDownloadId(0);
                return DownloadStatus.UNDOWNLOADED;
            }
        }
    }

    /**
     * Returns downloadedSize / totalSize for the resource's task; for example, 512 of 2048 bytes
     * gives 0.25. It returns 0 when the resource has no package or no task matches. Like
     * getResourceStatus, it tries resourceTO's download id first, then scans and records the id it
     * finds. If totalSize is 0, the float division gives NaN or Infinity rather than throwing.
     */
    public static float getProgress(ResourceTO resourceTO) {
        PackageTO packageTO = ResourceHelper.getPackage(resourceTO);
        if (packageTO != null) {
            DownloadProgress entity = new DownloadProgress();
            entity.setPackageName(packageTO.getPackageName());
            entity.setResourceTypeId(resourceTO.getResourceType());
            entity.setResourceId(resourceTO.getId());
            final long taskId;
            if ((taskId = resourceTO.getDownloadId()) > 0 && downloads.get(taskId) != null) {
                DownloadProgress byId = downloads.get(taskId);
                if (entity.equals(byId))
                    return (float) byId.getDownloadedSize()
                            / (float) byId.getTotalSize();
            }
            for (Map.Entry<Long, DownloadProgress> ent : downloads.entrySet()) {
                DownloadProgress value = ent.getValue();
                if (value.equals(entity)) {
                    resourceTO.setDownloadId(value.getDownloadId());
                    return (float) value.getDownloadedSize() / (float) value.getTotalSize();
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Strings not in the set are ignored; the list and app observers are notified either way.
     */
    public static void removeDownloaded(Context context, String... paths) {
        for (String localPath : paths) {
            downloadedPaths.remove(localPath);
        }
        final ContentResolver cr = context.getContentResolver();
        cr.notifyChange(NotifyUris.getMgmtListStatusUri(), null);
        cr.notifyChange(DatabaseProvider.getAppUri(), null);
    }

    /**
     * Records versionCode for the package. It then clears UPGRADE_PACKAGE_NAME on rows for that
     * package whose VERSION_CODE is at most versionCode.
     */
    public static void updateInstalledVersion(Context context, String packageName,
                                              int versionCode, List<String> paths) {
        installedVersions.put(packageName, versionCode);
        for (String localPath : paths) {
            // The update runs once for each non-empty entry in paths. An empty list updates no
            // rows but still records the version and notifies.
            if (!TextUtils.isEmpty(localPath)) {
                ContentValues values = new ContentValues();
                String[] params = {packageName, String.valueOf(versionCode)};
                values.put("UPGRADE_PACKAGE_NAME", "");
                ContentHelper.update(context, context.getContentResolver(), DownloadInfoTable.CONTENT_URI,
                        values, "PACKAGE_NAME = ? and VERSION_CODE <= ?", params);
            }
        }
        final ContentResolver cr = context.getContentResolver();
        cr.notifyChange(NotifyUris.getMgmtListStatusUri(), null);
        cr.notifyChange(DatabaseProvider.getAppUri(), null);
        cr.notifyChange(DatabaseProvider.getApkUri(), null);
    }

    /**
     * After removal, getResourceStatus no longer treats the package as installed, and downloaded
     * files fall back to DOWNLOADED.
     */
    public static void removeInstalled(Context context, String packageName) {
        installedVersions.remove(packageName);
        final ContentResolver cr = context.getContentResolver();
        cr.notifyChange(NotifyUris.getMgmtListStatusUri(), null);
        cr.notifyChange(DatabaseProvider.getApkUri(), null);
    }

    /**
     * A null task is ignored and sends no notification. Otherwise the task is copied into
     * downloads under its taskId, replacing any entry with that id, and the list, app and
     * downloading-count observers are notified.
     */
    public static void addDownload(Context context, DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            final ContentResolver cr = context.getContentResolver();
            DownloadProgress entity = new DownloadProgress();
            entity.setResourceTypeId(downloadInfo.resourceId.getResTypeId());
            entity.setResourceId(downloadInfo.resourceId.getId());
            entity.setPackageName(downloadInfo.pkgName);
            entity.setVersion(downloadInfo.name);
            entity.setDownloadId(downloadInfo.taskId);
            entity.setStatus(downloadInfo.status);
            entity.setTotalSize(downloadInfo.getOffset());
            entity.setDownloadedSize(downloadInfo.getLength());
            downloads.put(entity.getDownloadId(), entity);
            cr.notifyChange(NotifyUris.getMgmtListStatusUri(), null);
            cr.notifyChange(DatabaseProvider.getAppUri(), null);
            cr.notifyChange(NotifyUris.getDownloadingCntChangedUri(), null);
        }
    }

    public static void removeDownloads(Context context, List<DownloadInfo> deletedInfos) {
        final ContentResolver cr = context.getContentResolver();
        for (DownloadInfo dtos : deletedInfos) {
            // Ids not held are skipped; notifications go out even when nothing was removed.
            if (downloads.containsKey(dtos.taskId))
                downloads.remove(dtos.taskId);
        }
        cr.notifyChange(NotifyUris.getMgmtListStatusUri(), null);
        cr.notifyChange(DatabaseProvider.getAppUri(), null);
        cr.notifyChange(NotifyUris.getDownloadingCntChangedUri(), null);
    }

    /**
     * Records the package as downloaded. When resourceId is positive, it also drops the first
     * tracked task whose key matches, so that resource stops counting as a task. The app list is
     * notified only for upgrades.
     */
    public static void addDownloaded(Context context, AppPackage appPackage,
                                     boolean isUpgrade, long resourceId, long resourceTypeId) {
        downloadedPaths.add(appPackage.getPackageName());
        if (resourceId > 0) {
            DownloadProgress entity = new DownloadProgress();
            entity.setResourceTypeId(resourceTypeId);
            entity.setResourceId(resourceId);
            entity.setPackageName(appPackage.getLocalPath());
            for (Map.Entry<Long, DownloadProgress> ent : downloads.entrySet()) {
                DownloadProgress value = ent.getValue();
                if (value.equals(entity)) {
                    downloads.remove(value.getDownloadId());
                    // The break straight after removing is required, because continuing to iterate
                    // a HashMap's entry set after a structural change throws
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
        final ContentResolver cr = context.getContentResolver();
        cr.notifyChange(NotifyUris.getMgmtListStatusUri(), null);
        cr.notifyChange(DatabaseProvider.getApkUri(), null);
        cr.notifyChange(NotifyUris.getDownloadingCntChangedUri(), null);
        if (isUpgrade) {
            cr.notifyChange(DatabaseProvider.getAppUri(), null);
        }
    }

    /**
     * Resets all shared state; queries reflect the database again only after refresh runs.
     */
    public static void clear() {
        loaded = false;
        downloads.clear();
        installedVersions.clear();
        downloadedPaths.clear();
    }

    /**
     * On an unknown id this setter does nothing, and so do the size and package-name setters
     * below.
     */
    public static void setStatus(long taskId, int status) {
        if (downloads.containsKey(taskId)) {
            downloads.get(taskId).setStatus(status);
        }
    }

    /**
     * Returns the current status, or 0 for an unknown id, and leaves 4 in its place, so a second
     * call on the same id returns 4.
     */
    public static int consumeStatus(long taskId) {
        int status = 0;
        if (downloads.containsKey(taskId)) {
            DownloadProgress downloadProgress = downloads.get(taskId);
            status = downloadProgress.getStatus();
            downloadProgress.setStatus(4);
        }
        return status;
    }

    public static void setDownloadedSize(long taskId, long downloadedSize) {
        if (downloads.containsKey(taskId)) {
            downloads.get(taskId).setDownloadedSize(downloadedSize);
        }
    }

    public static void setTotalSize(long taskId, long totalSize) {
        if (downloads.containsKey(taskId)) {
            downloads.get(taskId).setTotalSize(totalSize);
        }
    }

    /**
     * Changes a field that equals uses, so later lookups by key see the new name, while the map
     * key stays the task id.
     */
    public static void setPackageName(long taskId, String packageName) {
        if (downloads.containsKey(taskId)) {
            downloads.get(taskId).setPackageName(packageName);
        }
    }

    /**
     * -1 marks an unknown id.
     */
    public static int getStatus(long taskId) {
        if (downloads.containsKey(taskId)) {
            return downloads.get(taskId).getStatus();
        }
        return -1;
    }

}
