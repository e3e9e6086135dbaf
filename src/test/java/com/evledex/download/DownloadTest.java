package com.evledex.download;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.database.Cursor;
import android.view.View;

import android.support.v4.content.FileProvider;

import com.evledex.R;
import com.evledex.libcore.storage.StoragePaths;
import com.evledex.account.AccountTestBase;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.mgmt.service.DownloadService;
import com.evledex.net.ServerConfig;
import com.evledex.provider.DatabaseProvider;
import com.evledex.ui.ManageActivity;
import com.evledex.ui.ResDetailActivity;
import com.evledex.ui.widget.item.DownloadingItem;
import com.evledex.ui.widget.ResDetailBottomLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * C1-C8: downloads from a game's button through DownloadService (the server stand-in serves the APK),
 * the manager screen, install and uninstall, storage and network state, the content provider.
 */
public class DownloadTest extends AccountTestBase {

    private ServiceController<DownloadService> service;

    /** A new process: the storage paths and FileProvider roots found by an earlier test are gone. */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(StoragePaths.class, "storagePaths", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Android's part: runs the DownloadService starts the app asked for. */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(DownloadService.class, intent).create();
                }
                service.get().onStartCommand(intent, 0, 1);
            }
        }
    }

    private Object column(String url, String name) {
        Cursor cursor = app.getContentResolver().query(DownloadInfoTable.CONTENT_URI,
                new String[]{name}, DownloadInfoTable.URL + "=?", new String[]{url}, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The device is on Wi-Fi (Robolectric's default network is mobile data). */
    private void wifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static DownloadingItem row(View view) {
        if (view instanceof DownloadingItem) {
            return (DownloadingItem) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(button).performClick();
    }

    /** The quick (root) install offer comes once per install of the app: "no" goes on to the download. */
    private void answerQuickInstall() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            press(R.string.quick_install_title, R.id.negative_button);
        }
    }

    @Test
    public void gameButtonDownloadsTheApkToDone() {
        wifi();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        login("player1", "secret1");
        Intent intent = new Intent(app, ResDetailActivity.class).putExtra("id", 1001L).putExtra("resource_type", 5L);
        ResDetailActivity detail = open(ResDetailActivity.class, intent);
        ResDetailBottomLayout bottom = (ResDetailBottomLayout) detail.findViewById(R.id.detail_bottom_layout);
        idleUntil(() -> bottom.getProgressBtn().hasOnClickListeners());
        bottom.getProgressBtn().performClick();
        answerQuickInstall();
        String url = ServerConfig.url("https://dl.gamecenter.example/game/com.example.starfleet-210.apk");
        idleUntil(() -> {
            runServices();
            return "80".equals(column(url, DownloadInfoTable.STATUS));
        });
        File apk = new File((String) column(url, DownloadInfoTable.PATH));
        assertTrue(apk.getPath(), apk.exists());
        assertEquals(String.valueOf(apk.length()), column(url, DownloadInfoTable.CURRENT_BYTES));
        // The finished APK goes to the system's package installer.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.go_downloading));
        ManageActivity manage = next(detail, ManageActivity.class);
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return row(manage.getWindow().getDecorView()) != null;
        });
        DownloadingItem item = row(manage.getWindow().getDecorView());
        assertEquals("Star Fleet", ((TextView) item.findViewById(R.id.game_name)).getText().toString());
        System.out.println("ROW " + ((TextView) item.findViewById(R.id.game_status)).getText()
                + " | " + ((TextView) item.findViewById(R.id.download_info)).getText()
                + " | " + ((TextView) item.findViewById(R.id.download_file_info)).getText()
                + " | " + ((TextView) item.findViewById(R.id.operate_txt)).getText());
    }

    @Test
    public void onMobileDataTheButtonAsksFirstAndCancelQueuesNothing() {
        login("player1", "secret1");
        Intent intent = new Intent(app, ResDetailActivity.class).putExtra("id", 1002L).putExtra("resource_type", 5L);
        ResDetailActivity detail = open(ResDetailActivity.class, intent);
        ResDetailBottomLayout bottom = (ResDetailBottomLayout) detail.findViewById(R.id.detail_bottom_layout);
        idleUntil(() -> bottom.getProgressBtn().hasOnClickListeners());
        bottom.getProgressBtn().performClick();
        press(R.string.gprs_download_title, R.id.negative_button);
        shadowOf(Looper.getMainLooper()).idle();
        Cursor rows = app.getContentResolver().query(DownloadInfoTable.CONTENT_URI, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();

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
        Uri row = app.getContentResolver().insert(DownloadInfoTable.CONTENT_URI, values);
        assertEquals("5", column("http://a.example/x.apk", DownloadInfoTable.STATUS));
        values.put(DownloadInfoTable.STATUS, 80);
        assertEquals(1, app.getContentResolver().update(DownloadInfoTable.CONTENT_URI, values,
                "_id=?", new String[]{String.valueOf(ContentUris.parseId(row))}));
        assertEquals("80", column("http://a.example/x.apk", DownloadInfoTable.STATUS));
        assertEquals(1, app.getContentResolver().delete(DownloadInfoTable.CONTENT_URI,
                DownloadInfoTable.URL + "=?", new String[]{"http://a.example/x.apk"}));
        assertEquals(null, column("http://a.example/x.apk", DownloadInfoTable.STATUS));
        try {
            app.getContentResolver().query(Uri.parse("content://" + DatabaseProvider.authority + "/nothing"),
                    null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("nothing"));
        }
    }
}
