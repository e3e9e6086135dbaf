/*
 * A list row that shows either a regular gift with its remaining-stock percentage or a custom gift
 * without the progress section, using one inflated layout for both. setGift and setCustomGift each
 * store their object, look the child views up again and pass the object to the GiftButton for its
 * own binding. Whichever of the two is called last decides what the row shows. addDivider adds a
 * 1dp line at the bottom, inset 16dp on each side.
 */
package com.evledex.ui.widget.item;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.CustomGiftTo;
import com.evledex.data.api.to.GiftTO;
import com.evledex.ui.widget.GiftButton;
import com.evledex.util.ViewUtils;

public class GiftItem extends FrameLayout {
    private Context context;
    private GiftTO gift;
    private CustomGiftTo customGift;

    public GiftItem(Context context) {
        this(context, null);
    }

    public GiftItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.list_item_gift, this, true);
        this.context = context;
    }

    public final GiftTO getGift() {
        return gift;
    }

    public final CustomGiftTo getCustomGift() {
        return customGift;
    }

    public final void setGift(GiftTO gift) {
        this.gift = gift;
        TextView name = (TextView) ViewUtils.findView(this, R.id.gift_name);
        TextView desc = (TextView) ViewUtils.findView(this, R.id.gift_desc);
        TextView progressPercent = (TextView) ViewUtils.findView(this, R.id.gift_progressbar_percent);
        ProgressBar progressBar = (ProgressBar) ViewUtils.findView(this, R.id.gift_progressbar);
        GiftButton button = (GiftButton) ViewUtils.findView(this, R.id.gift_button);
        name.setText(gift.getItemName());
        desc.setText(Html.fromHtml(gift.getDescription()));
        button.bindGift(gift);
        // One percentage, computed from stock and sales, feeds both the label text and the bar.
        // For example, 200 in stock and 150 sold gives 25.
        progressPercent.setText(context.getString(R.string.gift_residue, computePercent(gift.getStocks(), gift.getSaleCnt())));
        progressBar.setProgress(computePercent(gift.getStocks(), gift.getSaleCnt()));
    }

    public final void setCustomGift(CustomGiftTo customGift) {
        this.customGift = customGift;
        TextView name = (TextView) ViewUtils.findView(this, R.id.gift_name);
        TextView desc = (TextView) ViewUtils.findView(this, R.id.gift_desc);
        GiftButton button = (GiftButton) ViewUtils.findView(this, R.id.gift_button);
        View progressLayout = ViewUtils.findView(this, R.id.progress_layout);
        name.setText(customGift.getGiftName());
        desc.setText(Html.fromHtml(customGift.getGiftContent()));
        // Custom gifts show no stock progress, so the whole progress section is hidden.
        progressLayout.setVisibility(GONE);
        button.bindCustomGift(customGift);
    }

    /**
     * Returns the unsold share of sum as a whole percent, rounded down. For example, sum 300 and
     * sale 299 gives 0.33, truncated to 0 and then raised to 1. A sum of 0 returns 0. When sale is
     * larger than sum the result is negative and is returned as it is.
     */
    private static int computePercent(int sum, int sale) {
        int percent = 0;
        if (sum != 0) {
            // a non-empty remainder never shows as 0%
            percent = (int) ((sum - sale) * 100.0f / sum);
            if (percent == 0 && sum - sale != 0) {
                percent = 1;
            }
        }
        return percent;
    }

    public final void addDivider() {
        View divider = new View(getContext());
        // -1 is MATCH_PARENT, so the divider spans the row's width minus the side margins set
        // below.
        LayoutParams params = new LayoutParams(-1, SygApp.dp2px(getContext(), 1.0F));
        params.gravity = Gravity.BOTTOM;
        params.leftMargin = params.rightMargin = SygApp.dp2px(getContext(), 16.0F);
        divider.setBackgroundColor(getResources().getColor(R.color.discovery_item_divider));
        addView(divider, params);
    }
}
