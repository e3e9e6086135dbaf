/*
 * One tab of the CustomTabView bar, inflated from layout_tab_main_item with an icon, a title and a
 * red spot. It reads the icon, title and color resource IDs from its styleable attributes, or uses
 * fixed defaults when there are none, and starts in the normal state. updateSelection switches the
 * icon and title color by comparing the Integer tag assigned by the parent with the selected
 * index.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.R;

public class CustomTabViewItem extends LinearLayout {

    private int normalIconRes;
    private int selectedIconRes;
    private int titleRes;
    /**
     * These hold color resource IDs rather than color values; each is resolved through getColor
     * whenever it is applied.
     */
    private int normalTextColor;
    private int selectedTextColor;

    private TextView titleView;
    private ImageView iconView;
    private View redSpot;

    public CustomTabViewItem(Context context) {
        this(context, null);
    }

    public CustomTabViewItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTabViewItem);
            // Attributes are read by position in the styleable array: 0 title, 1 normal icon, 2
            // normal color, 3 selected icon, 4 selected color. Each falls back to the same default
            // as the branch without attributes.
            normalIconRes = typedArray.getResourceId(1, R.drawable.main_tab_ic_index_n);
            selectedIconRes = typedArray.getResourceId(3, R.drawable.main_tab_ic_index_s);
            normalTextColor = typedArray.getResourceId(2, R.color.grey);
            selectedTextColor = typedArray.getResourceId(4, R.color.indicator);
            titleRes = typedArray.getResourceId(0, R.string.tab_home);
            typedArray.recycle();
        } else {    //defaults
            normalIconRes = R.drawable.main_tab_ic_index_n;
            selectedIconRes = R.drawable.main_tab_ic_index_s;
            normalTextColor = R.color.grey;
            selectedTextColor = R.color.indicator;
            titleRes = R.string.tab_home;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_main_item, this);
        redSpot = view.findViewById(R.id.tab_red_spot);
        titleView = (TextView) view.findViewById(R.id.tab_text);
        iconView = (ImageView) view.findViewById(R.id.tab_icon);
        titleView.setText(titleRes);
        titleView.setTextColor(getContext().getResources().getColor(normalTextColor));
        iconView.setImageResource(normalIconRes);
    }

    /**
     * Does nothing until an Integer tag is set, so an item outside a CustomTabView keeps its
     * initial look.
     */
    public final void updateSelection(int selectTab) {
        Object tag = getTag();
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }
        int tabTag = (int) tag;
        if (tabTag == selectTab) {
            iconView.setImageResource(selectedIconRes);
            titleView.setTextColor(getContext().getResources().getColor(selectedTextColor));
        } else {
            iconView.setImageResource(normalIconRes);
            titleView.setTextColor(getContext().getResources().getColor(normalTextColor));
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public final void setRedSpotVisibility(int redSpotVisibility) {
        redSpot.setVisibility(redSpotVisibility);
    }
}
