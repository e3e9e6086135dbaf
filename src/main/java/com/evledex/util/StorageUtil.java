package com.evledex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.evledex.accountshare.core.Md5Util;
import com.evledex.libcore.storage.StoragePaths;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Files and directories of the app. Everything the app keeps on external storage lives under the
 * guild directory of a storage root (see {@link StoragePaths}): downloads, extracted packs, saved
 * images, backups and the files that list what a data pack put on the storage. The crash log and
 * the pending statistics are kept in internal storage.
 */
public final class StorageUtil {

    private static final String TAG = "StorageUtil";

    private static final String GUILD_DIR = "guild";
    private static final String DOWNLOAD_DIR = "download";
    private static final String ZIP_TEMP_DIR = "ziptemp";
    private static final String IMAGE_DIR = "image";
    private static final String ARCHIVE_DIR = "archive";
    private static final String INI_DIR = "ini";

    private static final String ERROR_LOG_FILE = "error.log";
    private static final String STATISTIC_LOG_FILE = "statistic.log";

    /** Where a root shell sees the primary emulated storage (Android 4.2 and later). */
    private static final String EMULATED_PREFIX = "/storage/emulated/";
    private static final String EMULATED_LEGACY = "/storage/emulated/legacy";

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    /** Statistic entries not yet sent, oldest first. */
    private static final List<String> statisticLog = new ArrayList<String>();

    private StorageUtil() {
    }

    // ---------------------------------------------------------------- directories

    /**
     * The root of the primary storage. Data packs are extracted relative to it, and the device id
     * is kept there.
     */
    public static File getRootDir(Context context) {
        return StoragePaths.getStorageRoot(context);
    }

    /**
     * The app's own directory on the primary storage.
     */
    public static File getGuildDir(Context context) {
        return new File(StoragePaths.getRootPath(context), GUILD_DIR);
    }

    /**
     * The download directory on the storage whose root is storagePath.
     */
    public static File getDownloadDirFor(Context context, String storagePath) {
        if (TextUtils.isEmpty(storagePath)) {
            storagePath = StoragePaths.getRootPath(context);
        }
        return new File(new File(storagePath, GUILD_DIR), DOWNLOAD_DIR);
    }

    /**
     * The download directory on the primary storage, where files are written while they download.
     */
    public static File getTempDir(Activity activity) {
        return getDownloadDirFor(activity, StoragePaths.getRootPath(activity));
    }

    /**
     * The download directory on the second storage (the SD card), or on the primary one when there
     * is no second storage.
     */
    public static File getExtraDownloadDir(Activity activity) {
        List<String> paths = StoragePaths.getStoragePaths(activity);
        String root = paths.size() > 1 ? paths.get(1) : StoragePaths.getRootPath(activity);
        return getDownloadDirFor(activity, root);
    }

    /**
     * Where the apk of a data pack is extracted before it is installed.
     */
    public static File getZipTempDir(Context context) {
        File dir = new File(getGuildDir(context), ZIP_TEMP_DIR);
        makeDir(dir.getPath());
        return dir;
    }

    /**
     * Where viewed images are saved.
     */
    public static File getImageDir(Context context) {
        File dir = new File(getGuildDir(context), IMAGE_DIR);
        makeDir(dir.getPath());
        return dir;
    }

    /**
     * Where app data backups are written.
     */
    public static File getArchiveDir(Context context) {
        File dir = new File(getGuildDir(context), ARCHIVE_DIR);
        makeDir(dir.getPath());
        return dir;
    }

    /**
     * The file listing every path a data pack of the package put on the storage, one a line.
     */
    public static File getIniFile(Context context, String packageName) {
        File dir = new File(getGuildDir(context), INI_DIR);
        makeDir(dir.getPath());
        return new File(dir, packageName + ".ini");
    }

    public static boolean hasIniFile(Context context, String packageName) {
        return getIniFile(context, packageName).exists();
    }

