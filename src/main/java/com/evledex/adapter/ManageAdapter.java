/*
 * Base list adapter for management pages that keeps selection and expansion state by string key
 * rather than by position. updateData rebuilds the key list, drops selected keys that are no
 * longer present, and then posts the subclass hook onDataChanged to the main thread. Rows report
 * selection changes through selectionListener, which updates the keys and passes the new count to
 * ManageActivity. panelListener keeps at most one row recorded as expanded.
 */
package com.evledex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.evledex.SygApp;
import com.evledex.fragment.ManageListFragment;
import com.evledex.mgmt.domain.Keyed;
import com.evledex.ui.ManageActivity;
import com.evledex.ui.widget.ExpandablePanel;
import com.evledex.ui.widget.item.BaseManageItem;
import com.evledex.ui.widget.stickylistheaders.HeaderWrapper;
import com.evledex.ui.widget.stickylistheaders.StickyHeaderAdapter;
import com.evledex.ui.widget.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 管理页面的adapter
 *
 */
public abstract class ManageAdapter extends BaseAdapter implements SectionIndexer, StickyHeaderAdapter {

	protected Context context;
	protected StickyListHeadersListView listView;
	protected ManageListFragment fragment;

	public ManageAdapter(StickyListHeadersListView listv, ManageListFragment fragment, Context context) {
		this.listView = listv;
		this.fragment = fragment;
		this.context = context;
	}

	/**
	 * item选中状态变化时触发，选中状态统一由adapter维护，并通知ManageActivity更新选中数量
	 */
	protected SelectionListener selectionListener = new SelectionListener() {
		@Override
		public final void onSelectionChanged(Keyed data, boolean isSelected) {
			ManageAdapter adapter = ManageAdapter.this;
			
			// selectItem and deselectItem ignore keys that are already selected or already absent,
			// so a repeated report does not change the count.
			if (isSelected)
				adapter.selectItem(data);
			else
				adapter.deselectItem(data);
			ManageListFragment manageFragment = adapter.fragment;
			FragmentActivity activity = manageFragment.getActivity();
			if (activity != null && activity instanceof ManageActivity) {
				ManageActivity manageActivity = (ManageActivity) activity;
				// The count is read from the fragment's current adapter, which may not be this
				// object.
				ManageAdapter fragmentAdapter = manageFragment.getAdapter();
				int selectedCount = fragmentAdapter.getSelectedKeys().size();
				fragmentAdapter.isAllSelected();
				manageActivity.updateSelectionMode(selectedCount);
			}
		}
	};

	public interface SelectionListener {
		void onSelectionChanged(Keyed data, boolean isSelected);
	}

	/**
	 * 选中列表项
	 */
	public final void selectItem(Keyed data) {

		// Selection is by key, so rows that share a key are selected together.
		if (!isSelected(data)) {
			this.selectedKeys.add(data.getKey());
			notifyDataSetChanged();
		}
	}

	/**
	 * 检查是否选中
	 */
	protected final boolean isSelected(Keyed data) {
		return selectedKeys.contains(data.getKey());
	}

	/**
	 * 整个页面是否全选
	 */
	public final boolean isAllSelected() {
		// Compares only the two counts.
		return selectedKeys.size() == allKeys.size();
	}

	/**
	 * 移除选中项
	 */
	public final void deselectItem(Keyed data) {
		if (isSelected(data)) {
			this.selectedKeys.remove(data.getKey());
			notifyDataSetChanged();
		}
	}

	/**
	 * 选中所有项
	 */
	public final void selectAll() {

		this.selectedKeys.clear();
		this.selectedKeys.addAll(this.allKeys);
		notifyDataSetChanged();
	}

	/**
	 * 清空选中项
	 */
	public final void clearSelection() {
		this.selectedKeys.clear();
		notifyDataSetChanged();
	}

	/**
	 * 反选所有项
	 */
	public final void invertSelection() {

		// Example: with all keys [a, b, c] and [b] selected, the selection becomes [a, c].
		List<String> keys = new ArrayList<String>(this.allKeys);
		keys.removeAll(this.selectedKeys);
		this.selectedKeys.clear();
		this.selectedKeys.addAll(keys);
		notifyDataSetChanged();
	}

	/**
	 * 获取所有已经选中的key
	 */
	public final List<String> getSelectedKeys() {
		// Returns a copy, so callers cannot change the adapter's selection through it.
		List<String> keys = new ArrayList<String>();
		keys.addAll(this.selectedKeys);
		return keys;
	}

	private List<String> allKeys = new ArrayList<String>();
	private List<String> selectedKeys = new ArrayList<String>();

	/**
	 * 保存已展开的列表项
	 */
	private HashMap<String, Keyed> expandedItems = new HashMap<String, Keyed>();

	/**
	 * 某项展开时先收起其它已展开的项，再记录该项；收起时移除记录
	 */
	ExpandablePanel.ExpandListener panelListener = new ExpandablePanel.ExpandListener() {
		@Override
		public final void onExpand(View handle, View content, int position, Keyed data) {

			// Before the new item is recorded, each visible row whose key is recorded as expanded
			// has its panel toggled closed; rows scrolled out of view are not toggled, but the
			// record is cleared anyway.
			if (!expandedItems.isEmpty()) {

				int count = listView.getListChildCount();
				for (int i = 0; i < count; i++) {

					View v = listView.getListChildAt(i);
					// Rows may be wrapped with a sticky header, so the item view is unwrapped
					// first.
					if (v instanceof HeaderWrapper) {
						v = ((HeaderWrapper) v).getItemView();
					}

					if (v instanceof BaseManageItem) {
						BaseManageItem childView = (BaseManageItem) v;
						ExpandablePanel ep = childView.getExpandPanel();
						if (ep != null) {
							Keyed itemData = childView.getData();
							if (expandedItems.containsKey(itemData.getKey())) {
								ep.toggle();
							}
						}
					}
				}
				expandedItems.clear();
			}

			String key = data.getKey();
			if (!expandedItems.containsKey(key)) {
				expandedItems.put(key, data);
			}
		}

		@Override
		public final void onCollapse(View handle, View content, int position, Keyed data) {
			String key = data.getKey();
			expandedItems.remove(key);
		}
	};

	/**
	 * 判断是否展开
	 */
	protected final boolean isExpanded(Keyed data) {
		return expandedItems.containsKey(data.getKey());
	}

	protected abstract void onDataChanged(List<? extends Keyed> data, Bundle bundle);

	/**
	 * 外部调用入口，更新数据到适配器中
	 * 调用线程可能是后台线程，onDataChanged通过主线程Handler执行
	 */
	public final void updateData(final List<? extends Keyed> data,  final Bundle bundle) {
		allKeys.clear();
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				Keyed clickableItem = data.get(i);
				String key = clickableItem.getKey();

				// Duplicate keys in the data are kept only once.
				if (!allKeys.contains(key)) {
					allKeys.add(key);
				}
			}
		}

		List<String> selKeys = new ArrayList<String>();

		// Selected keys that are absent from the new data are dropped.
		for (String key : selectedKeys) {
			if (allKeys.contains(key)) {
				selKeys.add(key);
			}
		}
		selectedKeys = selKeys;

		// allKeys and selectedKeys change at once on the calling thread, while only onDataChanged
		// waits for the main thread.
		SygApp.post2(new Runnable() {
			@Override
			public void run() {
				onDataChanged(data,bundle);
			}
		});
	}

    public static interface ItemClickListener {
        void onItemClick(Keyed clickableItem);
    }
}
