/*
 * Starts ProxyService under Robolectric on a free loopback port and talks to it over a real
 * socket, one command per ask, as a PC client would. Each test sets up device state with
 * Robolectric shadows, the package manager, sticky broadcasts, files on disk or MediaStoreStandIn
 * rows. It then checks the XML reply tag by tag through values. startProxy opens one connection
 * per test, and stopProxy closes it before destroying the service. The last test also reaches into
 * the connection's thread to age its idle stamp.
 */
package com.evledex.usbproxy;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.MediaStore;

import com.evledex.AppTestBase;
import com.evledex.libcore.storage.StoragePaths;
import com.evledex.standin.MediaStoreStandIn;
import com.evledex.usbproxy.service.ProxyService;
import com.evledex.util.StorageUtil;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The USB proxy as a PC uses it: ProxyService is started with its PORT extra, the test connects to
 * 127.0.0.1, sends a command and reads the 8-byte little-endian length and the XML reply.
 */
public class UsbProxyTest extends AppTestBase {

    private Application app;
    private ServiceController<ProxyService> service;
    private Socket socket;

    @Before
    public void startProxy() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Installed before any test inserts media rows or the service queries them.
        MediaStoreStandIn.install();
        int port;
        // Binding port 0 lets the OS choose a free loopback port. The probe is closed at once so
        // the service can bind that port.
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        port = probe.getLocalPort();
        probe.close();
        Intent intent = new Intent(app, ProxyService.class).putExtra("PORT", port);
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1. The listener may not
        // accept yet when this returns, hence the retry loop.
        service = Robolectric.buildService(ProxyService.class, intent).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 5000;
        // Retries every 20 ms until a connect succeeds; after 5 seconds the last ConnectException
        // fails setup.
        while (socket == null) {
            try {
                socket = new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
        // A reply that takes longer than 15 seconds throws SocketTimeoutException instead of
        // hanging the run.
        socket.setSoTimeout(15000);
    }

    @After
    public void stopProxy() throws IOException {
        socket.close();
        service.destroy();
    }

    /**
     * Writes the command as one UTF-8 chunk with no line end. It then reads exactly 8 bytes as a
     * little-endian length and exactly that many body bytes. For example, a head of 2A 00 00 00 00
     * 00 00 00 gives a 42-byte body. Each ask reads its whole reply, so the stream is aligned for
     * the next command.
     */
    private String ask(String command) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(command.getBytes("UTF-8"));
        out.flush();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] head = new byte[8];
        in.readFully(head);
        byte[] body = new byte[(int) ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getLong()];
        in.readFully(body);
        return new String(body, "UTF-8");
    }

    /** The texts of every <tag> element of the reply, CDATA unwrapped, as "[a, b]". */
    private static String values(String xml, String tag) {
        List<String> values = new ArrayList<String>();
        // The lazy group stops at the first closing tag of the same name. The optional CDATA
        // wrapper is matched outside the group, so <name><![CDATA[Notes]]></name> yields Notes.
        // Tags written with attributes do not match.
        Matcher m = Pattern.compile("<" + tag + ">(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</" + tag + ">").matcher(xml);
        while (m.find()) {
            values.add(m.group(1));
        }
        // List.toString brackets the matches, so no match gives [] and one match gives [x].
        return values.toString();
    }

    /**
     * Registers a package with Robolectric's package manager. Every package gets version 2.3/23,
     * the INTERNET permission and the same signature; only the name, label, apk path and flags
     * vary per test.
     */
    private void install(String packageName, String label, String sourceDir, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.3";
        info.versionCode = 23;
        info.requestedPermissions = new String[]{"android.permission.INTERNET"};
        info.signatures = new Signature[]{new Signature("3082019a30820103a0030201")};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = sourceDir;
        info.applicationInfo.dataDir = "/data/data/" + packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Adds a row to the media store as the media scanner would; returns its _id. */
    private long scan(Uri collection, String displayName, ContentValues values) {
        // The name is put into the caller's ContentValues before the insert; the new row's _id is
        // read from the last segment of the returned Uri.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        return ContentUris.parseId(app.getContentResolver().insert(collection, values));
    }

    @Test
    public void deviceInfoDescribesThePhone() throws Exception {
        ShadowBuild.setManufacturer("Evledex Labs");
        ShadowBuild.setModel("EV-1 Pro");
        String xml = ask("get device-info");
        assertEquals("[Evledex Labs]", values(xml, "manufacturer"));
        assertEquals("[EV-1 Pro]", values(xml, "model"));
        assertEquals("[35]", values(xml, "sdkVersion"));
        assertEquals("[" + app.getResources().getDisplayMetrics().widthPixels + "]", values(xml, "screenWidth"));
    }

    @Test
    public void appDetailDescribesOneInstalledPackage() throws Exception {
        install("com.example.notes", "Notes", "/data/app/com.example.notes-1/base.apk", 0);
        String xml = ask("get app-detail com.example.notes");
        assertEquals("[com.example.notes]", values(xml, "packageName"));
        assertEquals("[Notes]", values(xml, "name"));
        assertEquals("[2.3]", values(xml, "versionName"));
        // An apk under /data/app is reported as PHONE storage.
        assertEquals("[PHONE]", values(xml, "storageType"));
        assertEquals("[android.permission.INTERNET]", values(xml, "permission"));
        // An unknown package gets a reply without any <app> element rather than a failure code.
        assertFalse(ask("get app-detail com.example.absent").contains("<app>"));
    }

    @Test
    public void batteryInfoReportsTheStickyBatteryBroadcast() throws Exception {
        // Sent sticky so the battery state is already held when the command asks for it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        String xml = ask("get battery-info");
        assertEquals("[57]", values(xml, "level"));
        assertEquals("[100]", values(xml, "scale"));
        assertEquals("[" + BatteryManager.BATTERY_PLUGGED_USB + "]", values(xml, "plugged"));
    }

    @Test
    public void listAppsFiltersByInstallLocation() throws Exception {
        install("com.example.notes", "Notes", "/data/app/com.example.notes-1/base.apk", 0);
        // The clock has FLAG_SYSTEM and a /system/app path, while notes has no flags.
        install("com.example.clock", "Clock", "/system/app/Clock/Clock.apk", ApplicationInfo.FLAG_SYSTEM);
        // -a lists both packages, -s only the system one, and -i only the non-system one.
        String all = values(ask("list apps -a"), "packageName");
        assertTrue(all, all.contains("com.example.notes") && all.contains("com.example.clock"));
        assertEquals("[com.example.clock]", values(ask("list apps -s"), "packageName"));
        String internal = values(ask("list apps -i"), "packageName");
        assertTrue(internal, internal.contains("com.example.notes") && !internal.contains("com.example.clock"));
    }

    @Test
    public void listStoragesGivesPathsAndSpace() throws Exception {
        String xml = ask("list storages");
        assertTrue(xml, xml.contains("<storage>"));
        // The three tags must be adjacent and in this order. Each matched volume's figures are
        // compared with File's own space readings for that path.
        Matcher m = Pattern.compile("<path>(.*?)</path><totalSpace>(\\d+)</totalSpace><availableSpace>(\\d+)</availableSpace>")
                .matcher(xml);
        while (m.find()) {
            File volume = new File(m.group(1));
            assertEquals(volume.getTotalSpace(), Long.parseLong(m.group(2)));
            assertTrue(Long.parseLong(m.group(3)) <= volume.getTotalSpace());
        }
    }

    /** Installs the package with an apk and a save file under its Android/data folder; returns the save. */
    private File installWithData(String packageName) throws IOException {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        Files.write(apk.toPath(), "apk".getBytes("UTF-8"));
        install(packageName, "Notes", apk.getPath(), 0);
        // The save file lives under the storage root at Android/data/<package>/files, the folder
        // the backup is expected to pack.
        File save = new File(StoragePaths.getStorageRoot(app), "Android/data/" + packageName + "/files/save.dat");
        save.getParentFile().mkdirs();
        Files.write(save.toPath(), "level 7".getBytes("UTF-8"));
        return save;
    }

    @Test
    public void archiveBackupPacksTheDataBehindARandomHeader() throws Exception {
        File save = installWithData("com.example.notes");
        String xml = ask("archive -b com.example.notes");
        assertEquals("[true]", values(xml, "success"));
        // The path tag's single value has its brackets stripped.
        File bak = new File(values(xml, "path").replaceAll("[\\[\\]]", ""));
        // size must equal the archive's length on disk.
        assertEquals("[" + bak.length() + "]", values(xml, "size"));
        DataInputStream in = new DataInputStream(new FileInputStream(bak));
        // The archive starts with a big-endian int giving the header length, then the header, then
        // the tar. For example, a first int of 16 skips 16 more bytes to reach the tar.
        in.skipBytes(in.readInt());
        TarInputStream tar = new TarInputStream(in);
        String saved = null;
        for (TarEntry entry = tar.getNextEntry(); entry != null; entry = tar.getNextEntry()) {
            // Entry names are resolved under / so they compare equal to the save file's absolute
            // path.
            if (new File("/", entry.getName()).equals(save)) {
                saved = new String(tar.readAllBytes(), "UTF-8");
            }
        }
        tar.close();
        assertEquals("level 7", saved);
    }

    @Test
    public void archiveRestorePutsTheDataBackAndDeletesTheArchive() throws Exception {
        File save = installWithData("com.example.notes");
        String bak = values(ask("archive -b com.example.notes"), "path").replaceAll("[\\[\\]]", "");
        // Deleting Android/data/<package>, two levels above save.dat, leaves the restore as the
        // only source of the file.
        StorageUtil.deleteFileOrDir(save.getParentFile().getParentFile());
        String xml = ask("archive -r com.example.notes " + bak);
        assertEquals("[recovery]", values(xml, "type"));
        assertEquals("[true]", values(xml, "success"));
        assertEquals("level 7", new String(Files.readAllBytes(save.toPath()), "UTF-8"));
        // Cutting the last four characters, the extension, gives the base name shared by the .tar
        // and .cfg files; none of the three files may remain.
        String archive = bak.substring(0, bak.length() - 4);
        assertFalse(new File(bak).exists() || new File(archive + ".tar").exists() || new File(archive + ".cfg").exists());
    }

    @Test
    public void mediaListShowsWhatTheScannerIndexed() throws Exception {
        ContentValues image = new ContentValues();
        // The image is placed under DCIM/Camera/, and the reply reports it with fromGallery true.
        image.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/");
        image.put(MediaStore.MediaColumns.WIDTH, 640);
        long imageId = scan(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "beach.jpg", image);
        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.VideoColumns.DURATION, 5000);
        scan(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", video);
        ContentValues audio = new ContentValues();
        audio.put(MediaStore.Audio.AudioColumns.ARTIST, "The Band");
        scan(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", audio);

        // -i, -v and -a select the images, video and audio collections; each reply holds only the
        // row scanned into its own collection.
        String images = ask("media list -i");
        assertEquals("[" + imageId + "]", values(images, "id"));
        assertEquals("[beach.jpg]", values(images, "displayName"));
        assertEquals("[640]", values(images, "width"));
        assertEquals("[true]", values(images, "fromGallery"));
        String videos = ask("media list -v");
        assertEquals("[clip.mp4]", values(videos, "displayName"));
        assertEquals("[5000]", values(videos, "duration"));
        String audios = ask("media list -a");
        assertEquals("[song.mp3]", values(audios, "displayName"));
        assertEquals("[The Band]", values(audios, "artist"));
    }

    @Test
    public void mediaDeleteRemovesTheGivenIds() throws Exception {
        scan(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "keep.mp4", new ContentValues());
        long drop = scan(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "drop.mp4", new ContentValues());
        // count is the number of rows deleted: one for the single id given.
        assertEquals("[1]", values(ask("media delete -v " + drop), "count"));
        assertEquals("[keep.mp4]", values(ask("media list -v"), "displayName"));
    }

    @Test
    public void mediaAddAnswersTheIdOfThePushedFile() throws Exception {
        long id = scan(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "pushed.png", new ContentValues());
        // The DATA column holds the path the store assigned. An empty file is created there so the
        // pushed file exists on disk.
        Cursor cursor = app.getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        File pushed = new File(cursor.getString(0));
        cursor.close();
        pushed.getParentFile().mkdirs();
        new FileOutputStream(pushed).close();

        String xml = ask("media add -i " + pushed.getPath());
        assertEquals("[" + id + "]", values(xml, "id"));
        assertEquals("[true]", values(xml, "success"));
        // A path with no media row answers id -1.
        assertEquals("[-1]", values(ask("media add -i " + pushed.getPath() + ".missing"), "id"));
    }

    @Test
    public void heartbeatAnswersWithThePhoneTime() throws Exception {
        long before = System.currentTimeMillis();
        // The reply's time must fall between clock reads taken before and after the ask, so it is
        // the phone's current time in milliseconds.
        long time = Long.parseLong(values(ask("heartbeat"), "time").replaceAll("[\\[\\]]", ""));
        assertTrue(before <= time && time <= System.currentTimeMillis());
    }

    @Test
    public void unknownOrIncompleteCommandsGet404AndFailures500() throws Exception {
        // reboot is not a command, get app-detail lacks its package, and media set is not handled,
        // so each gets 404. archive -r is a known command, but with x as the archive it fails and
        // gets 500.
        assertEquals("[404]", values(ask("reboot now"), "code"));
        assertEquals("[404]", values(ask("get app-detail"), "code"));
        assertEquals("[404]", values(ask("media set -i"), "code"));
        assertEquals("[500]", values(ask("archive -r com.example.notes x"), "code"));
    }

    @Test
    public void idleConnectionIsClosedAfterSixtySeconds() throws Exception {
        // One command first, so the connection thread exists and has stamped its last activity.
        ask("heartbeat");
        Thread.sleep(300);
        // The connection thread stamps its last activity with the real clock: move it a minute back.
        Field lastActivity = SocketClientThread.class.getDeclaredField("lastActivityTime");
        lastActivity.setAccessible(true);
        List<Thread> connections = new ArrayList<Thread>();
        // Every SocketClientThread in the JVM has its stamp moved back 61 seconds, one second past
        // the sixty-second idle limit.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SocketClientThread) {
                lastActivity.setLong(thread, lastActivity.getLong(thread) - 61000);
                connections.add(thread);
            }
        }
        // read returns -1 once the proxy closes the idle connection; the 15-second socket timeout
        // bounds the wait.
        assertEquals(-1, socket.getInputStream().read());
        // The connection's thread ends with it.
        for (Thread thread : connections) {
            // Each connection thread gets up to 5 seconds to end after its socket closes.
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }
}
