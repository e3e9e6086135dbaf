package com.evledex.start;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.account.guild.PhoneLoginActivity;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.fragment.AdDialogFragment;
import com.evledex.fragment.SignRuleFragment;
import com.evledex.mgmt.download.DownloadType;
import com.evledex.standin.AccountArea;
import com.evledex.ui.ChargeGuildActivity;
import com.evledex.ui.MainActivity;
import com.evledex.ui.ResDetailActivity;
import com.evledex.ui.SearchActivity;
import com.evledex.ui.SimpleFragmentActivity;
import com.evledex.ui.widget.CustomTabView;
import com.evledex.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Main shell and tabs, home popups, routing after login, exit prompt, common chrome.
 */
public class ShellTest extends StartTestBase {

    /** A later start from the launcher, up to the main screen with its tabs in place. */
    private MainActivity startToMain() {
        laterRun();
        device.launch(device.launcherIntent());
        // 5000 bounds the wait for MainActivity to reach the top; the extra run of 300 lets the
        // tabs and home fragment settle before the test clicks.
        device.runUntil(() -> device.top() instanceof MainActivity, 5000);
        device.run(300);
        return device.top(MainActivity.class);
    }

    /**
     * Clicks a child of the bottom tab bar by position; these tests use 1 for the game module, 2
     * for charge and 3 for the personal screen.
     */
    private static void tab(MainActivity main, int position) {
        ((CustomTabView) main.findViewById(R.id.home_bottom_tabs)).getChildAt(position).performClick();
    }

    private static boolean visible(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is added but hidden counts as not visible, so this tells which tab is
        // showing.
        return fragment != null && fragment.isVisible();
    }

    @Test
    public void mainHasItsTabsAndToolbar() {
        MainActivity main = startToMain();
        assertTrue(visible(main, "HomeFragment"));
        tab(main, 1);
        device.run(50);
        assertTrue(visible(main, "GameModuleFragment"));
        // Switching tabs hides the home fragment, but it stays in the manager under its tag.
        assertFalse(visible(main, "HomeFragment"));
        main.findViewById(R.id.toolbar_search_layout).performClick();
        device.run(50);
        assertNotNull(device.top(SearchActivity.class));
        // Finishing the search screen returns to main before the next tab click.
        device.top().finish();
        device.run(50);

        tab(main, 3);
        device.run(50);
        assertTrue(visible(main, "PersonalFragment"));
        // Charge needs a login: the login screen opens, told where the user came from.
        tab(main, 2);
        device.run(50);
        PhoneLoginActivity login = device.top(PhoneLoginActivity.class);
        // The default of 0 in getIntExtra means a missing extra fails the check against 1.
        assertEquals(1, login.getIntent().getIntExtra("FROM_WHERE", 0));
        // The personal tab stays showing, because without a login the charge tab only opens the
        // login screen.
        assertTrue(visible(main, "PersonalFragment"));
    }

    private AdDialogFragment popup(MainActivity main) {
        AdDialogFragment dialog = (AdDialogFragment) main.getSupportFragmentManager().findFragmentByTag("index_adv_dialog");
        // Null while the dialog is absent, not yet created or dismissed, so callers can poll until
        // it appears.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    private void leaveApp() {
        // Finishing all tracked activities ends the app, so the next start goes through the
        // launcher again.
        for (android.app.Activity activity : device.activities()) {
            activity.finish();
        }
        device.run(50);
    }

    @Test
    public void homePopupsShowOnceEach() {
        // A new device gets the new player award first.
        MainActivity main = startToMain();
        device.runUntil(() -> popup(main) != null, 3000);
        popup(main).getDialog().findViewById(R.id.dialog_close_btn).performClick();
        device.run(50);
        assertEquals(app.getString(R.string.new_user_adv_close_hint), ShadowToast.getTextOfLatestToast());
        // Read with a default of true, so the check only passes if closing stored false.
        assertFalse(PreferenceUtil.getInstance(app).getBoolean("key_new_user_adv", true));
        leaveApp();

        // The next start shows the home popup; its detail button opens the game.
        MainActivity second = startToMain();
        device.runUntil(() -> popup(second) != null, 3000);
        Dialog dialog = popup(second).getDialog();
        assertEquals("Welcome", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Daily sign-in now gives coupons.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positive_button).performClick();
        device.run(50);
        assertEquals(1001, device.top(ResDetailActivity.class).getIntent().getLongExtra("id", 0));
        leaveApp();

        // The same popup is not shown twice.
        MainActivity third = startToMain();
        // The test runs long enough for a popup to have appeared, then expects none because this
        // one was already shown.
        device.run(1000);
        assertNull(popup(third));
    }

