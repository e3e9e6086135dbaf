package com.evledex.mgmt.download;

/**
 * 下载异常.
 */
public final class DownloadException extends Exception {
}
