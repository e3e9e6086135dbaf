/*
 * Checked download exception carrying only a message, with no error code.
 */
package com.evledex.mgmt.download;

/**
 * 下载任务异常.
 */
public final class DownloadTaskException extends Exception {

    public DownloadTaskException(String msg) {
        super(msg);
    }
}
