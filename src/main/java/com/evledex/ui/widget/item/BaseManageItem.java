/*
 * Base class for rows in a managed list that can be selected and expanded. Each row keeps one
 * Keyed data item, reports checkbox changes to a SelectionListener, and passes panel expand and
 * collapse events on to an outer ExpandListener. Subclasses supply the checkbox and panel and
 * register this object as their listener. The base class then forwards each event together with
 * the row's stored data.
 */
package com.evledex.ui.widget.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evledex.adapter.ManageAdapter.SelectionListener;
import com.evledex.mgmt.domain.Keyed;
import com.evledex.ui.widget.DGRelativeLayout;
import com.evledex.ui.widget.ExpandablePanel;
import com.evledex.ui.widget.ExpandablePanel.ExpandListener;

public abstract class BaseManageItem extends DGRelativeLayout implements
        CompoundButton.OnCheckedChangeListener, ExpandListener {
    protected SelectionListener checkListener;
    private ExpandListener panelListener;
    /**
     * Set through setData; every forwarded event carries this object, so it should be set before
     * the row reports anything.
     */
    protected Keyed data;

    public BaseManageItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseManageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseManageItem(Context context) {
        super(context);
    }

    public abstract CheckBox getCheckBox();

    public abstract ExpandablePanel getExpandPanel();

    public final void setData(Keyed data) {
        this.data = data;
    }

    public final Keyed getData() {
        return data;
    }

    public final void setCheckListener(SelectionListener checkListener) {
        this.checkListener = checkListener;
    }

    public final void setPanelListener(ExpandListener panelListener) {
        this.panelListener = panelListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes from any other compound button on the row are ignored, and a null listener drops
        // the change.
        if (buttonView == getCheckBox() && checkListener != null) {
            checkListener.onSelectionChanged(data, isChecked);
        }
    }

    @Override
    public final void onExpand(View handle, View content, int position, Keyed data) {
        if (panelListener != null) {
            panelListener.onExpand(handle, content, position, this.data);
        }
    }

    @Override
    public final void onCollapse(View handle, View content, int position, Keyed data) {
        if (panelListener != null) {
            panelListener.onCollapse(handle, content, position, this.data);
        }
    }
}
