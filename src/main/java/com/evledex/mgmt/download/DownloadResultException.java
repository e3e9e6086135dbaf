/*
 * Checked exception carrying a public numeric errorCode with its message. The three-argument
 * constructor also records the underlying cause.
 */
package com.evledex.mgmt.download;

/**
 * 带错误码的下载异常
 */
public final class DownloadResultException extends Exception {
	public int errorCode;

	public DownloadResultException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

    public DownloadResultException(int errorCode, String msg, Throwable t) {
        super(msg, t);
        this.errorCode = errorCode;
    }
}
