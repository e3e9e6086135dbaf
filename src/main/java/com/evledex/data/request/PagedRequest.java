package com.evledex.data.request;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A TypedRequest for one page of a list; T is the page type and E the element type. The params
 * always hold those of the page last asked for, and the ParamsProvider turns them into the params
 * of the first or the next page.
 */
public class PagedRequest<T, E> extends TypedRequest<T> {

    private ParamsProvider<?> paramsProvider = new PageParamsProvider<T>();

    public PagedRequest(Context context, String url, Map<String, String> params, Type type) {
        super(context, url, params, type);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setParamsProvider(ParamsProvider<?> paramsProvider) {
        this.paramsProvider = paramsProvider;
    }

    /**
     * Loads the first page; its reply replaces what was loaded before. reload does the same.
     */
    @Override
    public void load() {
        params = paramsProvider.getFirstPageParams(params);
        super.load();
    }

    /**
     * Loads the page after the last one asked for. Ignored while a page is still loading, since
     * scrolling asks again on every move.
     */
    public void reloadWithParams() {
        if (isLoading()) {
            return;
        }
        params = paramsProvider.getNextPageParams(params);
        super.load();
    }

    /**
     * Asks for the last page again, e.g. after it failed.
     */
    public void retry() {
        super.load();
    }
}
