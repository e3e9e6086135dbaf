package com.evledex.ui.widget;

import com.android.volley.VolleyError;

/**
 * 网络加载监听
 *
 */
public interface LoadListener {
    /**
     * Callbacks for one network load.
     */
    void onRequestStart();

    void onProgress(int process);

    void onError(VolleyError error);

    /**
     * 处理逻辑
     *
     * @param failed  是否失败
     * @param hasNext 是否有下一页
     */
    void onResult(boolean failed, boolean hasNext);
}
