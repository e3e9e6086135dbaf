/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for InitializationConfig.
 */
package com.b.a;

import android.content.Context;

/**
 * Settings shared by every request: timeouts, retries, cookie store and the network executor.
 */
public class g_2 {

    final int connectTimeout;
    final int readTimeout;
    final int retryCount;
    final com.b.a.b.d cookieStore;
    final m executor;

    private g_2(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        retryCount = builder.retryCount;
        cookieStore = builder.cookieStore;
        executor = builder.executor != null ? builder.executor : new m();
    }

    /**
     * Runs one request with these settings; a connection that could not be made is tried again
     * retryCount times.
     */
    public com.b.a.f.h execute(com.b.a.f.d request) {
        com.b.a.f.h response = executor.execute(request, this);
        for (int i = 0; i < retryCount && response.c() instanceof com.b.a.e.a_2; i++) {
            response = executor.execute(request, this);
        }
        return response;
    }

    /**
     * newBuilder(Context).
     */
    public static Builder a(Context context) {
        return new Builder();
    }

    public static class Builder {

        private int connectTimeout = 30 * 1000;
        private int readTimeout = 30 * 1000;
        private int retryCount;
        private com.b.a.b.d cookieStore;
        private m executor;

        /**
         * Connect timeout of 10 s.
         */
        public Builder a() {
            connectTimeout = 10 * 1000;
            return this;
        }

        /**
         * Read timeout of 10 s.
         */
        public Builder b() {
            readTimeout = 10 * 1000;
            return this;
        }

        /**
         * One more try when the connection could not be made at all.
         */
        public Builder c() {
            retryCount = 1;
            return this;
        }

        /**
         * cacheStore(CacheStore): the pay library only posts, and posts are never cached.
         */
        public Builder a(com.b.a.a.e cacheStore) {
            return this;
        }

        /**
         * cookieStore(CookieStore).
         */
        public Builder a(com.b.a.b.d cookieStore) {
            this.cookieStore = cookieStore;
            return this;
        }

        /**
         * networkExecutor(NetworkExecutor).
         */
        public Builder a(m executor) {
            this.executor = executor;
            return this;
        }

        /**
         * build().
         */
        public g_2 d() {
            return new g_2(this);
        }
    }
}
