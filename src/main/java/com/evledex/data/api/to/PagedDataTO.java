/*
 * Response wrapper whose Gson-mapped "data" is itself a pager object. It implements Pageable by
 * forwarding each call to that pager.
 */
package com.evledex.data.api.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class PagedDataTO<T extends DGPagerTO<E>, E> extends BaseResponse implements Pageable<E> {

    @SerializedName("data")
    T data;

    public final T getData() {
        return data;
    }

    @Override
    public final boolean hasNextPage() {
        // With no payload, this reports no next page, page 0 and a null list instead of throwing.
        return data == null ? false : data.hasNextPage();
    }

    @Override
    public final int getCurrentPage() {
        return data == null ? 0 : data.getCurrentPage();
    }

    @Override
    public final List<E> getList() {
        return data == null ? null : data.getList();
    }
}
