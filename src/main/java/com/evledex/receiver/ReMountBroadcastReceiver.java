/*
 * When a broadcast arrives while external storage is mounted, runs DbOperations.checkFirstMount on
 * a background executor, passing it a Handler created with this receiver and the receiving
 * context. The volatile flag limits this to one run per receiver instance.
 */
package com.evledex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;

import com.evledex.db.sqlite.DbOperations;
import com.evledex.util.BackgroundExecutor;

/**
 * 挂载SD卡广播接收器
 */

public class ReMountBroadcastReceiver extends BroadcastReceiver {

    private Handler handler = new Handler();
    private volatile boolean remountHandled = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!remountHandled && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            remountHandled = true;
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    DbOperations.checkFirstMount(handler, context, false);
                }
            });
        }
    }
}
