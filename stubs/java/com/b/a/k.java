/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for NoHttp.
 */
package com.b.a;

import com.b.a.f.d;

/**
 * Entry point: holds the configuration given at start-up and creates requests.
 */
public class k {

    private static g_2 config;

    /**
     * initialize(InitializationConfig): keeps the configuration used by every later request.
     */
    public static void a(g_2 initializationConfig) {
        config = initializationConfig;
    }

    /**
     * createStringRequest(url, method): a request whose reply body is read as a String.
     */
    public static d a(String url, q method) {
        return new d(url, method);
    }

    /**
     * The configuration given to a(g_2), or a plain one (no cookies, default timeouts) before that.
     */
    public static g_2 getConfig() {
        if (config == null) {
            config = g_2.a(null).d();
        }
        return config;
    }
}
