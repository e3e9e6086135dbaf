/*
 * Hides the screenshot section when there is nothing to show, and otherwise hands the snapshot
 * list to the pager.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.view.View;

import com.evledex.R;
import com.evledex.data.api.to.VideoAndSnapTO;

public final class ResSnapPanel {
    private Context context;
    private View snapView;
    private ResSnapView snapPager;

    public ResSnapPanel(Context context, View view) {
        this.context = context;
        if (null != view) {
            snapView = view.findViewById(R.id.res_detail_snap);
            snapPager = (ResSnapView) view.findViewById(R.id.res_detail_viewpager);
        }
    }

    public void setSnapshots(final VideoAndSnapTO snaps) {
        // The null check comes first, so the count and the list are read only from a non-null
        // object.
        if(snaps == null || snaps.getCategoryCount() <= 0 || snaps.getList().isEmpty()){
            snapView.setVisibility(View.GONE);
        }else {
            snapPager.setSnapList(snaps.getList());
        }
    }
}
