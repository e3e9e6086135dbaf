/*
 * Reads and writes download task rows through the content resolver at
 * DownloadInfoTable.CONTENT_URI, with ContentHelper doing the queries, updates, deletes and
 * batches. Each query turns cursor rows into DownloadInfo objects with fromCursor and closes the
 * cursor itself. The status writers (pauseTasks, cancelTasks, updateStatus, setErrorStatus,
 * updateStatusAndRetry) follow one order: update the row, record or consume the status in
 * DownloadStateManager, notify the per-task URI from DatabaseProvider, then post a
 * DownloadStatusEvent on the default EventBus. All members are static, so the only shared state
 * they touch is DownloadStateManager and the bus.
 */
package com.evledex.dao;

import de.greenrobot.event.EventBus;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.data.api.to.ResourceId;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.db.sqlite.ContentHelper;
import com.evledex.db.sqlite.CursorReader;
import com.evledex.d.model.DownloadStatusEvent;
import com.evledex.libcore.storage.StoragePaths;
import com.evledex.mgmt.apk.DownloadStateManager;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.download.DownloadType;
import com.evledex.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds no fields. The only lock is the class monitor taken by queryByPackageName, so every other
 * method can run at the same time as it.
 */
public final class DownloadDao {

    /**
     * Collects the PATH of every row for pkgName whose VERSION_CODE is at or below versionCode, so
     * the current version and older ones are both included. For example, versionCode 12 matches
     * rows with 10 and 12 but not 13. When nothing matches or no cursor comes back, the result is
     * an empty list rather than null.
     */
    public static List<String> queryPathsByPackage(Context context, String pkgName, int versionCode) {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = "PACKAGE_NAME=?" +
                    " and VERSION_CODE<=? " +
                    "";
            // Values are bound as strings, in the same order as the placeholders in the selection.
            String[] args = new String[] { pkgName, String.valueOf(versionCode) };
            ContentResolver resolver = context.getContentResolver();
            cursor = ContentHelper.query(context, resolver, DownloadInfoTable.CONTENT_URI, null, sql, args, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DownloadInfo info = fromCursor(context, cursor);
                    // Only the path is kept; the rest of the DownloadInfo built by fromCursor is
                    // dropped.
                    paths.add(info.path);
                }
            }
        } finally {
            // Runs in finally, so the cursor is closed even if fromCursor throws partway through
            // the rows.
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    /**
     * Returns rows for exactly this package and versionCode whose STATUS is 80. The "_id desc"
     * order puts the highest _id at index 0. The result is an empty list when there is no match or
     * no cursor.
     */
    public static List<DownloadInfo> queryCompletedByPackage(Context context, String pkg, int versionCode) {
        String sql = "PACKAGE_NAME=?"
                + " and VERSION_CODE=? "
                + " and STATUS=80";
        String[] args = new String[] { pkg, String.valueOf(versionCode) };
        // The query runs outside the try, so if it throws there is no cursor to close.
        Cursor cursor = ContentHelper.query(context, context.getContentResolver(), DownloadInfoTable.CONTENT_URI, null, sql, args, "_id desc");
        List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    DownloadInfo info = fromCursor(context, cursor);
                    infos.add(info);
                }
            } finally {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * Unlike the two methods above, this returns null rather than an empty list when the query
     * gives no cursor, so callers must check for null.
     */
    public static final List<DownloadInfo> queryByDownloadType(Context context, DownloadType type) {
        ContentResolver resolver = context.getContentResolver();
        final String sql = "DOWNLOAD_TYPE=?";
        final Cursor cursor = ContentHelper.query(context, resolver, DownloadInfoTable.CONTENT_URI, null, sql,
                new String[] { String.valueOf(type.getCode()) }, null);
        List<DownloadInfo> infos = null;
        if (cursor != null) {
            infos = new ArrayList<DownloadInfo>();
            while (cursor.moveToNext()) {
                final DownloadInfo info = fromCursor(context, cursor);
                infos.add(info);
            }
            cursor.close();
        }
        return infos;
    }

    /**
     * Reads every row with no selection and no sort order, so rows come back in whatever order the
     * provider returns. The result is null when there is no cursor and an empty list when the
     * table is empty.
     */
    public static final List<DownloadInfo> queryAll(Context context) {
        ContentResolver resolver = context.getContentResolver();
        final Cursor cursor = ContentHelper.query(context, resolver, DownloadInfoTable.CONTENT_URI, null, null, null, null);
        List<DownloadInfo> infos = null;
        if (cursor != null) {
            infos = new ArrayList<DownloadInfo>();
            while (cursor.moveToNext()) {
                infos.add(fromCursor(context, cursor));
            }
            cursor.close();
        }
        return infos;
    }

    /**
     * Builds one OR-joined selection with one placeholder per id. For ids [7, 9, 12] the selection
     * is "_id=? or _id=? or _id=?" with args {"7","9","12"}. A null or empty list returns null
     * without querying, and so does a missing cursor.
     */
    public static final List<DownloadInfo> queryByIds(Context context, List<Long> ids) {
        if (ids != null && !ids.isEmpty()) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = DownloadInfoTable.CONTENT_URI;
            StringBuffer sql = new StringBuffer();
            final int size = ids.size();
            String[] args = new String[size];
            for (int i = 0; i < size; i++) {
                sql.append("_id=?");
                // The separator is skipped after the last index, size - 1, so the selection never
                // ends in a dangling " or ".
                if (i != size - 1) {
                    sql.append(" or ");
                }
                // String.valueOf on a null Long yields the text "null", so a null element is bound
                // as that string.
                args[i] = String.valueOf(ids.get(i));
            }
            final Cursor cursor = ContentHelper.query(context, resolver, uri, null, sql.toString(), args, null);
            List<DownloadInfo> infos = null;
            if (cursor != null) {
                try {
                    infos = new ArrayList<DownloadInfo>();
                    while (cursor.moveToNext()) {
                        infos.add(fromCursor(context, cursor));
                    }
                } catch (Exception e) {
                    // The exception is printed and swallowed, so a failure midway returns the rows
                    // read so far instead of throwing.
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
            return infos;
        } else {
            return null;
        }
    }

    /**
     * 按任务id查询任务
     *
     * @param context
     * @param id
     * @return 任务
     */
    public static DownloadInfo queryById(Context context, long id) {
        // Returns the row with this _id, or null. Only the first row is read if there are several.
        // A failure while reading is printed and leaves the result null.
        final Cursor cursor = ContentHelper.query(context, context.getContentResolver(), DownloadInfoTable.CONTENT_URI, null, "_id=?",
                new String[] { String.valueOf(id) }, null);
        DownloadInfo info = null;
        if (cursor != null) {
            try {
                // Checking the count first means moveToFirst is only called when a row exists, so
                // its return value can be ignored.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    info = fromCursor(context, cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * 按url或本地路径查询任务
     *
     * @param context
     * @param url
     * @param path
     * @return 任务
     */
    public static DownloadInfo queryByUrlOrPath(Context context, String url, String path) {
        // Matches a row whose URL equals url or whose PATH equals path. If several rows match, for
        // example one by URL and another by PATH, only the first row the cursor returns is mapped.
        // With no order clause, which row that is depends on the provider.
        String where = "URL =?" + " or " + "PATH=?";
        String[] args = new String[] { url, path };
        final Cursor cursor = ContentHelper.query(context, context.getContentResolver(), DownloadInfoTable.CONTENT_URI, null, where, args,
                null);
        DownloadInfo info = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    info = fromCursor(context, cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * 按url查询
     *
     * @param context
     * @param url
     * @return 任务
     */
    public static DownloadInfo queryByUrl(Context context, String url) {
        // Same single-row pattern as queryByUrlOrPath, keyed only on URL. Note that fromCursor
        // reads the URL column into subDir.
        String where = "URL =? ";
        String[] args = new String[] { url };
        final Cursor cursor = ContentHelper.query(context, context.getContentResolver(), DownloadInfoTable.CONTENT_URI, null, where, args,
                null);
        DownloadInfo info = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    info = fromCursor(context, cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * 根据PackageName查询任务
     *
     * @param context
     * @param pkg
     * @return 任务
     */
    public static synchronized DownloadInfo queryByPackageName(Context context, String pkg) {
        // Returns the first row for the package whatever its version, with no ordering. This is
        // the only synchronized method, so it is serialized only against other calls to itself,
        // not against the other queries or the writers.
        String where = "PACKAGE_NAME=?";
        String[] args = new String[] { pkg };
        final Cursor cursor = ContentHelper.query(context, context.getContentResolver(), DownloadInfoTable.CONTENT_URI, null, where, args,
                null);
        DownloadInfo info = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    info = fromCursor(context, cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * 暂停任务
     *
     * @param context
     * @param ids
     * @return 更新的记录条数
     */
    public static int pauseTasks(Context context, List<Long> ids) {
        // A null or empty list returns 0 without touching the database, DownloadStateManager or
        // the bus.
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        ContentValues values = new ContentValues();
        // Writes STATUS 4 one row at a time. The return value sums the affected-row counts, so an
        // id with no row adds 0.
        values.put("STATUS", 4);
        int i = 0;
        for (Long id : ids) {
            // Null ids are skipped entirely: they get no update, no notification and no event.
            if (id != null) {
                i += ContentHelper.update(context, context.getContentResolver(), DownloadInfoTable.CONTENT_URI,
                        values, "_id=?", new String[] { String.valueOf(id) });
                // Takes the previous status DownloadStateManager holds for this id. It runs after
                // the row update, and the new value 4 is not passed to DownloadStateManager here.
                int pre = DownloadStateManager.consumeStatus(id);
                // The per-task URI is notified for every non-null id, even when the event below is
                // not posted.
                context.getContentResolver().notifyChange(DatabaseProvider.getDownloadInfoUri(id), null);
                // 之前处于状态2时不发送暂停事件
                if (pre != 2) {
                    postStatusEvent(4, id);
                }
            }
        }
        return i;
    }

    /**
     * 取消任务
     *
     * @param context
     * @param ids
     * @return 更新的记录条数
     */
    public static int cancelTasks(Context context, List<Long> ids) {
        // Same per-id loop as pauseTasks, but it writes STATUS 3, stores 3 through setStatus, and
        // posts the event for every non-null id without any condition.
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("STATUS", 3);
        int i = 0;
        for (Long id : ids) {
            if (id != null) {
                i += ContentHelper.update(context,
                            context.getContentResolver(),
                            DownloadInfoTable.CONTENT_URI,
                            values,
                            "_id=?",
                            new String[] { String.valueOf(id) });
                // The row is updated before the in-memory state, the notification and the event.
                // Listeners reacting to the event therefore already see the new row.
                DownloadStateManager.setStatus(id, 3);
                context.getContentResolver().notifyChange(DatabaseProvider.getDownloadInfoUri(id), null);
                postStatusEvent(3, id);
            }
        }
        return i;
    }

    /**
     * 失败任务，写入失败状态并不影响文件
     *
     * @param context
     * @param id
     * @return 更新的记录条数
     */
    public static int failTask(Context context, long id) {
        // Delegates to updateStatus with STATUS 5 and an empty message, so any earlier ERROR_MSG
        // is overwritten with an empty string. Unlike setErrorStatus, it leaves LAST_MODIFICATION
        // unchanged.
        return updateStatus(context, id, 5, "");
    }

    /**
     * 删除任务
     *
     * @param context
     * @param id
     * @return 删除的任务条数
     */
    public static int deleteTask(Context context, long id) {
        // Deletes the row and notifies its per-task URI even if nothing was deleted. It does not
        // update DownloadStateManager or post an event.
        int i = ContentHelper.delete(context,
                    context.getContentResolver(),
                    DownloadInfoTable.CONTENT_URI,
                    "_id=?",
                    new String[] { String.valueOf(id) });
        context.getContentResolver().notifyChange(DatabaseProvider.getDownloadInfoUri(id), null);
        return i;
    }

    /**
     * 批量删除任务
     *
     * @param context
     * @param ids
     * @return 删除的任务条数
     */
    public static int deleteTasks(Context context, Collection<Long> ids) {
        if (ids != null && !ids.isEmpty()) {
            // Builds one delete operation per id and sends them all in a single applyBatch call
            // instead of issuing separate deletes.
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            final Uri uri = DownloadInfoTable.CONTENT_URI;
            for (Long id : ids) {
                ContentProviderOperation operation = ContentProviderOperation.newDelete(uri)
                        .withSelection("_id=?", new String[] { String.valueOf(id) })
                        .build();
                operations.add(operation);
            }
            int i = ContentHelper.applyBatch(context.getContentResolver(), uri, operations);
            // Only the table-wide URI is notified, and only when the count returned by
            // ContentHelper is positive.
            if (i > 0) {
                context.getContentResolver().notifyChange(DownloadInfoTable.CONTENT_URI, null);
            }
            return i;
        } else {
            return 0;
        }
    }

    /**
     * 按本地路径批量删除
     *
     * @param context
     * @param path
     * @return 删除的任务条数
     */
    public static int deleteTaskByPath(Context context, String path) {
        // Removes every row with this PATH, not just one, and notifies the table URI even when
        // nothing was removed.
        int i = ContentHelper.delete(context, context.getContentResolver(), DownloadInfoTable.CONTENT_URI, "PATH=?", new String[] { path });
        context.getContentResolver().notifyChange(DownloadInfoTable.CONTENT_URI, null);
        return i;
    }

    /**
     * 按本地路径列表批量删除
     *
     * @param context
     * @param ps
     * @return 删除的任务条数
     */
    public static int deleteTasksByPaths(Context context, List<String> ps) {
        // ps must be non-null. An empty list returns 0 without sending a batch.
        if (ps.isEmpty()) {
            return 0;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        final Uri uri = DownloadInfoTable.CONTENT_URI;
        for (String path : ps) {
            ContentProviderOperation operation = ContentProviderOperation.newDelete(uri)
                    .withSelection("PATH=?", new String[]{ path })
                    .build();
            operations.add(operation);
        }
        // Same single-batch approach as deleteTasks, with notification only when the returned
        // count is positive.
        int i = ContentHelper.applyBatch(context.getContentResolver(), uri, operations);
        if (i > 0) {
            context.getContentResolver().notifyChange(DownloadInfoTable.CONTENT_URI, null);
        }
        return i;
    }

    /**
     * 更新任务状态
     *
     * @param context
     * @param id
     * @param newStatus
     * @param msg
     * @return 更新的记录条数
     */
    public static int updateStatus(Context context, long id, int newStatus, String msg) {
        // Always writes both STATUS and ERROR_MSG, so passing an empty msg clears any stored
        // message. The in-memory state, the notification and the event all happen whether or not a
        // row matched.
        final ContentValues values = new ContentValues();
        values.put("STATUS", newStatus);
        values.put("ERROR_MSG", msg);
        int i = ContentHelper.update(context,
                context.getContentResolver(),
                DownloadInfoTable.CONTENT_URI,
                values,
                "_id=?",
                new String[] { String.valueOf(id) });
        DownloadStateManager.setStatus(id, newStatus);
        context.getContentResolver().notifyChange(DatabaseProvider.getDownloadInfoUri(id), null);
        postStatusEvent(newStatus, id);
        return i;
    }

    /**
     * 设置任务异常终止，统一设置异常错误信息并发送状态通知
     * @param context
     * @param id
     * @param msg
     * @return 更新的记录条数
     */
    public static int setErrorStatus(Context context, long id, String msg) {
        // Like updateStatus with status 5, but it also sets LAST_MODIFICATION to 0, which
        // fromCursor later reads back into baseTime.
        ContentValues values = new ContentValues();
        values.put("STATUS", 5);
        values.put("ERROR_MSG", msg);
        values.put("LAST_MODIFICATION", 0L);
        int i = ContentHelper.update(context,
                context.getContentResolver(),
                DownloadInfoTable.CONTENT_URI,
                values,
                "_id=?",
                new String[] { String.valueOf(id) });
        DownloadStateManager.setStatus(id, 5);
        context.getContentResolver().notifyChange(DatabaseProvider.getDownloadInfoUri(id), null);
        postStatusEvent(5, id);
        return i;
    }

    /**
     * 显示任务
     *
     * @param context
     * @param id
     * @return 更新的记录条数
     */
    public static int makeVisible(Context context, long id) {
        // Sets VISIBLE to 1, which fromCursor reads back as autoResume true. This only notifies
        // the per-task URI: there is no DownloadStateManager change and no event.
        final ContentValues values = new ContentValues();
        values.put("VISIBLE", 1);
        int i = ContentHelper.update(context,
                context.getContentResolver(),
                DownloadInfoTable.CONTENT_URI,
                values,
                "_id=?",
                new String[] { String.valueOf(id) });
        context.getContentResolver().notifyChange(DatabaseProvider.getDownloadInfoUri(id), null);
        return i;
    }

    /**
     * 查询隐藏但未完成的任务
     *
     * @param context
     * @return 任务列表
     */
    public static List<DownloadInfo> queryHiddenUnfinished(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Matches rows with VISIBLE 0 and STATUS other than 80. Under SQL comparison rules, a row
        // whose VISIBLE or STATUS is NULL matches neither condition and is left out.
        String sql = "VISIBLE=0"
                + " and STATUS!=80";
        // The selection has no placeholders, so args is null.
        String[] args = null;
        final Cursor cursor = ContentHelper.query(context, resolver, DownloadInfoTable.CONTENT_URI, null, sql, args, null);
        List<DownloadInfo> infos = null;
        if (cursor != null) {
            infos = new ArrayList<DownloadInfo>();
            while (cursor.moveToNext()) {
                final DownloadInfo info = fromCursor(context, cursor);
                infos.add(info);
            }
            cursor.close();
        }
        return infos;
    }

    /**
     * 查询版本号比传入versionCode小，且未显示给用户的apk的列表
     *
     * @param context
     * @param pkg
     * @param versionCode
     * @return 任务列表
     */
    public static List<DownloadInfo> queryOlderHidden(Context context, String pkg, int versionCode) {
        ContentResolver resolver = context.getContentResolver();
        // The version test is strict, unlike the at-or-below test in queryPathsByPackage. For
        // example, versionCode 12 matches 11 but not 12.
        String sql = "PACKAGE_NAME=?"
                + " and VERSION_CODE <?"
                + " and VISIBLE=0";
        String[] args = new String[] { pkg, String.valueOf(versionCode) };
        final Cursor cursor = ContentHelper.query(context, resolver, DownloadInfoTable.CONTENT_URI, null, sql, args, null);
        List<DownloadInfo> infos = null;
        if (cursor != null) {
            infos = new ArrayList<DownloadInfo>();
            while (cursor.moveToNext()) {
                final DownloadInfo info = fromCursor(context, cursor);
                infos.add(info);
            }
            cursor.close();
        }
        return infos;
    }

    /**
     * 更新任务下载的数据量
     *
     * @param context
     * @param info
     * @return 更新的记录条数
     */
    public static int updateCurrentBytes(Context context, DownloadInfo info) {
        // Writes info.getLength() into CURRENT_BYTES, the same column fromCursor reads back
        // through setLength. A null info returns -1, which callers can tell apart from 0 rows
        // updated.
        if (info != null) {
            ContentValues values = new ContentValues();
            values.put("CURRENT_BYTES", info.getLength());
            int i = ContentHelper.update(context,
                    context.getContentResolver(),
                    DownloadInfoTable.CONTENT_URI,
                    values,
                    "_id=?",
                    new String[] { String.valueOf(info.taskId) });
            // Only the downloaded size is stored in DownloadStateManager, while the event below
            // carries status 2 even though STATUS itself is not written.
            DownloadStateManager.setDownloadedSize(info.taskId, info.getLength());
            context.getContentResolver().notifyChange(DatabaseProvider.getDownloadInfoUri(info.taskId), null);
            postStatusEvent(2, info.taskId);
            return i;
        }
        return -1;
    }

    /**
     * 更新任务下载进度
     *
     * @param context
     * @param info
     * @param position
     * @return 更新的记录条数
     */
    public static int updateProgress(Context context, DownloadInfo info, long position) {
        // Does the same as updateCurrentBytes, and also clears ERROR_MSG and stores position in
        // TOTAL_TIME, which fromCursor restores through setPosition.
        if (info != null) {
            ContentValues values = new ContentValues();
            values.put("CURRENT_BYTES", info.getLength());
            values.put("ERROR_MSG", "");
            values.put("TOTAL_TIME", position);
            int i = ContentHelper.update(context,
                    context.getContentResolver(),
                    DownloadInfoTable.CONTENT_URI,
                    values,
                    "_id=?",
                    new String[] { String.valueOf(info.taskId) });
            DownloadStateManager.setDownloadedSize(info.taskId, info.getLength());
            context.getContentResolver().notifyChange(DatabaseProvider.getDownloadInfoUri(info.taskId), null);
            postStatusEvent(2, info.taskId);
            return i;
        }
        return -1;
    }

    /**
     * 未隐藏的apk任务数
     *
     * @return 未隐藏的apk任务数
     */
    public static int countVisibleApks(Context context) {
        final int dl_type_apk = DownloadType.APK.getCode();
        // Counts rows with the APK type code and VISIBLE 1 by taking getCount of the full cursor
        // rather than running a COUNT query. The result is 0 when no cursor comes back.
        Cursor cursor = ContentHelper.query(context, context.getContentResolver(), DownloadInfoTable.CONTENT_URI, null,
                "DOWNLOAD_TYPE=?" + " and VISIBLE=1", new String[]{String.valueOf(dl_type_apk)}, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * 更新任务状态及重试次数
     *
     * @param context
     * @param status
     * @param info
     * @param msg
     * @param remarks
     * @return 更新的记录条数
     */
    public static int updateStatusAndRetry(Context context, int status, DownloadInfo info, String msg, String remarks) {
        // info must be non-null, since its fields are read without a check.
        String selection = "_id = ? ";
        String[] selectionArgs = new String[] { String.valueOf(info.taskId) };
        ContentValues values = new ContentValues();
        values.put("STATUS", status);
        values.put("USE_HTTPS_URL_TAG", info.useHttpsUrlTag);
        // LAST_MODIFICATION is set to the current wall-clock time in milliseconds, while
        // setErrorStatus sets it to 0.
        values.put("LAST_MODIFICATION", System.currentTimeMillis());
        // MAX_RETRY_COUNT is written only when positive, so 0 or a negative value keeps the stored
        // count.
        if (info.maxRetryCount > 0) {
            values.put("MAX_RETRY_COUNT", info.maxRetryCount);
        }
        // With countRetry false, RETRY_COUNT resets to 0. With it true, the column gets the
        // in-memory retryCount plus one, for example 2 becomes 3. info.retryCount is not changed,
        // so two calls with the same info both store 3.
        if (!info.countRetry) {
            values.put("RETRY_COUNT", 0);
        } else {
            values.put("RETRY_COUNT", info.retryCount + 1);
        }
        // Null or empty msg and remarks leave their columns untouched, unlike updateStatus, which
        // always writes ERROR_MSG.
        if (!TextUtils.isEmpty(msg)) {
            values.put("ERROR_MSG", msg);
        }
        if (!TextUtils.isEmpty(remarks)) {
            values.put("REMARK", remarks);
        }
        int i = ContentHelper.update(context, context.getContentResolver(), DownloadInfoTable.CONTENT_URI, values, selection, selectionArgs);
        DownloadStateManager.setStatus(info.taskId, status);
        context.getContentResolver().notifyChange(DatabaseProvider.getDownloadInfoUri(info.taskId), null);
        postStatusEvent(status, info.taskId);
        return i;
    }

    /**
     * Maps the cursor's current row into a new DownloadInfo. The cursor must already sit on a row,
     * and the caller keeps and closes it. Many columns feed fields with different names, such as
     * URL into subDir and VERSION_CODE into errorCode, so writers must use the columns as paired
     * here.
     */
    private static DownloadInfo fromCursor(Context context, Cursor cursor) {
        DownloadInfo info = new DownloadInfo(context);
        info.taskId = CursorReader.getLong(cursor, "_id", 0L);
        info.subDir = CursorReader.getString(cursor, "URL", null);
        info.name = CursorReader.getString(cursor, "NAME", null);
        // A missing DOWNLOAD_TYPE falls back to the APK code before fromCode converts it.
        info.downloadType = DownloadType.fromCode(CursorReader.getInt(cursor, "DOWNLOAD_TYPE", DownloadType.APK.getCode()));
        info.title = CursorReader.getString(cursor, "UPGRADE_PACKAGE_NAME", null);
        info.pkgName = CursorReader.getString(cursor, "PACKAGE_NAME", null);
        info.path = CursorReader.getString(cursor, "PATH", null);
        info.status = CursorReader.getInt(cursor, "STATUS", 0);
        info.setPosition(CursorReader.getLong(cursor, "TOTAL_TIME", 0L));
        long resourceTypeId = CursorReader.getLong(cursor, "RESOURCE_TYPE_ID", 0L);
        long resourceId = CursorReader.getLong(cursor, "RESOURCE_ID", 0L);
        long packageId = CursorReader.getLong(cursor, "PACKAGE_ID", 0L);
        info.resourceId = new ResourceId(resourceTypeId, resourceId, packageId);
        info.timeoutMillis = CursorReader.getLong(cursor, "CHANNEL_ID", 0L);
        info.baseTime = CursorReader.getLong(cursor, "LAST_MODIFICATION", 0L);
        info.createTime = CursorReader.getLong(cursor, "CREATED_DATE", 0L);
        info.category = CursorReader.getString(cursor, "FIRST_SPELL", "#");
        info.remark = CursorReader.getString(cursor, "ICON_URL", null);
        info.extra = CursorReader.getString(cursor, "VERSION_NAME", null);
        info.errorCode = CursorReader.getInt(cursor, "VERSION_CODE", 0);
        info.setOffset(CursorReader.getLong(cursor, "TOTAL_BYTES", 0L));
        info.setLength(CursorReader.getLong(cursor, "CURRENT_BYTES", 0L));
        info.maxRetryCount = CursorReader.getInt(cursor, "MAX_RETRY_COUNT", 0);
        info.retryCount = CursorReader.getInt(cursor, "RETRY_COUNT", 0);
        info.etag = CursorReader.getString(cursor, "ETAG", null);
        info.errorCount = CursorReader.getInt(cursor, "RESOURCE_COUNT", 0);
        info.description = CursorReader.getString(cursor, "ERROR_MSG", null);
        // autoResume is true only when VISIBLE reads as 1. makeVisible writes 1, and the fallback
        // is 1.
        info.autoResume = CursorReader.getInt(cursor, "VISIBLE", 1) == 1;
        String path = CursorReader.getString(cursor, "SD_PATH", null);
        // A null or empty SD_PATH falls back to the absolute path of the storage download
        // directory.
        if (TextUtils.isEmpty(path)) {
            info.fileName = StoragePaths.getDownloadDir(context).getAbsolutePath();
        } else {
            info.fileName = path;
        }
        final byte[] bytes = CursorReader.getBlob(cursor, "REAL_URL");
        if (bytes != null) {
            // The REAL_URL blob is decoded with the platform default charset. A null blob leaves
            // checksum as the DownloadInfo constructor set it.
            info.checksum = new String(bytes);
        }
        info.realUrlParseTime = CursorReader.getLong(cursor, "REAL_URL_PARSE_TIME", 0L);
        info.suffix = CursorReader.getString(cursor, "MIME_TYPE", null);
        info.sslUrl = CursorReader.getString(cursor, "SSL_URL", null);
        info.backupUrl = CursorReader.getString(cursor, "URL_BACKUP", null);
        info.sslBackupUrl = CursorReader.getString(cursor, "SSL_URL_BACKUP", null);
        info.urlSwitchCount = CursorReader.getInt(cursor, "URL_SWITCH_COUNT", 0);
        info.sslUrlSwitchCount = CursorReader.getInt(cursor, "SSL_URL_SWITCH_COUNT", 0);
        info.useHttpsUrlTag = CursorReader.getInt(cursor, "USE_HTTPS_URL_TAG", 0);
        return info;
    }

    private static void postStatusEvent(int status, long id) {
        // Every status event in this class goes through here, with the id first and the status
        // second in the event's constructor.
        EventBus.getDefault().post(new DownloadStatusEvent(id, status));
    }

}
