/*
 * Decides how the app shuts down: showDownloadPromptOrExit counts visible APK downloads that are
 * still pending and, on a mobile connection, asks the user before exiting, while exitApp does the
 * actual teardown. In the prompt branch, the dialog's dismiss listener is what calls exitApp, so
 * both answers end the process; the "not" answer also rewrites download statuses first. exitApp
 * guards itself with the shared SygApp.appStarting flag, pauses unfinished ZIP downloads, stops
 * background reporting and notifications, releases shared state and ends with System.exit(0).
 */
package com.evledex.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.accountshare.UserDatabase;
import com.evledex.analytics.LogWriterThread;
import com.evledex.dao.DownloadDao;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.db.sqlite.ContentHelper;
import com.evledex.libcore.util.NetworkUtils;
import com.evledex.mgmt.apk.DownloadStateManager;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.download.DownloadType;
import com.evledex.ui.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * app 退出处理类
 */
public final class AppExitHelper {

    public static void showDownloadPromptOrExit(final Context context) {
        // When isMobileConnected returns false there is nothing to warn about, so the app exits at
        // once without querying downloads.
        if (!NetworkUtils.isMobileConnected(context)) {
            exitApp();
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        // Only the _id column is fetched because just the row count matters; matching rows are APK
        // downloads marked visible whose STATUS is neither 80 nor 4.
        Cursor cursor = ContentHelper.query(context,
                contentResolver,
                DownloadInfoTable.CONTENT_URI,
                new String[]{"_id"},
                "DOWNLOAD_TYPE =? and VISIBLE=1 and STATUS<>? and STATUS<>? ",
                new String[]{String.valueOf(DownloadType.APK.getCode()), "80", "4"},
                null);

        int rowCount = 0;
        // A null cursor leaves the count at 0, which falls through to an immediate exit.
        if (cursor != null) {
            rowCount = cursor.getCount();
            cursor.close();
        }


        if (rowCount > 0) {
            CustomAlertDialog dialog = new CustomAlertDialog(ActivityTracker.getCurrentActivity());
            dialog.setTitle(R.string.dialog_title_prompt);
            dialog.setMessage(R.string.tip_download_in_gprs);
            dialog.setPositiveButton(R.string.dialog_button_yes, null);
            // Sets STATUS to 4 on every row whose status is neither 3 nor 80, with no
            // download-type filter; 4 is a status the query above excludes, so updated rows no
            // longer count as pending.
            dialog.setNegativeButton(R.string.dialog_button_not,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            //停止文件的下载
                            ContentValues values = new ContentValues();
                            values.put("STATUS", 4);
                            ContentHelper.update(context,
                                    context.getContentResolver(),
                                    DownloadInfoTable.CONTENT_URI,
                                    values,
                                    "STATUS!=3 and STATUS!=80", null);

                        }
                    });
            // Runs however the dialog closes, so both answers lead to exitApp; the yes button has
            // no listener of its own and relies on this.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    exitApp();
                }
            });
            dialog.show();
        } else {
            exitApp();
        }
    }


    private static void exitApp(){

        // appStarting works as a once-only guard: the first call sets it, and any later call
        // returns before repeating the teardown.
        if (SygApp.appStarting)
            return;
        SygApp.appStarting = true;

        // 暂停所有未完成的ZIP下载
        List<DownloadInfo> downloadInfos = DownloadDao.queryByDownloadType(SygApp.getInstance(),
                DownloadType.ZIP);
        // Collects task ids only for ZIP downloads not yet complete; a null or empty list skips
        // pausing.
        if (downloadInfos != null && downloadInfos.size() != 0) {
            List<Long> taskIds = new ArrayList<Long>();
            for (DownloadInfo downInfo : downloadInfos) {

                if (!downInfo.isComplete()) {
                    taskIds.add(downInfo.taskId);
                }
            }
            DownloadDao.pauseTasks(SygApp.getInstance(), taskIds);
        }

        // 停止stats的后台上报
        if (SygApp.getInstance().getStatsTracker() != null)
            ((LogWriterThread) SygApp.getInstance().getStatsTracker()).stop();

        //清空所有通知消息
        NotificationHelper.getInstance().cancelMessageNotifications();

        //清空下载状态队列
        DownloadStateManager.clear();

        // 关闭账号共享数据库
        UserDatabase.getInstance(SygApp.getInstance());
        // Shared references are dropped and all tracked activities finished before System.exit(0),
        // since nothing after that call runs.
        UserDatabase.close();
        DialogHelper.resetDialogs();
        ActivityTracker.clearCurrentActivity();
        ActivityTracker.finishAllActivities();
        System.exit(0);
    }
}
