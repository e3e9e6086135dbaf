/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for error.URLError.
 */
package com.b.a.e;

/**
 * Reported to onFailed when the request URL is malformed.
 */
public class g extends Exception {

    public g(String message, Throwable cause) {
        super(message, cause);
    }
}
