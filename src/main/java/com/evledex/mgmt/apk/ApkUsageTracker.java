/*
 * Keeps a per-path reference count so that files still in use are not deleted. acquire and release
 * adjust the count, and deleteIfUnused deletes a file only when no count above zero is held. All
 * three are synchronized on the class and share one map.
 */
package com.evledex.mgmt.apk;

import com.evledex.mgmt.domain.AppPackage;
import com.evledex.util.StorageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class ApkUsageTracker {

    /**
     * A static list of installed apps returned by getInstalledApps; it may be null, and callers
     * check for that.
     */
    private static List<AppPackage> installedApps;
    private static final HashMap<String, AtomicInteger> usageCounts = new HashMap<>();

    public static List<AppPackage> getInstalledApps() {
        return installedApps;
    }

    /**
     * The count is looked up by absolute path, so acquire and release must receive absolute paths
     * for a hold to block deletion.
     */
    public static synchronized boolean deleteIfUnused(File file) {
        String path = file.getAbsolutePath();
        boolean inUse = usageCounts.containsKey(path) && usageCounts.get(path).intValue() > 0;

        if (!inUse) {
            StorageUtil.deleteFileOrDir(file);
            return true;
        }
        return false;
    }

    public static final synchronized void acquire(String path) {
        if (usageCounts.containsKey(path)) {
            usageCounts.get(path).incrementAndGet();
        } else {
            AtomicInteger count = new AtomicInteger(1);
            usageCounts.put(path, count);
        }
    }

    /**
     * Releasing a path that was never acquired does nothing. The entry is removed when its count
     * reaches zero, so a later acquire starts again at 1.
     */
    public static final synchronized void release(String path) {
        if (usageCounts.containsKey(path)) {
            if (usageCounts.get(path).decrementAndGet() <= 0) {
                usageCounts.remove(path);
            }
        }
    }

}
