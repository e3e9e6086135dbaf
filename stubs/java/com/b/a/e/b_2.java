/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for error.NotFoundCacheError.
 */
package com.b.a.e;

/**
 * Reported to onFailed when no cached reply exists for the request.
 */
public class b_2 extends Exception {

    public b_2(String message, Throwable cause) {
        super(message, cause);
    }
}
