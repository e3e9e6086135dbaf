package com.evledex.mgmt.download;

/**
 * 文件长度与服务器返回的长度不一致.
 */
public final class LengthMismatchException extends Exception {
}
