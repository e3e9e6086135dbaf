/*
 * Contract for one page of results: its items, its page number and whether more pages follow.
 */
package com.evledex.data.api.to;

import java.util.List;

public interface Pageable<T> {

    public boolean hasNextPage();

    public int getCurrentPage();

    public List<T> getList();

}