    @Test
    public void loggingInFromTheChargeTabOpensCharge() {
        MainActivity main = startToMain();
        tab(main, 2);
        device.run(50);
        PhoneLoginActivity login = device.top(PhoneLoginActivity.class);
        ((TextView) login.findViewById(R.id.ed_register_phone)).setText("13900000005");
        login.findViewById(R.id.tv_get_code).performClick();
        device.runUntil(() -> server().sms.lastCode("13900000005", AccountArea.LOGIN_BUSINESS) != null, 3000);
        ((TextView) login.findViewById(R.id.ed_register_code)).setText(
                server().sms.lastCode("13900000005", AccountArea.LOGIN_BUSINESS));
        login.findViewById(R.id.tv_register).performClick();
        device.runUntil(() -> device.top() instanceof ChargeGuildActivity, 5000);
        // After the login the login screen is gone and charge is on top, so the FROM_WHERE route
        // led there.
        assertTrue(login.isDestroyed());
    }

    @Test
    public void backTwiceAsksFirstWhileDownloadsRunOnMobileData() {
        MainActivity main = startToMain();
        ContentValues running = new ContentValues();
        running.put(DownloadInfoTable.URL, "http://dl.gamecenter.example/game/com.example.starfleet-210.apk");
        running.put(DownloadInfoTable.DOWNLOAD_TYPE, DownloadType.APK.getCode());
        running.put(DownloadInfoTable.VISIBLE, 1);
        running.put(DownloadInfoTable.STATUS, 2);
        // One visible APK row with status 2 in the download table gives the exit path a download
        // to ask about.
        app.getContentResolver().insert(DownloadInfoTable.CONTENT_URI, running);

        main.onBackPressed();
        assertEquals(app.getString(R.string.pressed_again_to_exit), ShadowToast.getTextOfLatestToast());
        // The first back only shows the press-again toast; the second opens the prompt, because a
        // download is running.
        main.onBackPressed();
        Dialog prompt = shownDialog();
        assertEquals(app.getString(R.string.tip_download_in_gprs),
                ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        // "No" stops the downloads, then the app ends.
        int status = exitStatus(() -> {
            prompt.findViewById(R.id.negative_button).performClick();
            device.run(20); // the dismiss listener runs from the main looper
        });
        // exitStatus reports the status the app ended with while the block ran; here 0.
        assertEquals(0, status);
        Cursor cursor = app.getContentResolver().query(DownloadInfoTable.CONTENT_URI,
                new String[]{DownloadInfoTable.STATUS}, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The single row's status moved from 2 to 4 after the negative button.
        assertEquals(4, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void aFragmentScreenGoesBackToMain() {
        // As the sign-in screen opens its rules (Navigator.openSimpleFragment).
        Intent intent = new Intent(app, SimpleFragmentActivity.class)
                .putExtra("title", app.getString(R.string.sign_rule))
                .putExtra("fragmentName", SignRuleFragment.class.getName())
                .putExtra("rule_text", "Sign in every day for a coupon.");
        // Launched directly, so no MainActivity exists beneath this screen.
        SimpleFragmentActivity screen = (SimpleFragmentActivity) device.launch(intent);
        device.run(50);
        assertEquals(app.getString(R.string.sign_rule), screen.title.getText().toString());
        // The rule text passed as an extra reaches the fragment's views somewhere under the decor
        // view.
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Sign in every day for a coupon."));
        // Back leads to the main screen when it is not running.
        screen.onBackPressed();
        device.run(50);
        assertTrue(screen.isDestroyed());
        // Back finished this screen and started MainActivity, because it was not running.
        assertNotNull(device.top(MainActivity.class));
    }
}
