package com.evledex.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.mgmt.install.RootCommandThread;
import com.evledex.ui.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Root access for quick (silent) install and for shell commands run as root.
 */
public final class RootInstaller {

    /** Written by RootCheckLoader once root has been checked. */
    private static final String PREF_ROOT_CHECKED = "hasCheckRootBefore";

    /**
     * Before the first download or install, offers quick install, which needs root. Yes checks
     * root (RootCheckLoader turns silent install on or off and tells the user), No keeps the
     * system installer. Either way the callback runs afterwards; closing the dialog runs nothing.
     * Once root was checked, or silent install is on, the callback runs at once.
     */
    public static void promptQuickInstall(final RootCheckCallback callback) {
        final SygApp app = SygApp.getInstance();
        final PreferenceUtil prefs = PreferenceUtil.getInstance(app);
        Activity activity = ActivityTracker.getCurrentActivity();
        if (AppSettings.isSilentInstall() || prefs.getBoolean(PREF_ROOT_CHECKED, false)
                || activity == null) {
            callback.onRootCheckFinished();
            return;
        }
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle(R.string.quick_install_title);
        dialog.setMessage(R.string.quick_install_message);
        dialog.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new RootCheckLoader(app, callback).startLoading();
            }
        });
        dialog.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.applyBoolean(PREF_ROOT_CHECKED, true);
                callback.onRootCheckFinished();
            }
        });
        dialog.show();
    }

    /**
     * Runs the command in a root shell and waits for it.
     *
     * @return the shell's exit code, 0 on success; not 0 when su is missing or refused
     */
    public static int runWithRoot(Context context, String command) {
        List<String> commands = new ArrayList<String>();
        commands.add(command);
        RootCommandThread thread = new RootCommandThread(context, commands);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return thread.getExitCode();
    }
}
