package com.evledex.util;

import android.app.Activity;

import com.evledex.ui.widget.LoadingDialog;

/**
 * One wait dialog at a time over the current activity, shown while a request runs.
 */
public final class LoadingDialogManager {

    private static LoadingDialogManager instance;

    private LoadingDialog dialog;

    public static synchronized LoadingDialogManager getInstance() {
        if (instance == null) {
            instance = new LoadingDialogManager();
        }
        return instance;
    }

    /**
     * Shows the message in a dialog the back key cannot close. A dialog already showing just
     * takes the new message. Nothing is shown when no activity is in front.
     */
    public void showDialog(String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setMessage(message);
            return;
        }
        Activity activity = ActivityTracker.getCurrentActivity();
        if (activity == null) {
            return;
        }
        dialog = new LoadingDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
