/*
 * Rewrites a download URL with UrlBuilder.build and the API cipher key, then appends an f query
 * parameter when the result has none; an empty result is returned as is.
 */
package com.evledex.mgmt.link;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evledex.data.api.ApiParams;
import com.evledex.libcore.net.UrlBuilder;

/**
 * 修改下载链接到相应的格式
 */
public final class FormatLinkResolver extends LinkResolver {

    private ApiParams api;

    public FormatLinkResolver(Context context) {
        super(context);
        api = ApiParams.getInstance(context);
    }

    @Override
    public final String resolve(String url) {
        String format = UrlBuilder.build(api.getCipherKey(), url);
        if (!TextUtils.isEmpty(format)) {
            Uri uri = Uri.parse(format);
            String fVal = uri.getQueryParameter("f");
            // If f is missing or empty, f=digua is appended; an existing non-empty value is kept
            // unchanged.
            if (TextUtils.isEmpty(fVal)) {
                Uri.Builder builder = uri.buildUpon();
                builder.appendQueryParameter("f", "digua");
                uri = builder.build();
            }
            return uri.toString();
        }
        return format;
    }
}
