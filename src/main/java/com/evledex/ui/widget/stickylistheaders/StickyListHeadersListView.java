package com.evledex.ui.widget.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list whose rows are grouped under section headers from a StickyHeaderAdapter. Each section
 * header is shown above the first row of its section, and the header of the section at the top of
 * the list stays pinned there until the next section's header pushes it out.
 */
public class StickyListHeadersListView extends FrameLayout {

    private final ListView list;
    private StickyHeaderAdapter adapter;
    private WrapperAdapter wrapperAdapter;
    private AbsListView.OnScrollListener scrollListener;

    /**
     * The pinned copy of the current section's header, laid over the top of the list.
     */
    private View stickyHeader;
    private long stickyHeaderId;
    private boolean stickyHeaderStale;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The pinned header is bound again on the next scroll callback, which the list makes
            // after laying out the changed rows.
            stickyHeaderStale = true;
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onInvalidated() {
            stickyHeaderStale = true;
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyDataSetInvalidated();
            }
        }
    };

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        list = new ListView(context);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
                updateStickyHeader(firstVisibleItem);
            }
        });
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The inner list, for the list calls this view does not pass on itself.
     */
    protected final ListView getWrappedList() {
        return list;
    }

    public final void setAdapter(StickyHeaderAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        clearStickyHeader();
        if (adapter == null) {
            wrapperAdapter = null;
            list.setAdapter(null);
            return;
        }
        adapter.registerDataSetObserver(dataObserver);
        wrapperAdapter = new WrapperAdapter(adapter);
        list.setAdapter(wrapperAdapter);
    }

    public final StickyHeaderAdapter getAdapter() {
        return adapter;
    }

    public final void addHeaderView(View v) {
        list.addHeaderView(v);
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * The visible rows of the inner list. A row that starts a section is a HeaderWrapper around
     * the adapter's item view.
     */
    public final View getListChildAt(int index) {
        return list.getChildAt(index);
    }

    public final int getListChildCount() {
        return list.getChildCount();
    }

    /**
     * Lets an enclosing pull-to-refresh container see whether the list can still scroll up.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return list.canScrollVertically(direction);
    }

    private void clearStickyHeader() {
        if (stickyHeader != null) {
            removeView(stickyHeader);
            stickyHeader = null;
        }
    }

    /**
     * Pins the header of the section that holds the first visible adapter row, and shifts it up
     * when the next section's header is about to reach it.
     */
    private void updateStickyHeader(int firstVisibleItem) {
        int position = firstVisibleItem - list.getHeaderViewsCount();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            clearStickyHeader();
            return;
        }
        long headerId = adapter.getHeaderId(position);
        if (stickyHeader == null || headerId != stickyHeaderId || stickyHeaderStale) {
            View header = adapter.getHeaderView(position, stickyHeader, this);
            if (header != stickyHeader) {
                clearStickyHeader();
                ViewGroup parent = (ViewGroup) header.getParent();
                if (parent != null) {
                    parent.removeView(header);
                }
                stickyHeader = header;
                addView(stickyHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            stickyHeaderId = headerId;
            stickyHeaderStale = false;
        }
        if (stickyHeader.getMeasuredHeight() == 0) {
            stickyHeader.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int headerHeight = stickyHeader.getMeasuredHeight();
        int offset = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getTop() <= 0) {
                continue;
            }
            if (child instanceof HeaderWrapper && ((HeaderWrapper) child).hasHeader()) {
                if (child.getTop() < headerHeight) {
                    offset = child.getTop() - headerHeight;
                }
                break;
            }
        }
        stickyHeader.setTranslationY(offset);
    }

    /**
     * Hands out the adapter's rows wrapped in HeaderWrappers, with the section header added to
     * the first row of each section.
     */
    private final class WrapperAdapter extends BaseAdapter {
        private final StickyHeaderAdapter delegate;

        WrapperAdapter(StickyHeaderAdapter delegate) {
            this.delegate = delegate;
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return delegate.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return delegate.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return delegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return delegate.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HeaderWrapper wrapper = convertView instanceof HeaderWrapper
                    ? (HeaderWrapper) convertView : new HeaderWrapper(getContext());
            View item = delegate.getView(position, wrapper.getItemView(), wrapper);
            View header = null;
            if (position == 0
                    || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1)) {
                header = delegate.getHeaderView(position, wrapper.getHeaderView(), wrapper);
            }
            wrapper.update(item, header);
            return wrapper;
        }
    }
}
