/*
 * End-to-end Robolectric tests of the game download flow: a detail screen's button, the manager
 * screen, the provider's download rows, DownloadService, and the hand-offs to the system installer
 * and uninstaller. Each test drives the UI, feeds started-service intents to a single
 * DownloadService controller through runServices, and advances the main looper. It then reads the
 * row for a URL back through the content provider until its STATUS column reaches the wanted
 * value. Results that leave the app are found by draining Robolectric's queues of started
 * activities and services. Static state that outlives a test in the same JVM is reset before each
 * test, and the service is destroyed after it.
 */
package com.evledex.download;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.database.Cursor;
import android.view.View;

import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.evledex.R;
import com.evledex.libcore.storage.StoragePaths;
import com.evledex.account.AccountTestBase;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.fragment.DownloadManageFragment;
import com.evledex.mgmt.apk.DownloadStateManager;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.download.DownloadTaskManager;
import com.evledex.mgmt.download.DownloadType;
import com.evledex.mgmt.install.ApkInstaller;
import com.evledex.mgmt.service.DownloadService;
import com.evledex.net.ServerConfig;
import com.evledex.provider.DatabaseProvider;
import com.evledex.receiver.NetWorkReceiver;
import com.evledex.standin.ApkMaker;
import com.evledex.standin.StandInServer;
import com.evledex.ui.ManageActivity;
import com.evledex.ui.ResDetailActivity;
import com.evledex.ui.widget.item.DownloadingItem;
import com.evledex.ui.widget.ResDetailBottomLayout;
import com.evledex.util.StorageUtil;
import com.evledex.util.ToastHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A download from a game's button through DownloadService (the server stand-in serves the
 * APK), the manager screen, the hand-off to the package installer, package add/remove, the
 * storage-card and network-loss dialogs, the content provider.
 */
public class DownloadTest extends AccountTestBase {

    /**
     * Built on the first DownloadService start and reused for every later start in the same test,
     * so all starts reach one service instance; null when the test never started the service.
     */
    private ServiceController<DownloadService> service;

    /**
     * A new process: the storage paths, download manager, FileProvider roots, install queue and
     * download states an earlier test left in static fields are gone.
     */
    @Before
    public void freshProcess() {
        // Nulling or emptying these statics lets each test start as a new process would, instead
        // of inheriting an earlier test's storage paths or download manager.
        ReflectionHelpers.setStaticField(StoragePaths.class, "storagePaths", null);
        ReflectionHelpers.setStaticField(DownloadTaskManager.class, "instance", null);
        // An empty map rather than null, because FileProvider locks on and reads this cache
        // whenever it resolves a URI.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The install queues and their running count are cleared in place, so the same collection
        // objects stay in the fields, now empty.
        for (String queue : new String[]{"pendingQueue", "runningTasks"}) {
            ((Collection<?>) ReflectionHelpers.getStaticField(ApkInstaller.class, queue)).clear();
        }
        ((AtomicInteger) ReflectionHelpers.getStaticField(ApkInstaller.class, "runningCount")).set(0);
        // The loaded flag is reset together with the caches, so the state manager and its caches
        // both start empty.
        ReflectionHelpers.setStaticField(DownloadStateManager.class, "loaded", false);
        for (String cache : new String[]{"downloads", "installedVersions"}) {
            ((Map<?, ?>) ReflectionHelpers.getStaticField(DownloadStateManager.class, cache)).clear();
        }
        ((Collection<?>) ReflectionHelpers.getStaticField(DownloadStateManager.class, "downloadedPaths")).clear();
    }

    /**
     * Runs after every test, including tests that fail partway.
     */
    @After
    public void stopService() {
        // Null when the test never started DownloadService, so there is nothing to destroy.
        if (service != null) {
            service.destroy();
        }
    }

