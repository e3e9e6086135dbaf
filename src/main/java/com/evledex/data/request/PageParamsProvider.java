package com.evledex.data.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages by number: "pn" is the page, counted from 1, and "ps" the page size, which stays as the
 * caller set it. Every other param is carried over unchanged.
 */
public class PageParamsProvider<T> implements ParamsProvider<T> {

    private static final String PAGE_NUMBER = "pn";
    private static final int FIRST_PAGE = 1;

    @Override
    public boolean isFirstPage(Map<String, String> params) {
        return getPageNumber(params) == FIRST_PAGE;
    }

    @Override
    public Map<String, String> getFirstPageParams(Map<String, String> params) {
        return withPageNumber(params, FIRST_PAGE);
    }

    @Override
    public Map<String, String> getNextPageParams(Map<String, String> params) {
        return withPageNumber(params, getPageNumber(params) + 1);
    }

    /**
     * Missing or unreadable page numbers count as the first page.
     */
    private static int getPageNumber(Map<String, String> params) {
        String value = params == null ? null : params.get(PAGE_NUMBER);
        if (value == null) {
            return FIRST_PAGE;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return FIRST_PAGE;
        }
    }

    private static Map<String, String> withPageNumber(Map<String, String> params, int pageNumber) {
        Map<String, String> map = params == null ? new HashMap<String, String>()
                : new HashMap<>(params);
        map.put(PAGE_NUMBER, String.valueOf(pageNumber));
        return map;
    }
}