    /**
     * Maps a path on the primary emulated storage (/storage/emulated/N/...) to the path a root
     * shell sees (/storage/emulated/legacy/...) on devices that have the latter. Other files are
     * returned as they are.
     */
    public static File resolveLegacyFile(File file) {
        String path = file.getAbsolutePath();
        if (path.startsWith(EMULATED_PREFIX) && new File(EMULATED_LEGACY).exists()) {
            int end = path.indexOf('/', EMULATED_PREFIX.length());
            String user = end < 0 ? path.substring(EMULATED_PREFIX.length())
                    : path.substring(EMULATED_PREFIX.length(), end);
            if (TextUtils.isDigitsOnly(user) && user.length() > 0) {
                return new File(EMULATED_LEGACY + (end < 0 ? "" : path.substring(end)));
            }
        }
        return file;
    }

    /**
     * The directory that holds the app's native libraries.
     */
    public static String getNativeLibDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * Loads the native library at path. When no file is there (libraries kept in the apk are not
     * unpacked), it is loaded by name from the library path instead. A library that can't be
     * loaded is logged and skipped.
     */
    public static boolean loadNativeLib(Context context, String path) {
        try {
            File file = new File(path);
            if (file.isFile()) {
                System.load(file.getAbsolutePath());
            } else {
                String name = file.getName();
                if (name.startsWith("lib")) {
                    name = name.substring(3);
                }
                if (name.endsWith(".so")) {
                    name = name.substring(0, name.length() - 3);
                }
                System.loadLibrary(name);
            }
            return true;
        } catch (Throwable e) {
            Log.w(TAG, "can't load " + path + ": " + e);
            return false;
        }
    }

    // ---------------------------------------------------------------- space and access

    /**
     * True when the guild directory on the primary storage exists (it is made if missing) and can
     * be written to.
     */
    public static boolean canWriteGuildDir(Context context) {
        return canWriteDir(getGuildDir(context).getPath());
    }

