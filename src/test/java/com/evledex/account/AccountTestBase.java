package com.evledex.account;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evledex.AppTestBase;
import com.evledex.R;
import com.evledex.account.guild.AccountLoginHelper;
import com.evledex.standin.AccountArea;
import com.evledex.standin.ServerState;
import com.evledex.standin.StandInServer;
import com.evledex.standin.Wire;
import com.evledex.util.SystemUtil;
import com.evledex.util.ToastHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the account tests: a fresh server and no logged-in user before each test, a login
 * through the app's own AccountLoginHelper, typing and clicking on screens, the captcha.
 */
public abstract class AccountTestBase extends AppTestBase {

    protected Application app;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshAccounts() {
        app = RuntimeEnvironment.getApplication();
        StandInServer.reset();
        AccountSession.logout(app);
        // ToastHelper drops a text shown in the last 2 s, also one shown by the previous test.
        ReflectionHelpers.setStaticField(ToastHelper.class, "instance", null);
        // The login prompt of the previous test's screen is gone with it.
        ReflectionHelpers.setStaticField(SystemUtil.class, "dialogShowing", false);
    }

    /** Lets the replies arrive, then destroys the screens a test opened, so they leave the event bus. */
    @After
    public void closeScreens() throws InterruptedException {
        letRepliesArrive();
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
    }

    /** Opens a screen with the intent the app starts it with (created, started, resumed). */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    protected static ServerState server() {
        return StandInServer.state();
    }

    /** Logs in as the app does at start (AccountLoginHelper.login). */
    protected void login(String name, String password) {
        new AccountLoginHelper(app).login(name, password);
        idleUntil(() -> AccountSession.isLoggedIn());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with the text and returns true, or fails after 10 s. */
    protected void awaitToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void awaitToast(int resId) {
        awaitToast(app.getString(resId));
    }

    /**
     * Builds the screen of the given class that the app started last, with its intent (screens
     * started after it, e.g. MainActivity when a screen goes back, are passed over).
     */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null;
                intent = shadowOf(from).getNextStartedActivity()) {
            if (intent.getComponent() != null
                    && type.getName().equals(intent.getComponent().getClassName())) {
                return open(type, intent);
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The SMS code the gateway "delivered" to the phone for the business code. */
    protected static String smsCode(String phone, String business) {
        idleUntil(() -> server().sms.lastCode(phone, business) != null);
        return server().sms.lastCode(phone, business);
    }

    /** Solves the captcha dialog the way a user does: slides the piece into the gap and verifies. */
    protected static void solveCaptcha() {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gt3_slider) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        byte[] digest = Wire.md5(server().area(AccountArea.class).captcha().lastChallenge());
        int gap = 20 + ((digest[0] & 0xff) << 8 | (digest[1] & 0xff)) % 61;
        ((SeekBar) dialog.findViewById(R.id.gt3_slider)).setProgress(gap);
        dialog.findViewById(R.id.gt3_verify).performClick();
    }

    /** The first view of the type in the tree, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
