/*
 * Deletes downloaded APK files on a background thread and reports the count afterwards. For each
 * path it cancels the related notification and deletes the file only if ApkUsageTracker holds no
 * count for it. Only the files actually deleted are removed from the APK file and download tables,
 * while DownloadStateManager gets every path passed in.
 */
package com.evledex.mgmt.apk;

import android.content.Context;

import com.evledex.R;
import com.evledex.dao.ApkFileDao;
import com.evledex.dao.DownloadDao;
import com.evledex.libcore.BaseAsyncTask;
import com.evledex.mgmt.domain.AppPackage;
import com.evledex.util.DialogHelper;
import com.evledex.util.NotificationHelper;
import com.evledex.util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DeleteApksTask extends BaseAsyncTask {

    Context context;
    private boolean showResultToast = false;

    @Override
    protected final Object doInBackground(Object[] args) {
        // The arguments must be a String[] at runtime, or this cast throws.
        String[] paths = (String[]) args;
        ArrayList<String> deletedPaths = new ArrayList<>();

        for (String path : paths) {
            // Null entries are skipped here but still count toward the returned total.
            if (path != null) {
                String name = findNameByPath(path);
                // The notification id is the hash code of the name found for the path.
                NotificationHelper.getInstance().cancelById(name.hashCode());

                // Files still held through ApkUsageTracker.acquire are left in place and kept in
                // the database tables.
                if (ApkUsageTracker.deleteIfUnused(new File(path))) {
                    deletedPaths.add(path);
                }
            }
        }

        if (!deletedPaths.isEmpty()) {
            ApkFileDao.deleteByPaths(context, deletedPaths);
            DownloadDao.deleteTasksByPaths(context, deletedPaths);
        }
        // Called with the full array, including paths that were not deleted and null entries.
        DownloadStateManager.removeDownloaded(context, paths);

        // The count is the number of paths requested, not the number deleted.
        return paths.length;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer count = (Integer) result;
        super.onPostExecute(count);
        DialogHelper.dismissWaitDialog();
        // The toast shows the count from doInBackground and appears only when showResultToast is
        // set.
        if (showResultToast) {
            ToastHelper.getInstance(context).showToast(
                    String.format(context.getString(R.string.deleteapks_successed_toast), count));
        }
    }

    private boolean showProgressDialog = false;

    public DeleteApksTask(Context context) {
        this.context = context;
        showProgressDialog = false;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The wait dialog is shown only when showProgressDialog is set, and onPostExecute
        // dismisses it.
        if (showProgressDialog) {
            DialogHelper.showWaitDialog();
        }
    }

    /**
     * Returns the local path of the first installed app whose package name equals the given
     * string, or "" when there is no match or no list.
     */
    private static String findNameByPath(String path) {
        List<AppPackage> apps = ApkUsageTracker.getInstalledApps();
        if (apps != null) {
            for (AppPackage app : apps) {
                if (path.equals(app.getPackageName())) {
                    return app.getLocalPath();
                }
            }
        }
        return "";
    }
}
