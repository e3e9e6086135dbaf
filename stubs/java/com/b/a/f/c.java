/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This interface stands for rest.OnResponseListener.
 */
package com.b.a.f;

/**
 * Callbacks of a queued request, all on the main thread, in this order: onStart, then onSucceed or
 * onFailed, then onFinish. what is the number the request was queued under.
 */
public interface c {

    void onStart(int what);

    /**
     * The server answered (any HTTP status); response.b() is the body.
     */
    void onSucceed(int what, h response);

    /**
     * No answer; response.c() tells why.
     */
    void onFailed(int what, h response);

    void onFinish(int what);
}
