/*
 * Refreshes the cached storage paths on every broadcast. Then, if the app and a current activity
 * exist, it dismisses the no-SD-card dialog after a mount once the guild directory is writable, or
 * shows the dialog for any other action when that directory cannot be written.
 */
package com.evledex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evledex.SygApp;
import com.evledex.libcore.storage.StoragePaths;
import com.evledex.util.ActivityTracker;
import com.evledex.util.DialogHelper;
import com.evledex.util.StorageUtil;

public class SdcardReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StoragePaths.refresh();
        if (SygApp.getInstance() == null || ActivityTracker.getCurrentActivity() == null) {
            return;
        }

        if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")) {
            if (StorageUtil.canWriteGuildDir(context)) {
                DialogHelper.dismissNoSdcardDialog();
            }
        } else {
            if (!StorageUtil.canWriteGuildDir(context)) {
                DialogHelper.showNoSdcardDialog(ActivityTracker.getCurrentActivity());
            }
        }
    }
}
