/*
 * Drives the app from the launcher through the AppHost device, with the StandInServer seeded per
 * test, and checks each start path. The paths covered are process setup and network-driven
 * download syncing, the no-network dialog, the Wi-Fi MAC wait, the first-run permission screen and
 * guide, and stored init config with silent re-login. It also covers the stored cover ad, forced
 * and optional upgrades, and the crash report. Tests that call laterRun skip the guide and
 * permission screen; the rest go through PermissionExplainActivity first. Device time advances
 * through device.run and runUntil, so their millisecond counts decide which point of the start
 * sequence each assertion sees.
 */
package com.evledex.start;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.account.guild.AccountLoginHelper;
import com.evledex.dao.CoverDao;
import com.evledex.dao.DownloadDao;
import com.evledex.fragment.UpdateDialog;
import com.evledex.mgmt.domain.Cover;
import com.evledex.mgmt.service.DownloadService;
import com.evledex.standin.StandInServer;
import com.evledex.standin.SystemArea;
import com.evledex.ui.ErrorActivity;
import com.evledex.ui.FirstActivity;
import com.evledex.ui.MainActivity;
import com.evledex.ui.PermissionExplainActivity;
import com.evledex.ui.ResDetailActivity;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.UpgradeChecker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Process start, first-run guide, permission gate, init config and silent re-login, cover ad,
 * outdated client, self-upgrade, crash report.
 */
public class StartTest extends StartTestBase {

