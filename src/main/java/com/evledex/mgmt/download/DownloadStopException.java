package com.evledex.mgmt.download;

/**
 * Ends a download task; errorCode is the state it stops with (for example 7 when the network is
 * not usable, 13 when storage space is short, 14 on a connect timeout).
 */
public final class DownloadStopException extends Exception {
	/**
	 * Public and mutable. StorageSpaceChecker throws it with code 13 when space is short.
	 */
	public int errorCode;

	public DownloadStopException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public DownloadStopException(int errorCode, String msg, Throwable t) {
		super(msg, t);
		this.errorCode = errorCode;
	}
}
