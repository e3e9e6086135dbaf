package com.evledex.mgmt.link;

import android.content.Context;

/**
 * 下载链接解析
 */
public abstract class LinkResolver {

    /** 上下文 */
    protected Context context;

    public LinkResolver(Context context) {
        this.context = context;
    }

    /**
     * 根据url，解析出实际的下载链接
     *
     * @param url 应用url
     * @return 实际的下载链接
     */
    public abstract String resolve(String url);
}
