/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for error.UnKnownHostError.
 */
package com.b.a.e;

/**
 * Reported to onFailed when the server's host name could not be resolved.
 */
public class h extends Exception {

    public h(String message, Throwable cause) {
        super(message, cause);
    }
}
