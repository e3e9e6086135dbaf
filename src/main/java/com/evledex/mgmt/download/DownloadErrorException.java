/*
 * Checked exception whose public errorCode field carries a numeric code alongside the message.
 */
package com.evledex.mgmt.download;

/**
 * 带错误码的下载异常.
 */
public final class DownloadErrorException extends Exception {
	public int errorCode;

    public DownloadErrorException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }
}
