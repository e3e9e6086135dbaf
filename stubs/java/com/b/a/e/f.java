/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for error.TimeoutError.
 */
package com.b.a.e;

/**
 * Reported to onFailed when the server did not answer in time.
 */
public class f extends Exception {

    public f(String message, Throwable cause) {
        super(message, cause);
    }
}
