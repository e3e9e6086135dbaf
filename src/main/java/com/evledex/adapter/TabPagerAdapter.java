package com.evledex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.evledex.fragment.UriObserverFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for a tabbed screen. Pages are added with a title, the class name of their
 * fragment and its arguments; each fragment is created once, when the pager or a caller first
 * asks for it. The first tab can carry a count, shown as a badge by CustomTabPageIndicator.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final List<Page> pages = new ArrayList<>();
    private final SparseArray<UriObserverFragment> fragments = new SparseArray<>();
    private int firstPageIndex;

    public TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Adds a page at the end. fragmentClassName must name a UriObserverFragment subclass.
     */
    public final void addPage(String title, String fragmentClassName, Bundle args) {
        pages.add(new Page(title, fragmentClassName, args));
        notifyDataSetChanged();
    }

    /**
     * Returns the page's fragment, creating it if the pager has not done so yet.
     */
    public final UriObserverFragment getOrCreateFragment(int position) {
        UriObserverFragment fragment = fragments.get(position);
        if (fragment == null) {
            Page page = pages.get(position);
            fragment = (UriObserverFragment) Fragment.instantiate(context, page.className, page.args);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    /**
     * Sets the count shown on the first tab; 0 shows none.
     */
    public final void setFirstPageIndex(int count) {
        this.firstPageIndex = count;
    }

    /**
     * The count shown on the tab at position: the first tab's count, 0 for the others.
     */
    public final int getPageIndex(int position) {
        return position == 0 ? firstPageIndex : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return getOrCreateFragment(position);
    }

    /**
     * A fragment the FragmentManager restored after the activity was recreated replaces the one
     * remembered for that position.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        fragments.put(position, (UriObserverFragment) fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    private static final class Page {
        final String title;
        final String className;
        final Bundle args;

        Page(String title, String className, Bundle args) {
            this.title = title;
            this.className = className;
            this.args = args;
        }
    }
}
