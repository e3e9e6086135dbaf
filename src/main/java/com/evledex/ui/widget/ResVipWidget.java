package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.R;

/**
 * One row of the VIP price table on the detail page: item name, original price and discounted
 * price.
 */
public class ResVipWidget extends LinearLayout {

    private TextView nameView;
    private TextView priceView;
    private TextView discountView;

    public ResVipWidget(Context context) {
        this(context, null);
    }

    public ResVipWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_res_vip_item, this);
        nameView = (TextView) findViewById(R.id.res_vip_item_name);
        priceView = (TextView) findViewById(R.id.res_vip_price);
        discountView = (TextView) findViewById(R.id.res_vip_discount_price);
    }

    public final void setItemName(String name) {
        nameView.setText(name);
    }

    public final void setPrice(String price) {
        priceView.setText(price);
    }

    public final void setDiscountPrice(String price) {
        discountView.setText(price);
    }

    /**
     * Colour of the discounted price, as a "#rrggbb" string.
     */
    public final void setDiscountColor(String color) {
        discountView.setTextColor(Color.parseColor(color));
    }
}
