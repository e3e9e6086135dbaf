package com.evledex.start;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evledex.AppTestBase;
import com.evledex.account.AccountSession;
import com.evledex.SygApp;
import com.evledex.standin.AppHost;
import com.evledex.standin.ServerState;
import com.evledex.standin.StandInServer;
import com.evledex.util.ActivityTracker;
import com.evledex.util.GameDownloadController;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.ToastHelper;
import com.evledex.util.UpgradeChecker;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Shared steps of the start tests: a fresh server, a fresh process state and a device (AppHost's,
 * as the start command uses it) that follows the app from the launcher.
 */
public abstract class StartTestBase extends AppTestBase {

    protected Application app;
    protected AppHost.Device device;
    private Thread.UncaughtExceptionHandler crashHandler;

    @Before
    public void freshStart() {
        app = RuntimeEnvironment.getApplication();
        StandInServer.reset();
        // A fresh install: no settings kept from the last test's run.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // What a new process starts without: singletons bound to the last test's app.
        for (Class<?> type : new Class<?>[]{UpgradeChecker.class,
                GameDownloadController.class, ToastHelper.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        SygApp.appStarting = false;
        ActivityTracker.finishAllActivities();
        EventBus.getDefault().removeAllStickyEvents();
        AccountSession.logout(app);
        device = new AppHost.Device();
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void leave() {
        EventBus.getDefault().removeAllStickyEvents();
        // BaseActivity makes every crash end the process; other tests' threads must not.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    protected static ServerState server() {
        return StandInServer.state();
    }

    /** A later start: the guide was seen and the user allowed the permissions before. */
    protected void laterRun() {
        PreferenceUtil.getInstance(app).putBoolean("key_show_introduce", false);
        org.robolectric.Shadows.shadowOf(app).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
    }

    /** The dialog on screen, or null. */
    protected static Dialog shownDialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                found = dialog;
            }
        }
        return found;
    }

    /** The visible texts of a view tree, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Thrown instead of ending the process when the app calls System.exit. */
    protected static final class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /**
     * Runs the step and returns the status the app passed to System.exit while it ran (the process
     * would end there), or -1 when it did not exit.
     */
    @SuppressWarnings("removal")
    protected static int exitStatus(Runnable step) {
        final int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new Exit(code);
            }
        });
        try {
            step.run();
        } catch (Exit exit) {
            // the process ends here
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