    /** Android's part: runs the DownloadService starts the app asked for. */
    private void runServices() {
        Intent intent;
        // Each call removes one intent from Robolectric's started-service queue, so the loop ends
        // once every pending start has been handled.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Starts of other services are taken off the queue too and are not run.
            if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                // The first DownloadService intent creates the service; later intents only call
                // onStartCommand on that same instance.
                if (service == null) {
                    service = Robolectric.buildService(DownloadService.class, intent).create();
                }
                // Every start, the first included, is passed with flags 0 and start id 1.
                service.get().onStartCommand(intent, 0, 1);
            }
        }
    }

    /**
     * Returns one column of the row whose URL equals url, read with getString. A STATUS stored as
     * the integer 80 therefore comes back as "80". Null means no row exists, which is how a
     * deleted row is detected.
     */
    private Object column(String url, String name) {
        Cursor cursor = app.getContentResolver().query(DownloadInfoTable.CONTENT_URI,
                new String[]{name}, DownloadInfoTable.URL + "=?", new String[]{url}, null);
        try {
            // Only the first matching row is read. The cursor is closed even when the read throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The device is on Wi-Fi (Robolectric's default network is mobile data). */
    private void wifi() {
        // Without this, the download button first asks about using mobile data, as
        // onMobileDataTheButtonAsksFirstAndCancelQueuesNothing shows.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Depth-first search of the view tree that returns the first DownloadingItem it meets, so only
     * the manager's first row is ever seen. It returns null when the list has no rows.
     */
    private static DownloadingItem row(View view) {
        if (view instanceof DownloadingItem) {
            return (DownloadingItem) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Descends into each child in order and stops at the first match found below it.
                DownloadingItem item = row(((ViewGroup) view).getChildAt(i));
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Presses a button of the dialog shown with this title. */
    private void press(int title, int button) {
        // The title check makes the test fail at once if another dialog is on top, rather than
        // pressing a button of the wrong dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(button).performClick();
    }

    /** The quick (root) install offer comes once per install of the app: "no" goes on to the download. */
    private void answerQuickInstall() {
        // Does nothing when no dialog was shown or the latest one is already closed. Any other
        // dialog still showing fails the title check in press.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            press(R.string.quick_install_title, R.id.negative_button);
        }
    }

    /** Opens the game's detail screen the way the lists do and presses its download button. */
    private ResDetailActivity pressDownload(long gameId) {
        Intent intent = new Intent(app, ResDetailActivity.class).putExtra("id", gameId).putExtra("resource_type", 5L);
        ResDetailActivity detail = open(ResDetailActivity.class, intent);
        ResDetailBottomLayout bottom = (ResDetailBottomLayout) detail.findViewById(R.id.detail_bottom_layout);
        // A click before the button has a listener would do nothing, so the test waits until one
        // is attached.
        idleUntil(() -> bottom.getProgressBtn().hasOnClickListeners());
        bottom.getProgressBtn().performClick();
        return detail;
    }

    /**
     * A null status waits until the row is gone. Otherwise it waits until the row's STATUS text
     * equals status.
     */
    private void runUntilStatus(String url, String status) {
        idleUntil(() -> {
            runServices();
            // Each pass first runs pending service starts, then advances the main looper by 100 ms
            // so posted and delayed work can move the download along.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return status == null ? column(url, DownloadInfoTable.STATUS) == null
                    : status.equals(column(url, DownloadInfoTable.STATUS));
        });
    }

    /** The manager screen from the detail screen's "downloads" action; waits for its first row. */
    private ManageActivity openManager(ResDetailActivity detail) {
        // Sends the detail screen's downloads action as if the menu item were chosen.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.go_downloading));
        ManageActivity manage = next(detail, ManageActivity.class);
        awaitRow(manage, 0);
        return manage;
    }

    /** Waits until the manager's row shows a task of this status (0: any) and returns it. */
    private DownloadingItem awaitRow(ManageActivity manage, int status) {
        // A status of 0 accepts a row of any status. Otherwise the row's DownloadInfo.status must
        // equal the given value, for example 80.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            DownloadingItem item = row(manage.getWindow().getDecorView());
            return item != null && (status == 0 || ((DownloadInfo) item.getData()).status == status);
        });
        // The row is looked up again after the wait, so the view returned is the one in the tree
        // at that moment.
        return row(manage.getWindow().getDecorView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until the app hands an APK to the system's package installer; returns that intent. */
    private Intent awaitInstaller() {
        // A one-slot array carries the match out of the lambda passed to idleUntil.
        Intent[] installer = new Intent[1];
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each pass drains every started activity. Intents that are not APK installs are taken
            // off the queue and lost to later checks.
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                    next = shadowOf(app).getNextStartedActivity()) {
                // The APK MIME type marks the hand-off to the package installer; the first such
                // intent ends the wait.
                if ("application/vnd.android.package-archive".equals(next.getType())) {
                    installer[0] = next;
                    return true;
                }
            }
            return false;
        });
        return installer[0];
    }

    /** Star Fleet's APK, as the stand-in serves it. */
    private static final String STAR_FLEET_APK = "https://dl.gamecenter.example/game/com.example.starfleet-210.apk";

    /** On Wi-Fi, with installs allowed, a logged-in user downloads Star Fleet from its detail screen to status 80. */
    private ResDetailActivity downloadStarFleet() {
        // Wi-Fi comes first, so the download starts without the mobile-data question.
        wifi();
        // The user has let the app install packages.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        login("player1", "secret1");
        ResDetailActivity detail = pressDownload(1001L);
        answerQuickInstall();
        // Rows are keyed by ServerConfig.url of the link, so every lookup uses that form of the
        // URL. Status 80 is the state the manager shows as completed.
        runUntilStatus(ServerConfig.url(STAR_FLEET_APK), "80");
        return detail;
    }

    @Test
    public void gameButtonDownloadsTheApkToDoneAndHandsItToTheInstaller() {
        ResDetailActivity detail = downloadStarFleet();
        String url = ServerConfig.url(STAR_FLEET_APK);
        // Both the recorded byte counts are compared with the length of the file actually written
        // to PATH.
        File apk = new File((String) column(url, DownloadInfoTable.PATH));
        assertTrue(apk.getPath(), apk.exists());
        assertEquals(String.valueOf(apk.length()), column(url, DownloadInfoTable.CURRENT_BYTES));
        assertEquals(String.valueOf(apk.length()), column(url, DownloadInfoTable.TOTAL_BYTES));
        // The finished APK goes to the system's package installer.
        awaitInstaller();

        // Waits for the manager's row to reach status 80, matching the status read from the
        // provider.
        DownloadingItem item = awaitRow(openManager(detail), 80);
        assertEquals("Star Fleet", text(item, R.id.game_name));
        assertEquals(app.getString(R.string.status_completed), text(item, R.id.game_status));
        assertEquals(app.getString(R.string.install), text(item, R.id.operate_txt));
    }

    @Test
    public void managerRowPausesResumesAndDeletesADownload() {
        wifi();
        login("player1", "secret1");
        ResDetailActivity detail = pressDownload(1002L);
        answerQuickInstall();
        String url = ServerConfig.url("https://dl.gamecenter.example/game/com.example.dragonquest-142.apk");
        // Status 5 is awaited through the provider alone, without running services, so the
        // download has not begun receiving data.
        idleUntil(() -> "5".equals(column(url, DownloadInfoTable.STATUS)));
        ManageActivity manage = openManager(detail);

        // Pressing the row's button at status 5 makes the row read "4".
        awaitRow(manage, 5).findViewById(R.id.operate).performClick();
        // The row is read right after the click, with no idling, so the status change must be
        // written during the click itself.
        assertEquals("4", column(url, DownloadInfoTable.STATUS));
        // Pressing again at status 4 lets the download run on to 80 once the service starts are
        // handled.
        awaitRow(manage, 4).findViewById(R.id.operate).performClick();
        runUntilStatus(url, "80");
        File apk = new File((String) column(url, DownloadInfoTable.PATH));
        assertTrue(apk.exists());

        // Ticks the row's checkbox, selecting it for the delete action.
        awaitRow(manage, 80).findViewById(R.id.checkbox_layout).performClick();
        DownloadManageFragment list = null;
        // The last DownloadManageFragment among the fragments is the one used.
        for (Fragment fragment : manage.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadManageFragment) {
                list = (DownloadManageFragment) fragment;
            }
        }
        // Deleting selected rows is reached through the fragment's own menu handling.
        list.handleMenuItem(new RoboMenuItem(R.id.menu_delete));
        runUntilStatus(url, null);
        // The file's removal is awaited separately after the row is gone.
        idleUntil(() -> !apk.exists());
    }

    @Test
    public void invertingTheSelectionCountsTheRowsNowSelected() {
        // Three rows are inserted directly into the provider at status 4, with no download behind
        // them.
        for (String game : new String[]{"puzzlegarden-30", "speedracer-52", "kingdombuilder-108"}) {
            ContentValues values = new ContentValues();
            values.put(DownloadInfoTable.URL, "http://dl.gamecenter.example/game/com.example." + game + ".apk");
            values.put(DownloadInfoTable.NAME, game);
            values.put(DownloadInfoTable.DOWNLOAD_TYPE, DownloadType.APK.getCode());
            values.put(DownloadInfoTable.STATUS, 4);
            app.getContentResolver().insert(DownloadInfoTable.CONTENT_URI, values);
        }
        ManageActivity manage = open(ManageActivity.class);
        awaitRow(manage, 4).findViewById(R.id.checkbox_layout).performClick();
        // After one row is selected the count reads 1.
        assertEquals(app.getString(R.string.manage_select_count, 1), text(manage, R.id.selection_count));
        manage.findViewById(R.id.reverse_sel_btn).performClick();
        // Inverting the selection of 3 rows with 1 selected leaves 3 − 1 = 2 selected.
        assertEquals(app.getString(R.string.manage_select_count, 2), text(manage, R.id.selection_count));
    }

    @Test
    public void installingADownloadedDataPackHandsItsApkToTheInstaller() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // A downloaded data pack: the game's APK and a data file.
        byte[] apk = ApkMaker.apk("com.example.puzzlegarden", 30, "3.0", "Puzzle Garden");
        // The pack is written into the download directory of the storage root, and the directory
        // is created if missing.
        File pack = new File(StorageUtil.getDownloadDirFor(app, StoragePaths.getRootPath(app)), "puzzlegarden.zip");
        pack.getParentFile().mkdirs();
        // The APK sits at the top of the archive and a data file sits in a subfolder, so the
        // installer must pick out the APK entry.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            zip.putNextEntry(new ZipEntry("puzzlegarden.apk"));
            zip.write(apk);
            zip.putNextEntry(new ZipEntry("puzzlegarden/level.dat"));
            zip.write(new byte[]{1, 2, 3});
        }
        ContentValues values = new ContentValues();
        values.put(DownloadInfoTable.URL, "http://dl.gamecenter.example/game/puzzlegarden.zip");
        values.put(DownloadInfoTable.NAME, "Puzzle Garden");
        values.put(DownloadInfoTable.DOWNLOAD_TYPE, DownloadType.APK.getCode());
        // The row is inserted already at status 80, with the pack's path and length, as a finished
        // download.
        values.put(DownloadInfoTable.STATUS, 80);
        values.put(DownloadInfoTable.PATH, pack.getPath());
        values.put(DownloadInfoTable.CURRENT_BYTES, pack.length());
        values.put(DownloadInfoTable.TOTAL_BYTES, pack.length());
        app.getContentResolver().insert(DownloadInfoTable.CONTENT_URI, values);

        ManageActivity manage = open(ManageActivity.class);
        // The button of the finished row starts the install.
        awaitRow(manage, 80).findViewById(R.id.operate).performClick();
        // The APK is expected to be unpacked into the zip temp directory under its entry name.
        File extracted = new File(StorageUtil.getZipTempDir(app), "puzzlegarden.apk");
        // The installer receives a FileProvider content URI for the unpacked file, not the pack's
        // path.
        assertEquals(FileProvider.getUriForFile(app, "com.evledex.market.apk.provider", extracted),
                awaitInstaller().getData());
        assertArrayEquals(apk, Files.readAllBytes(extracted.toPath()));
    }

    @Test
    public void aPartialFileResumesWithARangeRequest() throws Exception {
        wifi();
        login("player1", "secret1");
        pressDownload(1002L);
        answerQuickInstall();
        String url = ServerConfig.url("https://dl.gamecenter.example/game/com.example.dragonquest-142.apk");
        idleUntil(() -> "5".equals(column(url, DownloadInfoTable.STATUS)));
        byte[] whole = ApkMaker.apk("com.example.dragonquest", 142, "1.4.2", "Dragon Quest Online");
        // An earlier run left the first 100 bytes.
        File file = new File((String) column(url, DownloadInfoTable.PATH));
        // The leftover part is written only after status 5, at the PATH the row already records,
        // and before any service start runs.
        file.getParentFile().mkdirs();
        // The first 100 bytes of the full APK stand in for an interrupted earlier run.
        Files.write(file.toPath(), Arrays.copyOf(whole, 100));
        // Running the services continues from the existing file.
        runUntilStatus(url, "80");
        File apk = new File((String) column(url, DownloadInfoTable.PATH));
        // The finished file must equal the whole APK byte for byte, so the first 100 bytes were
        // neither duplicated nor lost.
        assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aPartialFileOfUnknownSizeResumesToTheWholeFile() throws Exception {
        // An APK link opened with the app: its row has no size until the server sends one.
        wifi();
        // This link has no game entry behind it, so the row starts without a size.
        String url = ServerConfig.url("http://dl.gamecenter.example/game/com.example.kingdombuilder-108.apk");
        // Opening the manager with ACTION_VIEW on the link creates the row, which is awaited at
        // status 5.
        awaitRow(open(ManageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url), app, ManageActivity.class)), 5);
        byte[] whole = ApkMaker.apk("com.example.kingdombuilder", 108, "1.0.8", "Kingdom Builder");
        // An earlier run left the first 100 bytes.
        File file = new File((String) column(url, DownloadInfoTable.PATH));
        file.getParentFile().mkdirs();
        // The same 100-byte head is written as in the range test, but here no total size is known
        // yet.
        Files.write(file.toPath(), Arrays.copyOf(whole, 100));
        runUntilStatus(url, "80");
        idleUntil(() -> "Kingdom Builder".equals(column(url, DownloadInfoTable.NAME)));
        // The total size is filled in from the server's reply: here it equals the full APK's
        // length.
        assertEquals(String.valueOf(whole.length), column(url, DownloadInfoTable.TOTAL_BYTES));
        assertArrayEquals(whole, readAll((String) column(url, DownloadInfoTable.PATH)));
    }

    private int installedRows(String packageName) {
        // Counts rows in the provider's installed-apps table for the package name; 1 after an
        // install is recorded and 0 after removal.
        Cursor cursor = app.getContentResolver().query(DatabaseProvider.getAppUri(), null,
                "PACKAGE_NAME=?", new String[]{packageName}, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void packageAddedAndRemovedKeepTheInstalledStateAndApksInStep() {
        ResDetailActivity detail = downloadStarFleet();
        String url = ServerConfig.url(STAR_FLEET_APK);
        File apk = new File((String) column(url, DownloadInfoTable.PATH));
        // The app hands the APK over first; installing it before that would leave the app's
        // install task asking whether to reinstall, holding the background queue of every later test.
        awaitInstaller();
        ManageActivity manage = openManager(detail);

        // The package installer installs it and Android tells the app.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.starfleet";
        info.versionCode = 210;
        info.versionName = "2.1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        // A signature is part of the installed package's PackageInfo.
        info.signatures = new Signature[]{new Signature("0a0b0c")};
        // Only the package manager's view of installed packages changes; the app learns of it
        // through the broadcast sent next.
        shadowOf(app.getPackageManager()).installPackage(info);
        // A package: URI carries the package name, as Android's own broadcast does.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.starfleet")));
        // The receiver records the install in the installed-apps table.
        idleUntil(() -> installedRows("com.example.starfleet") == 1);
        // Auto-delete is on by default: the installed APK and its row go.
        runUntilStatus(url, null);
        // The manager must also drop the row from its list, not just the provider.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !apk.exists() && row(manage.getWindow().getDecorView()) == null;
        });

        // Removed from the package manager first, so the state matches when the removal broadcast
        // arrives.
        shadowOf(app.getPackageManager()).deletePackage("com.example.starfleet");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.starfleet")));
        idleUntil(() -> installedRows("com.example.starfleet") == 0);
    }

    @Test
    public void onMobileDataTheButtonAsksFirstAndCancelQueuesNothing() {
        login("player1", "secret1");
        ResDetailActivity detail = pressDownload(1002L);
        ResDetailBottomLayout bottom = (ResDetailBottomLayout) detail.findViewById(R.id.detail_bottom_layout);
        // No wifi() call here, so the network is Robolectric's mobile default and the question
        // appears.
        press(R.string.gprs_download_title, R.id.negative_button);
        shadowOf(Looper.getMainLooper()).idle();
        Cursor rows = app.getContentResolver().query(DownloadInfoTable.CONTENT_URI, null, null, null, null);
        // Cancelling leaves no row at all in the download table.
        assertEquals(0, rows.getCount());
        rows.close();

        // Pressing the button again asks again; this time the answer goes ahead.
        bottom.getProgressBtn().performClick();
        press(R.string.gprs_download_title, R.id.positive_button);
        answerQuickInstall();
        idleUntil(() -> column(ServerConfig.url("https://dl.gamecenter.example/game/com.example.dragonquest-142.apk"),
                DownloadInfoTable.STATUS) != null);
    }

    @Test
    public void providerStoresUpdatesAndDeletesRowsAndRejectsUnknownUris() {
        ContentValues values = new ContentValues();
        values.put(DownloadInfoTable.URL, "http://a.example/x.apk");
        values.put(DownloadInfoTable.STATUS, 5);
        // The returned URI ends in the new row's id, which the update uses below.
        Uri row = app.getContentResolver().insert(DownloadInfoTable.CONTENT_URI, values);
        assertEquals("5", column("http://a.example/x.apk", DownloadInfoTable.STATUS));
        values.put(DownloadInfoTable.STATUS, 80);
        // Update and delete each report exactly one affected row.
        assertEquals(1, app.getContentResolver().update(DownloadInfoTable.CONTENT_URI, values,
                "_id=?", new String[]{String.valueOf(ContentUris.parseId(row))}));
        assertEquals("80", column("http://a.example/x.apk", DownloadInfoTable.STATUS));
        assertEquals(1, app.getContentResolver().delete(DownloadInfoTable.CONTENT_URI,
                DownloadInfoTable.URL + "=?", new String[]{"http://a.example/x.apk"}));
        assertEquals(null, column("http://a.example/x.apk", DownloadInfoTable.STATUS));
        try {
            // A path the provider does not match must throw IllegalArgumentException, and its
            // message names the path.
            app.getContentResolver().query(Uri.parse("content://" + DatabaseProvider.authority + "/nothing"),
                    null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            // Only the word in the path is checked, not the whole message.
            assertTrue(expected.getMessage().contains("nothing"));
        }
    }

    @Test
    public void losingTheNetworkShowsTheNoNetworkDialogItsReturnClosesItAndTheNextLossShowsItAgain() throws Exception {
        open(ResDetailActivity.class, new Intent(app, ResDetailActivity.class).putExtra("id", 1003L));
        // Zeroed so the first broadcast is not dropped by the one-second rule after an earlier
        // test's broadcast.
        ReflectionHelpers.setStaticField(NetWorkReceiver.class, "lastReceiveTime", 0L);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_no_network_title), text(dialog.getWindow().getDecorView(), R.id.title));

        // Broadcasts within a second of the last one are dropped.
        Thread.sleep(1100);
        // Wi-Fi again closes the dialog once the broadcast is handled.
        wifi();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());

        // Another real sleep of 1100 ms, just over one second, so this loss is not dropped.
        Thread.sleep(1100);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The second loss shows a new dialog instance, not the closed one again.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anApkLinkOpenedWithTheAppIsDownloadedOnceAndNotOffline() {
        // A game no other test downloads: their files stay in the device's storage.
        String url = ServerConfig.url("http://dl.gamecenter.example/game/com.example.speedracer-52.apk");
        // The same intent is reused for all three opens below, so each open is for the same link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url), app, ManageActivity.class);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Opened with no network, the app only shows a toast and creates no row.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(ManageActivity.class, view);
        // The toast appears and no row is written while offline.
        awaitToast(R.string.network_failed_can_not_download);
        assertEquals(null, column(url, DownloadInfoTable.STATUS));

        wifi();
        // At first the row is named after the file in the link.
        DownloadingItem item = awaitRow(open(ManageActivity.class, view), 0);
        assertEquals("com.example.speedracer-52.apk", text(item, R.id.game_name));
        // Done, the service moves the file to its place and names the row from the APK.
        idleUntil(() -> {
            // Services must run before the download can finish and the row can be renamed from the
            // APK.
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "Speed Racer".equals(column(url, DownloadInfoTable.NAME));
        });
        assertArrayEquals(ApkMaker.apk("com.example.speedracer", 52, "5.2", "Speed Racer"),
                readAll((String) column(url, DownloadInfoTable.PATH)));
        // ToastHelper's instance is cleared before the third open.
        ReflectionHelpers.setStaticField(ToastHelper.class, "instance", null);
        open(ManageActivity.class, view);
        // The third open for a link already downloaded shows this toast.
        awaitToast(R.string.you_has_download_this_application);
    }

    /**
     * Wraps IOException in AssertionError, so it can be called inside assertion arguments in
     * methods that do not declare IOException.
     */
    private static byte[] readAll(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void choosingAnInstalledPackageUninstallsItAndItsDataFirst() throws Exception {
        wifi();
        // The seeded game has two packages, so pressing download asks which package to use.
        StandInServer.seed("{\"games\": [{\"id\": 1002, \"name\": \"Dragon Quest Online\", \"resourceType\": 5,"
                + " \"packages\": [{\"id\": 5002, \"packageName\": \"com.example.dragonquest\", \"versionName\": \"1.4.2\","
                + " \"versionCode\": 142}, {\"id\": 5012, \"packageName\": \"com.example.dragonquest.hd\","
                + " \"versionName\": \"1.4.2\", \"versionCode\": 142}]}]}");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.dragonquest";
        // An older version 100 is installed, below the offered 142.
        info.versionCode = 100;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = "/data/app/com.example.dragonquest/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Its data: a saved game, and a file its data pack unpacked, which the install noted down.
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.dragonquest/save.dat");
        File unpacked = new File(Environment.getExternalStorageDirectory(), "dragonquest/res.pak");
        for (File file : new File[]{data, unpacked}) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1});
        }
        // The file that lists what the data pack unpacked; its one line is the unpacked file's
        // path.
        File noted = StorageUtil.getIniFile(app, "com.example.dragonquest");
        Files.write(noted.toPath(), (unpacked.getPath() + "\n").getBytes());
        login("player1", "secret1");
        pressDownload(1002L);
        shadowOf(Looper.getMainLooper()).idle();
        ListView packages = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.package_name_list);
        // The first list entry is the installed package com.example.dragonquest.
        packages.performItemClick(null, 0, 0);
        // Confirms the prompt, which starts the uninstall task.
        press(R.string.dialog_title_prompt, R.id.positive_button);
        // The uninstall task asks whether the game's data goes too.
        Dialog[] ask = new Dialog[1];
        // The uninstall question is found among all shown dialogs by its message, not by being the
        // latest dialog.
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && app.getString(R.string.dialog_uninstall_apk_messge)
                        .equals(text(dialog.getWindow().getDecorView(), R.id.message))) {
                    ask[0] = dialog;
                }
            }
            return ask[0] != null;
        });
        ask[0].findViewById(R.id.positive_button).performClick();
        // Not silent: the system's uninstaller is asked for the package, after the data went.
        idleUntil(() -> {
            // Started activities are drained; the first ACTION_DELETE decides the result, and
            // other intents are discarded.
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                    next = shadowOf(app).getNextStartedActivity()) {
                if (Intent.ACTION_DELETE.equals(next.getAction())) {
                    return "package:com.example.dragonquest".equals(next.getDataString());
                }
            }
            return false;
        });
        // The app data folder, the unpacked file and the list file are all gone by the time the
        // uninstaller is asked.
        assertTrue(!data.getParentFile().exists() && !unpacked.exists() && !noted.exists());
    }

    /** Android's part: delivers a storage broadcast to the receivers the manifest declares for it. */
    private void deliver(Intent intent) {
        // Calls onReceive directly on each receiver Robolectric finds for the intent.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
        // Idling runs the work the receivers posted, such as showing or closing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRemovedStorageCardShowsTheNoCardDialogUntilItIsMountedAgain() {
        open(ResDetailActivity.class, new Intent(app, ResDetailActivity.class).putExtra("id", 1003L));
        File card = Environment.getExternalStorageDirectory();
        // The card is gone: its place can't be written.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/proc/no-card"));
        // The state is set before the broadcast, so the receiver sees the card as removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The broadcast's data URI names the unwritable place now set as external storage.
        deliver(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///proc/no-card")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_sdcard_message), text(dialog.getWindow().getDecorView(), R.id.message));

        // The saved directory is restored, so later storage use points at the real place again.
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        deliver(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        // Mounting closes the same dialog the removal opened.
        assertTrue(!dialog.isShowing());
    }
}
