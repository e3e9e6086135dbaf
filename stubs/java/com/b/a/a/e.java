/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for cache.DBCacheStore.
 */
package com.b.a.a;

import android.content.Context;

/**
 * Response cache. The pay library only sends posts, which are not cached, so this store never
 * holds an entry.
 */
public class e {

    public e(Context context) {
    }

    /**
     * setEnable(..): returns this store for the builder.
     */
    public e a() {
        return this;
    }
}
