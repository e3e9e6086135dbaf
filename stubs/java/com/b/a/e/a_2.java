/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for error.NetworkError.
 */
package com.b.a.e;

/**
 * Reported to onFailed when no connection could be made to the server.
 */
public class a_2 extends Exception {

    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
