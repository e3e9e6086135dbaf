package com.evledex.libcore.net;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Turns a download link without a scheme into an absolute http URL.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /**
     * @param key  the client key, sent along as the "key" parameter when not empty
     * @param link a link such as "host/path?query" or "//host/path"
     * @return the absolute URL, or null for an empty link
     */
    public static String build(String key, String link) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        String url = link.trim();
        if (url.startsWith("//")) {
            url = "http:" + url;
        } else if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        if (TextUtils.isEmpty(key)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("key", key).build().toString();
    }
}
