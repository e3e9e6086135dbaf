/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for cookie.DBCookieStore.
 */
package com.b.a.b;

import android.content.Context;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookie store: keeps the cookies servers set (in memory, for the life of the process) and sends
 * them back with later requests to the same host.
 */
public class d {

    private final CookieManager cookies = new CookieManager();

    public d(Context context) {
    }

    /**
     * setEnable(..): returns this store for the builder.
     */
    public d a() {
        return this;
    }

    /**
     * Cookie headers to send to the given address.
     */
    public Map<String, List<String>> get(URI uri) throws IOException {
        return cookies.get(uri, new HashMap<String, List<String>>());
    }

    /**
     * Keeps the Set-Cookie headers of a reply.
     */
    public void save(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        cookies.put(uri, responseHeaders);
    }
}
