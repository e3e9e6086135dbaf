/*
 * Creates a download row through the content provider. It picks a storage root, derives the temp
 * file path from the URL and resource ids, and inserts only when no row already has the same URL
 * or path. A new row is read back through DownloadDao, given status 5, handed to
 * DownloadStateManager and reported as a stats event. When a matching row already exists, that row
 * may instead be made visible and the method yields null.
 */
package com.evledex.mgmt.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.dao.DownloadDao;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.db.sqlite.ContentHelper;
import com.evledex.db.sqlite.CursorReader;
import com.evledex.libcore.storage.StoragePaths;
import com.evledex.mgmt.apk.DownloadStateManager;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.util.AppSettings;
import com.evledex.util.PinyinInitials;
import com.evledex.util.StatsReporter;
import com.evledex.util.StorageUtil;

import java.io.File;
import java.util.List;

/**
 * 创建插入下载记录
 */
public final class DownloadRecordInserter {
    private Context context;

    public DownloadRecordInserter(Context c) {
        context = c;
    }

    /**
     * 添加下载记录
     *
     * @param url             下载连接
     * @param sslUrl          下载连接(https)
     * @param downloadType    下载类型
     * @param resourceTypeId  资源类型id
     * @param resourceId      资源id
     * @param packageId       资源package_id
     * @param name            应用名称
     * @param iconUrl         应用图标路径
     * @param appPackageName  APK包名
     * @param versionName     版本名
     * @param versionCode     版本号
     * @param upgradeApkName  要比较升级的APK包名
     * @param visible         是否可见
     * @param contentType     文件的MIME类型
     * @param length          文件大小
     * @param backupUrl       备用下载连接
     * @param sslBackupUrl    备用下载连接(https)
     * @return 创建的下载实体，记录已存在或插入失败时为null
     */
    public final DownloadInfo insertRecord(String url, String sslUrl, DownloadType downloadType, Long resourceTypeId,
            Long resourceId, Long packageId, String name, String iconUrl,
            String appPackageName, String versionName, int versionCode,
            String upgradeApkName, boolean visible, String contentType,
            long length, String backupUrl, String sslBackupUrl) {
        List<String> paths = StoragePaths.getStoragePaths(context);
        String sdPath;
        // The second storage path is used only when the external-save setting is on and more than
        // one path exists; otherwise the first is used.
        if (AppSettings.isApkSaveExternal() && paths != null && paths.size() > 1) {
            sdPath = paths.get(1);
        } else {
            sdPath = paths.get(0);
        }
        // A null file skips both the lookup and the insert, so null is returned.
        File file = StorageUtil.getTempFile(StorageUtil.getDownloadDirFor(context, sdPath).getAbsolutePath(), url, resourceTypeId, resourceId, packageId, contentType);
        DownloadInfo result = null;
        if (file != null) {
            boolean existed = false;
            String filePath = file.getAbsolutePath();
            ContentResolver resolver = context.getContentResolver();
            // Matches on either column, so a different URL that resolves to the same file path
            // also counts as existing.
            Cursor cursor = ContentHelper.query(context, resolver, DownloadInfoTable.CONTENT_URI, new String[]{"_id", "VISIBLE"}, "URL = ? or PATH =?", new String[]{url, filePath}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    existed = true;
                    // Only the first matching row is examined, and only when the caller asks for
                    // visible. It can be switched to visible here but is never hidden.
                    if (visible) {
                        cursor.moveToFirst();
                        long id = CursorReader.getLong(cursor, "_id", -1L);
                        boolean vi = CursorReader.getInt(cursor, "VISIBLE", 1) == 1;
                        if (!vi) {
                            DownloadDao.makeVisible(context, id);
                        }
                    }
                }
                // Closed on every path once the count has been read.
                cursor.close();
            }
            if (!existed) {
                // A file already at the path with no matching row is deleted before the row is
                // created.
                if (file.exists()) {
                    StorageUtil.deleteFileOrDir(file);
                }
                ContentValues values = new ContentValues();
                values.put("URL", url);
                values.put("SSL_URL", sslUrl);
                values.put("PATH", filePath);
                values.put("RESOURCE_TYPE_ID", resourceTypeId);
                values.put("RESOURCE_ID", resourceId);
                values.put("PACKAGE_ID", packageId);
                values.put("CHANNEL_ID", 0);
                values.put("NAME", name);
                values.put("ICON_URL", iconUrl);
                values.put("PACKAGE_NAME", appPackageName);
                values.put("VERSION_CODE", versionCode);
                values.put("VERSION_NAME", versionName);
                values.put("CREATED_DATE", System.currentTimeMillis());
                values.put("DOWNLOAD_TYPE", downloadType.getCode());
                // Empty names get "#" as their sort initial; other names use
                // PinyinInitials.firstLetter.
                values.put("FIRST_SPELL", TextUtils.isEmpty(name) ? "#" : PinyinInitials.firstLetter(name));
                values.put("STATUS", 5);
                values.put("VISIBLE", (visible ? 1 : 0));
                values.put("SD_PATH", sdPath);
                // RESOURCE_COUNT is written only when there is an icon URL and all three ids are
                // nonzero.
                if (!TextUtils.isEmpty(iconUrl) && resourceTypeId != 0 && resourceId != 0 && packageId != 0) {
                    values.put("RESOURCE_COUNT", 1);
                }
                if (!TextUtils.isEmpty(upgradeApkName)) {
                    values.put("UPGRADE_PACKAGE_NAME", upgradeApkName);
                }
                values.put("MIME_TYPE", contentType);
                // TOTAL_BYTES is written only for resource type ids 1, 2 and 5; for other types
                // the length argument is dropped.
                if (resourceTypeId != null && (resourceTypeId == 1L || resourceTypeId == 5L || resourceTypeId == 2L)) {
                    values.put("TOTAL_BYTES", length);
                }
                if (!TextUtils.isEmpty(backupUrl)) {
                    values.put("URL_BACKUP", backupUrl);
                }
                if (!TextUtils.isEmpty(sslBackupUrl)) {
                    values.put("SSL_URL_BACKUP", sslBackupUrl);
                }
                Uri uri = resolver.insert(DownloadInfoTable.CONTENT_URI, values);
                if (uri != null) {
                    // Both the new row's URI and the table URI are notified, so observers of
                    // either one see the insert.
                    resolver.notifyChange(uri, null);
                    resolver.notifyChange(DownloadInfoTable.CONTENT_URI, null);
                    long id = ContentUris.parseId(uri);
                    // The row is reloaded by the id parsed from the returned URI, so the result
                    // carries the columns as stored.
                    result = DownloadDao.queryById(context, id);
                }
            }
        }
        if (result != null) {
            // The returned object's status is set to 5, matching the STATUS just inserted, before
            // it is registered.
            result.status = 5;
            // 加入下载状态控制器
            DownloadStateManager.addDownload(context, result);
            StatsReporter.reportEvent100104(resourceId);
        }
        return result;
    }

}
