/*
 * Gates a batch of task ids on connectivity before passing them to the DownloadTaskManager
 * singleton. With no network it only shows a toast. On a mobile network it acts only from the
 * confirmation dialog's click listener, and otherwise it acts at once.
 */
package com.evledex.mgmt.download;

import android.content.Context;
import android.content.DialogInterface;

import com.evledex.R;
import com.evledex.libcore.util.NetworkUtils;
import com.evledex.util.DialogHelper;
import com.evledex.util.ToastHelper;

import java.util.List;

/**
 * 下载入口管理
 */
public final class DownloadStarter {

    /**
     * 检查网络后处理下载任务，移动网络下先弹窗确认
     *
     * @param ids 任务id
     */
    public static void startDownloads(final Context c, final List<Long> ids) {
        if (!NetworkUtils.isNetworkAvailable(c)) {
            ToastHelper.getInstance(c).showToast(R.string.dialog_no_network_title);
            return;
        }
        // getInstance keeps whatever context its first call saw, so passing the application
        // context here keeps that one long-lived.
        final DownloadTaskManager manager = DownloadTaskManager
                .getInstance(c.getApplicationContext());
        if (NetworkUtils.isMobileNetwork(c)) {
            // 最后弹窗告警
            DialogHelper
                    .showGprsDownloadDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            manager.deleteTasks(ids);
                        }
                    });
        } else {
            manager.deleteTasks(ids);
        }
    }
}
