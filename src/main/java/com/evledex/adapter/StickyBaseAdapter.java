/*
 * Base for paged list adapters that also supply sticky headers; it passes a null context to
 * PagedListAdapter.
 */
package com.evledex.adapter;

import com.evledex.data.api.to.Pageable;
import com.evledex.ui.widget.stickylistheaders.StickyHeaderAdapter;

public abstract class StickyBaseAdapter<T extends Pageable<E>, E> extends PagedListAdapter<T, E>
        implements StickyHeaderAdapter {
    protected StickyBaseAdapter() {
        super(null);
    }
}
