package com.evledex.data.request;

import java.util.Map;

/**
 * Builds the params of the pages a PagedRequest loads; T is the page type of the request.
 */
public interface ParamsProvider<T> {

    /**
     * Whether these params ask for the first page, whose reply replaces what was loaded before.
     */
    boolean isFirstPage(Map<String, String> params);

    /**
     * The params of the first page, built from the current ones.
     */
    Map<String, String> getFirstPageParams(Map<String, String> params);

    /**
     * The params of the page after the one these params loaded.
     */
    Map<String, String> getNextPageParams(Map<String, String> params);
}
