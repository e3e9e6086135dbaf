/*
 * Title-and-description row, inflated from item_gift_detail_info, that stays hidden until setInfo
 * receives both values; the description is rendered as HTML.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.R;

/**
 * 礼包详情说明信息条目
 */
public class GiftDetailInfoItem extends LinearLayout {

    private TextView titleView;
    private TextView descView;

    public GiftDetailInfoItem(Context context) {
        super(context);
        initViews();
    }

    public GiftDetailInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_gift_detail_info, this, true);
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);

        // Starts hidden so a row that never gets content takes no space.
        setVisibility(GONE);
    }

    public final void setInfo(String title, String content) {
        // A null or empty title or content hides the row and leaves the previous text in place.
        if(TextUtils.isEmpty(content) || TextUtils.isEmpty(title)) {
            setVisibility(GONE);
            return;
        }
        titleView.setText(title);
        // Html.fromHtml turns markup in the content into styled text.
        descView.setText(Html.fromHtml(content));

        setVisibility(VISIBLE);
    }
}