    /**
     * True when the directory exists (it is made if missing) and can be written to.
     */
    public static boolean canWriteDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        makeDir(path);
        return dir.isDirectory() && dir.canWrite();
    }

    /**
     * Bytes free for the app on the volume that holds file, 0 when file doesn't exist.
     */
    public static long getAvailableBytes(File file) {
        return file.getUsableSpace();
    }

    /**
     * Size in bytes of the volume that holds file, 0 when file doesn't exist.
     */
    public static long getTotalBytes(File file) {
        return file.getTotalSpace();
    }

    /**
     * True when the primary storage has more than bytes free.
     */
    public static boolean hasFreeSpace(Context context, double bytes) {
        return getAvailableBytes(getRootDir(context)) > bytes;
    }

    /**
     * The root of a secondary storage (an SD card) with more than size bytes free, or null.
     */
    public static String findDirWithSpace(Context context, long size) {
        List<String> paths = StoragePaths.getStoragePaths(context);
        for (int i = 1; i < paths.size(); i++) {
            String path = paths.get(i);
            if (getAvailableBytes(new File(path)) > size) {
                return path;
            }
        }
        return null;
    }

    /**
     * Size of a file, or of everything in a directory.
     */
    public static long getSizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSizeOf(child);
            }
        }
        return size;
    }

    // ---------------------------------------------------------------- files

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Makes the directory and its parents.
     *
     * @return true when the directory exists afterwards
     */
    public static boolean makeDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     *
     * @return true when nothing is left
     */
    public static boolean deleteFileOrDir(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileOrDir(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Copies the asset at assetPath to the file destPath.
     */
    public static boolean copyAsset(Context context, String destPath, String assetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destPath);
            if (dest.getParentFile() != null) {
                makeDir(dest.getParent());
            }
            in = context.getAssets().open(assetPath);
            out = new FileOutputStream(dest);
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "can't copy asset " + assetPath + ": " + e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * The file path of a picked file: the path of a file: uri, or the media store's data column of
     * a content: uri. A content uri without a data column gives the uri's path.
     */
    public static String getPathFromUri(Activity activity, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "can't resolve " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    // ---------------------------------------------------------------- download files

    /**
     * A file name for the url: its last path segment, with "." + extension added when it doesn't
     * already end so. A url without a path segment is named by its md5.
     */
    public static String getFileNameFromUrl(String url, String extension) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = Md5Util.md5Hex(url, false);
        }
        String ext = getExtension(extension);
        if (!TextUtils.isEmpty(ext)
                && !name.toLowerCase(Locale.US).endsWith("." + ext)) {
            name = name + "." + ext;
        }
        return name;
    }

    /**
     * The file a download is written to until it is complete: in dir, named for the resource
     * (or the url) and the type, ending in ".tmp".
     *
     * @param mimeType a MIME type or a file extension
     */
    public static File getTempFile(String dir, String url, Long resourceTypeId, Long resourceId,
                                   Long packageId, String mimeType) {
        return new File(dir, getDownloadName(url, resourceTypeId, resourceId, packageId,
                getExtension(mimeType)) + ".tmp");
    }

    /**
     * Where a complete download is kept: the download directory on the storage whose root is
     * storagePath, under the name of {@link #getTempFile} without ".tmp".
     */
    public static File getDownloadFile(Context context, String storagePath, String url,
                                       long resourceTypeId, long resourceId, long packageId,
                                       String mimeType) {
        return new File(getDownloadDirFor(context, storagePath), getDownloadName(url,
                resourceTypeId, resourceId, packageId, getExtension(mimeType)));
    }

    /**
     * The complete download of the resource on any storage. When there is none, the file it would
     * have on the primary storage (which doesn't exist).
     */
    public static File findCachedFile(Context context, String url, Long resourceTypeId,
                                      Long resourceId, Long packageId, String extension) {
        String name = getDownloadName(url, resourceTypeId, resourceId, packageId,
                getExtension(extension));
        for (String root : StoragePaths.getStoragePaths(context)) {
            File file = new File(getDownloadDirFor(context, root), name);
            if (file.exists()) {
                return file;
            }
        }
        return new File(getDownloadDirFor(context, StoragePaths.getRootPath(context)), name);
    }

    /**
     * Resource downloads are named by their ids, others by the md5 of the url.
     */
    private static String getDownloadName(String url, Long resourceTypeId, Long resourceId,
                                          Long packageId, String extension) {
        String name;
        if (resourceTypeId != null && resourceId != null && packageId != null
                && resourceTypeId > 0 && resourceId > 0 && packageId > 0) {
            name = resourceTypeId + "_" + resourceId + "_" + packageId;
        } else {
            name = Md5Util.md5Hex(String.valueOf(url), false);
        }
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    /**
     * The MIME type for a file name, path or bare extension ("apk"). When none is known, the
     * extension itself, so the type still names the file extension.
     */
    public static String getMimeType(String name) {
        String ext = extensionOfName(name);
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return TextUtils.isEmpty(mimeType) ? ext : mimeType;
    }

    /**
     * The MIME type for a stored type: a MIME type stays as it is, anything else is read as in
     * {@link #getMimeType}.
     */
    public static String getMimeTypeByName(String name) {
        if (name != null && name.indexOf('/') > 0) {
            return name;
        }
        return getMimeType(name);
    }

    /**
     * The file extension for a MIME type, or for a name, path or bare extension.
     */
    private static String getExtension(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        if (type.indexOf('/') > 0) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (!TextUtils.isEmpty(ext)) {
                return ext;
            }
        }
        return extensionOfName(type);
    }

    private static String extensionOfName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String last = name.substring(name.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        if (dot >= 0) {
            last = last.substring(dot + 1);
        }
        return last.toLowerCase(Locale.US);
    }

    // ---------------------------------------------------------------- apk and zip

    /**
     * The md5 of the first signing certificate of the apk, as PackageUtils records it for
     * installed packages; null when the apk can't be read.
     */
    public static String getApkSignature(Context context, File apk) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        Signature signature = info.signatures[0];
        String chars = signature.toCharsString();
        if (TextUtils.isEmpty(chars)) {
            return chars;
        }
        return Md5Util.md5Hex(chars, true);
    }

    /**
     * The total size of the zip's entries once extracted.
     */
    public static long getZipUncompressedSize(File file) throws IOException {
        ZipFile zipFile = new ZipFile(file);
        try {
            long size = 0;
            Enumeration<ZipEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getSize() > 0) {
                    size += entry.getSize();
                }
            }
            return size;
        } finally {
            zipFile.close();
        }
    }

    /**
     * Extracts the apk inside a data pack into the zip temp directory, where InstallTask puts it
     * too, unless it is already there at full size.
     *
     * @return the extracted apk; it doesn't exist when the pack holds none or can't be read
     */
    public static File extractApkFromZip(Context context, File zip) {
        File targetDir = getZipTempDir(context);
        File target = null;
        ZipFile zipFile = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            zipFile = new ZipFile(zip);
            Enumeration<ZipEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()
                        || !entry.getName().toLowerCase(Locale.US).endsWith(".apk")) {
                    continue;
                }
                target = new File(targetDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(
                        targetDir.getCanonicalPath() + File.separator)) {
                    target = null;
                    continue;
                }
                if (target.exists() && target.length() == entry.getSize()) {
                    return target;
                }
                makeDir(target.getParent());
                in = zipFile.getInputStream(entry);
                out = new BufferedOutputStream(new FileOutputStream(target));
                copy(in, out);
                return target;
            }
        } catch (IOException e) {
            Log.w(TAG, "can't extract the apk of " + zip + ": " + e);
            closeQuietly(out);
            out = null;
            if (target != null) {
                deleteFileOrDir(target);
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return target != null ? target : new File(targetDir, zip.getName() + ".apk");
    }

    // ---------------------------------------------------------------- root

    /**
     * True when an su binary is present. The result is stored as the "HASROOT" preference.
     */
    public static boolean isRooted(Context context) {
        boolean rooted = false;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                rooted = true;
                break;
            }
        }
        PreferenceUtil.getInstance(context).applyBoolean("HASROOT", rooted);
        return rooted;
    }

    // ---------------------------------------------------------------- logs

    /**
     * The stored crash log, "" when there is none.
     */
    public static synchronized String readErrorLog(Context context) {
        File file = new File(context.getFilesDir(), ERROR_LOG_FILE);
        if (!file.exists()) {
            return "";
        }
        try {
            return readText(file);
        } catch (IOException e) {
            Log.w(TAG, "can't read the error log: " + e);
            return "";
        }
    }

    /**
     * Replaces the stored crash log; an empty log removes it.
     */
    public static synchronized void writeErrorLog(Context context, String log) {
        File file = new File(context.getFilesDir(), ERROR_LOG_FILE);
        if (TextUtils.isEmpty(log)) {
            file.delete();
            return;
        }
        try {
            writeText(file, log);
        } catch (IOException e) {
            Log.w(TAG, "can't write the error log: " + e);
        }
    }

    /**
     * Reads the statistic entries left unsent by the last run.
     */
    public static void loadStatisticLog(Context context) {
        synchronized (statisticLog) {
            statisticLog.clear();
            File file = new File(context.getFilesDir(), STATISTIC_LOG_FILE);
            if (!file.exists()) {
                return;
            }
            try {
                JSONArray array = new JSONArray(readText(file));
                for (int i = 0; i < array.length(); i++) {
                    statisticLog.add(array.getString(i));
                }
            } catch (IOException e) {
                Log.w(TAG, "can't read the statistic log: " + e);
            } catch (JSONException e) {
                Log.w(TAG, "bad statistic log dropped: " + e);
                file.delete();
            }
        }
    }

    /**
     * Adds an entry to the statistics that go with the next API request, and stores them.
     */
    public static void logDownloadEvent(Context context, String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        synchronized (statisticLog) {
            statisticLog.add(event);
            saveStatisticLog(context);
        }
    }

    /**
     * Takes the pending statistics: a JSON array of the entries, oldest first, or null when there
     * are none. They are removed from the store.
     */
    public static String flushStatisticLog(Context context) {
        synchronized (statisticLog) {
            if (statisticLog.isEmpty()) {
                return null;
            }
            String log = new JSONArray(statisticLog).toString();
            statisticLog.clear();
            saveStatisticLog(context);
            return log;
        }
    }

    private static void saveStatisticLog(Context context) {
        File file = new File(context.getFilesDir(), STATISTIC_LOG_FILE);
        if (statisticLog.isEmpty()) {
            file.delete();
            return;
        }
        try {
            writeText(file, new JSONArray(statisticLog).toString());
        } catch (IOException e) {
            Log.w(TAG, "can't write the statistic log: " + e);
        }
    }

    // ---------------------------------------------------------------- streams

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    private static String readText(File file) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            return bytes.toString("UTF-8");
        } finally {
            closeQuietly(in);
        }
    }

    private static void writeText(File file, String text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            makeDir(parent.getPath());
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
