/*
 * Guards downloads against running out of storage. ensureSpace adds each call's size to a running
 * count and checks free space only once the count reaches 1 MiB. ensureSpaceAt resets the count
 * and compares against the free space of the default storage directory, which is resolved once
 * when the singleton is built. A shortfall is reported by throwing DownloadStopException with code
 * 13.
 */
package com.evledex.mgmt.download;

import android.content.Context;
import android.os.StatFs;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.libcore.storage.StoragePaths;

import java.io.File;

/**
 * 存储空间检测
 */
public final class StorageSpaceChecker {

	private static StorageSpaceChecker instance;
	private final File directory;

	private int pendingBytes = 0;

	private StorageSpaceChecker(Context context) {
		directory = StoragePaths.getDefaultStorageDir(context);
	}

    public synchronized static StorageSpaceChecker getInstance(Context context) {
		return instance != null ? instance : (instance = new StorageSpaceChecker(context));
	}

	/**
	 * 确定用户存储空间是否足够
	 *
	 * @param path 文件路径
     * @param sizePreserving 文件大小
     * @throws DownloadStopException 存储空间不足抛的异常
	 */
    public final void ensureSpace(String path, long sizePreserving) throws DownloadStopException {
        // Example: three calls of 400000 bytes bring the count to 400000, 800000 and 1200000. Only
        // the third call checks, and it checks its own 400000, not the total.
        int pendingBytes = addPending(sizePreserving);
        if (pendingBytes < 1048576) {
            return;
        }
		// 累计的字节数超过1M时才去检测存储空间是否足够
        ensureSpaceAt(path, sizePreserving);
	}

	/**
	 * 检测存储目录是否有足够的空间
	 *
	 * @param path 文件路径
	 * @param sizePreserving 文件大小
	 * @throws DownloadStopException 存储空间不足抛的异常
	 */
	public final void ensureSpaceAt(String path, long sizePreserving) throws DownloadStopException {
		// The count is cleared before the argument checks, so even a call that throws leaves the
		// next window starting from zero.
		resetPending();
		if (path == null) {
            throw new IllegalArgumentException("path can't be null");
        } else if (directory == null) {
            throw new IllegalStateException("invalid combination of "
                    + " path: " + path);
        } else {
            // Space is measured on the stored directory; path is only checked for null.
            checkSpace(directory, sizePreserving);
        }
	}

	/**
	 * 检测存储是否足够.
	 *
	 * @param file 文件
	 * @param sizePreserving 文件大小
	 * @throws DownloadStopException 存储空间不足抛的异常
	 */
	private synchronized void checkSpace(File file, long sizePreserving) throws DownloadStopException {
		if (sizePreserving == 0) {
			return;
		}

		StatFs fs = new StatFs(file.getPath());
		long invalidBytes = 4L;
		// Four blocks are held back. Because invalidBytes is long, the product is computed in
		// long, e.g. 1000 free blocks of 4096 bytes give 996 * 4096 = 4079616 bytes.
		long bytesAvailable = (fs.getAvailableBlocks() - invalidBytes) * fs.getBlockSize();

		if (bytesAvailable < sizePreserving) {
			throw new DownloadStopException(13,
                    SygApp.getInstance().getString(R.string.sd_no_space));
		}
	}

    private synchronized int addPending(long pendingBytes) {
        long total = this.pendingBytes + pendingBytes;
        // Clamping keeps a sum above Integer.MAX_VALUE from wrapping negative when narrowed to
        // int.
        this.pendingBytes = (int) Math.min(total, Integer.MAX_VALUE);
        return this.pendingBytes;
    }

	private synchronized void resetPending() {
        this.pendingBytes = 0;
	}

}
