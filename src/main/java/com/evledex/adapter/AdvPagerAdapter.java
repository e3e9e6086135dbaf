/*
 * Pager adapter for the home banner that builds one AdvFragment per banner picture. When there are
 * at least two banners, it adds a copy of the last one before the first and a copy of the first
 * after the last, for looping. Construction and setAdvList both go through rebuildFragments, which
 * raises an id offset so rebuilt pages get fresh item ids. getItemPosition makes every page reload
 * after notifyDataSetChanged.
 */
package com.evledex.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evledex.SygApp;
import com.evledex.data.api.to.IndexAdvTO;
import com.evledex.fragment.AdvFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播海报适配器
 */
public final class AdvPagerAdapter<T extends IndexAdvTO> extends FragmentPagerAdapter implements com.viewpagerindicator.IconPagerAdapter {

	// 广告位列表
	protected List<T> advList;

	// fragment列表
	private List<Fragment> fragments;

	// fragment id偏移
	private int idOffset;

    public AdvPagerAdapter(FragmentManager fragmentManager, List<T> advList) {
        super(fragmentManager);
        this.advList = advList;
        // A null or empty list leaves fragments null, so getCount returns 0 until setAdvList
        // supplies items.
        if (advList == null || advList.size() == 0) {
			return;
		}
        rebuildFragments();
    }

	/**
	 * 添加广告位列表
	 */
	public final void setAdvList(List<T> advList) {
		// 列表为空时直接设置
		if (this.advList == null) {
			// When no list was held, the new one is stored and its fragments are built.
			this.advList = advList;
			if (advList != null) {
				rebuildFragments();
			}
			return;
		}

		// 更新
		if (advList != null) {
			// The held list is changed in place, so the list passed to the constructor is cleared
			// and refilled too; a null argument keeps the old items and only rebuilds.
			this.advList.clear();
			this.advList.addAll(advList);
		}
		rebuildFragments();
	}

	/**
	 * 重新构建fragment列表
	 */
	private void rebuildFragments() {
        // 初始化 advFragments
        if (fragments == null) {
            this.fragments = new ArrayList<>();
        } else {
            // 累加id偏移，使重建后的fragment获得新的id
            this.idOffset += this.fragments.size();
            this.fragments.clear();
        }
        int count = advList.size();
        if (count == 0) {
            return;
        } else if (count == 1) {
            // A single item gets one page with no wraparound; the i == 0 branch below then picks
            // that same item, as it is also the last.
            count = 1;
        } else {
            // With n >= 2 items there are n + 2 pages; for [a, b, c] the pages are c, a, b, c, a.
            count = advList.size() + 2;
        }

        // 初始化fragments列表
        for (int i = 0; i < count; i++) {
            AdvFragment frg;
            // 循环展示：首位显示最后一个广告，末位显示第一个广告
            if (i == 0) {
                T t = this.advList.get(this.advList.size() - 1);
                Bundle args = new Bundle();
                args.putString("KEY_ICON", t.getPicture());
                frg = (AdvFragment) Fragment.instantiate(SygApp.getInstance(), AdvFragment.class.getName(),args);
                fragments.add(frg);
            } else if (i == this.advList.size() + 1) {
                T t = this.advList.get(0);
                Bundle args = new Bundle();
                args.putString("KEY_ICON", t.getPicture());
                frg = (AdvFragment) Fragment.instantiate(SygApp.getInstance(), AdvFragment.class.getName(),args);
                fragments.add(frg);
            } else {
                // Middle pages i = 1..n map to item i - 1.
                T t = this.advList.get(i - 1);
                Bundle args = new Bundle();
                args.putString("KEY_ICON", t.getPicture());
                frg = (AdvFragment) Fragment.instantiate(SygApp.getInstance(), AdvFragment.class.getName(),args);
                fragments.add(frg);
            }
        }
    }
	

	/** Every banner page shows the same dot in the indicator; the selected one changes colour. */
	@Override
	public int getIconResId(int index) {
		return com.evledex.R.drawable.banner_indicator_dot;
	}

	@Override
	public final int getCount() {
		if (advList == null || fragments == null || fragments.size() < 1) {
			return 0;
		}
		return fragments.size();
	}
	
	/**
	 * 获取某一行的数据
	 */
	public final IndexAdvTO getAdv(int position) {
        // 限制在列表范围内
        if (position > advList.size() - 1)
            position = advList.size() - 1;
        // Positions are clamped into the list: with 3 items, 7 becomes 2 and -1 becomes 0.
        if (position < 0) {
            position = 0;
        }

        return advList.get(position);
	}
	
	@Override
	public final Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		// FragmentPagerAdapter names its fragments by this id; after a rebuild of 5 pages the
		// offset becomes 5, so the new pages get ids 5..9 instead of reusing 0..4.
		return idOffset + position;
	}

	/**
	 * 返回POSITION_NONE，数据更新时重新加载所有页面
	 */
	@Override
	public final int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