    /**
     * Makes Robolectric's ConnectivityManager report a connected network of the given type. It
     * then sends the connectivity broadcast by hand, because setting the state alone notifies no
     * receiver. The 20 ms let the receivers run.
     */
    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device.run(20);
    }

    @Test
    public void processStartFollowsTheNetwork() {
        // SygApp fills these statics at process start: versionCode 100 for this build, and screen
        // sizes from a portrait display.
        assertSame(app, SygApp.getInstance());
        assertEquals(100, SygApp.versionCode);
        assertTrue(SygApp.screenWidth > 0 && SygApp.screenWidth <= SygApp.screenHeight);
        // Robolectric's device is on mobile data; Wi-Fi and back to mobile syncs the downloads.
        // (ServiceReciever also starts plain passes, extra 1, on every change.)
        network(ConnectivityManager.TYPE_WIFI);
        // The move to Wi-Fi alone starts no pass with extra 2.
        assertFalse(startedPasses().contains(2));
        // startedPasses drains Robolectric's started-service queue, so the next call sees only
        // what the move back to mobile started.
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(startedPasses().contains(2));
    }

    @Test
    public void theNoNetworkDialogFollowsALossAndAQuickReturn() {
        laterRun();
        device.launch(device.launcherIntent());
        // The splash and init get up to 5000 ms to reach MainActivity.
        device.runUntil(() -> device.top() instanceof MainActivity, 5000);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // ConnectivityManager reports no connection as a null active network.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device.run(20);
        Dialog lost = shownDialog();
        assertTrue(texts(lost.getWindow().getDecorView()).contains(app.getString(R.string.dialog_no_network_title)));
        // Back within the same second.
        network(ConnectivityManager.TYPE_MOBILE);
        // Reconnecting quickly must dismiss the dialog, not leave it up.
        assertFalse(lost.isShowing());
    }

    @Test
    public void readingTheMacLeavesTheUsersWifiOn() {
        WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Wi-Fi is on but its MAC is not known yet: the app waits for the Wi-Fi state broadcast.
        shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
        laterRun();
        device.launch(device.launcherIntent());
        device.runUntil(() -> device.top() instanceof MainActivity, 5000);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("8c:be:be:12:34:56");
        // Robolectric sends no Wi-Fi state broadcast; it is sent as the system would.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        device.run(20);
        // Reading the MAC must leave Wi-Fi enabled, as the user had it.
        assertTrue(wifi.isWifiEnabled());
    }

    /**
     * Drains every service start recorded since the last drain and collects each start's _data
     * extra, with 1 when the extra is absent. A start of any component other than DownloadService
     * fails the test.
     */
    private List<Integer> startedPasses() {
        List<Integer> passes = new java.util.ArrayList<>();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
            passes.add(started.getIntExtra("_data", 1));
        }
        return passes;
    }

    @Test
    public void firstRunAsksForPermissionsAndShowsTheGuide() {
        // No laterRun, so this is a first run: the guide flag is unset and no permission is
        // granted yet.
        FirstActivity first = (FirstActivity) device.launch(device.launcherIntent());
        PermissionExplainActivity explain = device.top(PermissionExplainActivity.class);
        List<String> shown = texts(explain.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Storage") && shown.contains("Phone state"));
        // The splash stays hidden while the permission screen is over FirstActivity.
        assertEquals(View.GONE, first.findViewById(R.id.splash_layout).getVisibility());

        // The device grants requests unless grantPermissions is set false, so one click grants all
        // and returns to FirstActivity.
        explain.findViewById(R.id.permission_btn_request).performClick();
        device.run(100);
        assertSame(first, device.top());
        assertTrue(PermissionExplainActivity.hasAllPermissions());
        // The last guide page is the way in.
        ViewPager pager = (ViewPager) first.findViewById(R.id.viewpager);
        // Index 2 is the last guide page; the 100 ms let the pager settle on it.
        pager.setCurrentItem(2);
        device.run(100);
        // The pager holds several pages as child views, so each child with a click listener is
        // clicked rather than relying on child order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        device.run(50);
        assertNotNull(device.top(MainActivity.class));
        // Finishing the guide stores key_show_introduce as false; the default true is what a fresh
        // install reads.
        assertFalse(PreferenceUtil.getInstance(app).getBoolean("key_show_introduce", true));
    }

    @Test
    public void refusedPermissionsCanBeAskedAgainAndClosingEndsTheApp() {
        // In this test the device refuses every permission request.
        device.grantPermissions = false;
        FirstActivity first = (FirstActivity) device.launch(device.launcherIntent());
        PermissionExplainActivity explain = device.top(PermissionExplainActivity.class);
        explain.findViewById(R.id.permission_btn_request).performClick();
        device.run(50);
        // After a refusal the explain screen stays up so the user can ask again, and a toast is
        // the only notice.
        assertSame(explain, device.top());
        assertEquals("权限被拒将影响app使用", ShadowToast.getTextOfLatestToast());

        explain.findViewById(R.id.permission_iv_close).performClick();
        device.run(50);
        // Closing the explain screen also finishes FirstActivity, which leaves no activity and
        // ends the app.
        assertTrue(first.isFinishing());
        assertNull(device.top());
    }

    @Test
    public void initConfigIsStoredAndTheLastUserLogsInAgain() {
        // Each field maps to one preference checked below: bizType 1 to guild_type 1,
        // usernameRegStatus 0 to username_register_enable false, signConfigStatus 1 to sign_status
        // 1, and faqUrl to faq_url.
        StandInServer.seed("{\"client\": {\"bizType\": 1, \"usernameRegStatus\": 0, \"signConfigStatus\": 1,"
                + " \"faqUrl\": \"https://www.gamecenter.example/help/faq.html\"}}");
        device.launch(device.launcherIntent());
        device.top(PermissionExplainActivity.class).findViewById(R.id.permission_btn_request).performClick();
        device.runUntil(() -> device.top() instanceof MainActivity, 5000);
        PreferenceUtil prefs = PreferenceUtil.getInstance(app);
        // Each default differs from the expected value, so a key that was never written fails
        // instead of passing on its default.
        assertEquals(1, prefs.getInt("guild_type", 0));
        assertFalse(prefs.getBoolean("username_register_enable", true));
        assertEquals(1, prefs.getInt("sign_status", 2));
        assertTrue(prefs.getString("faq_url", "").endsWith("/help/faq.html"));

        new AccountLoginHelper(app).login("player1", "secret1");
        idleUntil(AccountSession::isLoggedIn);
        // Kept so the test can tell that the re-login obtains a new token instead of reusing this
        // one.
        String firstToken = AccountSession.getToken();
        // A new process: nothing in memory, the stored user restored at start, then the launcher.
        ReflectionHelpers.setStaticField(AccountSession.class, "user", null);
        ((SygApp) app).loadDynamicLibrary();
        idleUntil(AccountSession::isLoggedIn);
        device.launch(device.launcherIntent());
        // The launch logs the stored user in again. Waiting for the token to change proves a new
        // one was issued, and the next line checks it is the token the server holds for player1.
        idleUntil(() -> !firstToken.equals(AccountSession.getToken()));
        assertEquals(server().accounts.byUsername("player1").token, AccountSession.getToken());
    }

    @Test
    public void theCoverIsKeptForTheNextStartAndItsTapOpensTheGame() {
        laterRun();
        device.launch(device.launcherIntent());
        // storedCover turns non-null only once a cover row and its image data are both saved.
        device.runUntil(() -> storedCover() != null, 5000);
        leaveApp();

        FirstActivity first = (FirstActivity) device.launch(device.launcherIntent());
        ImageView image = (ImageView) first.findViewById(R.id.ad_image);
        // Shown from the store before the one-second jump.
        device.runUntil(() -> image.getDrawable() != null, 900);
        image.performClick();
        device.run(50);
        ResDetailActivity detail = device.top(ResDetailActivity.class);
        // The tap passes the cover's target from the server's unseeded data to ResDetailActivity
        // as extras: id 1002 and resource_type 5.
        assertEquals(1002, detail.getIntent().getLongExtra("id", 0));
        assertEquals(5, detail.getIntent().getLongExtra("resource_type", 0));
    }

    /**
     * Returns the first valid cover that has data and whose image bytes are stored under its URL,
     * or null. A cover row without its stored image does not count.
     */
    private Cover storedCover() {
        for (Cover cover : CoverDao.loadValidCovers(app)) {
            if (cover.getDataCount() > 0 && CoverDao.loadDataByUrl(app, cover.getUrl()) != null) {
                return cover;
            }
        }
        return null;
    }

    /**
     * Finishes every tracked activity and runs 50 ms so each one finishes, so the next launch
     * starts again from the launcher.
     */
    private void leaveApp() {
        for (android.app.Activity activity : device.activities()) {
            activity.finish();
        }
        device.run(50);
    }

    @Test
    public void anOutdatedClientMustUpdateBeforeItStarts() {
        // Both limits are 101, which puts the running version 100 below the minimum and inside the
        // forced range.
        StandInServer.seed("{\"client\": {\"minVersionCode\": 101, \"forceBelowVersionCode\": 101,"
                + " \"latest\": {\"versionCode\": 101, \"versionName\": \"1.0.1\", \"upgradeInfo\": \"Required fix.\"}}}");
        laterRun();
        FirstActivity first = (FirstActivity) device.launch(device.launcherIntent());
        device.runUntil(() -> shownDialog() != null, 3000);
        Dialog gate = shownDialog();
        assertEquals("This version is no longer supported. Please update to version 1.0.1.",
                ((TextView) gate.findViewById(R.id.message)).getText().toString());
        // The positive button leads to the update; after 3000 ms the app must still be on
        // FirstActivity, never reaching MainActivity.
        gate.findViewById(R.id.positive_button).performClick();
        device.run(3000);
        assertSame(first, device.top());
        UpdateDialog update = (UpdateDialog) first.getSupportFragmentManager().findFragmentByTag(UpdateDialog.TAG);
        assertEquals("Required fix.", ((TextView) update.getView().findViewById(R.id.update_description_view))
                .getText().toString());
        // A forced update hides its close button.
        assertEquals(View.GONE, update.getView().findViewById(R.id.update_head_close).getVisibility());
    }

    @Test
    public void anUpgradeFoundOnTheSplashIsOfferedOnMain() {
        // Only a newer latest is seeded, with no minimum, so the upgrade is offered but not
        // required.
        StandInServer.seed("{\"client\": {\"latest\": {\"versionCode\": 101, \"versionName\": \"1.0.1\","
                + " \"upgradeInfo\": \"Gift centre redesigned.\"}}}");
        laterRun();
        device.launch(device.launcherIntent());
        device.runUntil(() -> device.top() instanceof MainActivity, 5000);
        MainActivity main = device.top(MainActivity.class);
        // The dialog is shown on MainActivity within 3000 ms; the extra 50 ms let its view be
        // created.
        device.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(UpdateDialog.TAG) != null, 3000);
        device.run(50);
        View dialog = main.getSupportFragmentManager().findFragmentByTag(UpdateDialog.TAG).getView();
        assertEquals("Gift centre redesigned.",
                ((TextView) dialog.findViewById(R.id.update_description_view)).getText().toString());

        dialog.findViewById(R.id.update_app_now_but).performClick();
        String url = UpgradeChecker.getInstance().getPackageInfo().getDownloadUrl();
        // The download URL ends with the package name and the new versionCode: com.evledex and
        // 101.
        assertTrue(url, url.endsWith("/client/com.evledex-101.apk"));
        // Pressing update now records a download under that URL.
        idleUntil(() -> DownloadDao.queryByUrl(app, url) != null);
    }

    @Test
    public void aCrashIsReportedWhenTheUserSendsIt() throws Exception {
        laterRun();
        device.launch(device.launcherIntent());
        device.runUntil(() -> device.top() instanceof MainActivity, 5000);
        // The exception is uncaught, so it reaches the default handler that BaseActivity installs,
        // which exits with status 1.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("tab adapter lost its data");
        });
        // System.exit is called on the crashing thread, so the Exit is thrown there and this try
        // catches nothing. exitStatus still returns the code its SecurityManager recorded, and
        // join returns once that thread dies.
        int status = exitStatus(() -> {
            crashing.start();
            try {
                crashing.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(1, status);
        // The handler saved the crash log before exiting; ErrorActivity is on top after the next
        // 50 ms.
        assertTrue(ErrorActivity.getCrashLog().contains("tab adapter lost its data"));
        device.run(50);
        ErrorActivity error = device.top(ErrorActivity.class);
        assertEquals(app.getString(R.string.crash_activity_message),
                ((TextView) error.findViewById(R.id.text)).getText().toString());

        error.findViewById(R.id.confirm).performClick();
        idleUntil(() -> !server().area(SystemArea.class).crashLogs().isEmpty());
        JsonObject log = server().area(SystemArea.class).crashLogs().get(0);
        assertTrue(log.get("info").getAsString().contains("IllegalStateException: tab adapter lost its data"));
        // version carries the client's versionCode, 100, as a string.
        assertEquals("100", log.get("version").getAsString());
        idleUntil(() -> app.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the stored log is emptied, so the same crash is not reported
        // twice.
        assertEquals("", ErrorActivity.getCrashLog());
    }
}
