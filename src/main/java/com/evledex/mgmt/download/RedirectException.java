package com.evledex.mgmt.download;

/**
 * 服务器要求重定向，带下载状态.
 */
public final class RedirectException extends Exception {
    /**
     * The task state at the moment of the redirect.
     */
    public int state;

    public RedirectException(int state, String msg) {
        super(msg);
        this.state = state;
    }
}
