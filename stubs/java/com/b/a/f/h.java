/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for rest.Response<String>.
 */
package com.b.a.f;

/**
 * Outcome of one request: the reply body, or the exception that kept it from arriving.
 */
public class h {

    private final String body;
    private final Exception exception;

    public h(String body, Exception exception) {
        this.body = body;
        this.exception = exception;
    }

    /**
     * get(): the reply body as a String.
     */
    public Object b() {
        return body;
    }

    /**
     * getException().
     */
    public Exception c() {
        return exception;
    }
}
