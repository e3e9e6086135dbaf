package com.evledex.mgmt.download;

/**
 * 存储空间异常
 */
public final class StorageSpaceException extends Exception {
	/**
	 * Public and mutable. StorageSpaceChecker throws it with code 13 when space is short.
	 */
	public int errorCode;

	public StorageSpaceException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public StorageSpaceException(int errorCode, String msg, Throwable t) {
		super(msg, t);
		this.errorCode = errorCode;
	}
}
