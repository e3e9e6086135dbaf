package com.evledex.libcore.storage;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import com.evledex.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage roots of the device: the primary external storage and any mounted secondary volume
 * (SD card). The list is worked out once and kept until {@link #refresh()}.
 */
public final class StoragePaths {

    private static List<String> storagePaths;

    private StoragePaths() {
    }

    /**
     * Drops the cached list, e.g. after a volume was mounted or removed.
     */
    public static synchronized void refresh() {
        storagePaths = null;
    }

    /**
     * @return the root paths of the mounted volumes, the primary storage first; empty when none
     * is mounted
     */
    public static synchronized List<String> getStoragePaths(Context context) {
        if (storagePaths == null) {
            List<String> paths = new ArrayList<String>();
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            // App dirs look like <root>/Android/data/<package>/files; the first is the primary one.
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            for (int i = 1; i < dirs.length; i++) {
                File dir = dirs[i];
                if (dir == null
                        || !Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(dir))) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int end = path.indexOf("/Android/data/");
                String root = end > 0 ? path.substring(0, end) : path;
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
            storagePaths = paths;
        }
        return new ArrayList<String>(storagePaths);
    }

    /**
     * @return the root of the primary external storage
     */
    public static File getStorageRoot(Context context) {
        return Environment.getExternalStorageDirectory();
    }

    public static String getRootPath(Context context) {
        return getStorageRoot(context).getAbsolutePath();
    }

    public static File getStorageDir(Context context) {
        return getStorageRoot(context);
    }

    /**
     * The directory whose free space limits downloads.
     */
    public static File getDefaultStorageDir(Context context) {
        return getStorageRoot(context);
    }

    /**
     * The directory that relative backup paths are resolved against.
     */
    public static File getBaseDir(Context context) {
        return getStorageRoot(context);
    }

    /**
     * The directory that holds Android/data and Android/obb, where game data packs are placed.
     */
    public static File getDataRootDir(Context context) {
        return getStorageRoot(context);
    }

    /**
     * The app's download directory on the primary storage.
     */
    public static File getDownloadDir(Context context) {
        return StorageUtil.getDownloadDirFor(context, getRootPath(context));
    }
}
