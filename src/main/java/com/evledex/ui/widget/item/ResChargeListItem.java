/*
 * A search result row for a game's charge discount, made of an icon, a name and an info line. The
 * info line is hidden at creation in guild mode. bindDiscount later fills it with discount text
 * formatted as HTML and shows it, or hides it when the info is null or its ratio is zero.
 */
package com.evledex.ui.widget.item;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.ResDisCountInfoTO;
import com.evledex.ui.widget.DGRelativeLayout;
import com.evledex.util.AppUtils;

public class ResChargeListItem extends DGRelativeLayout {
    private ImageView icon;
    private TextView nameView;
    private TextView infoView;

    public ResChargeListItem(Context context) {
        super(context);
        initViews();
    }

    public ResChargeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.charge_search_item, this);
        icon = (ImageView) findViewById(R.id.game_charge_icon);
        nameView = (TextView) findViewById(R.id.game_charge_name);
        infoView = (TextView) findViewById(R.id.game_charge_info);
        // Guild mode hides the discount line at the start, but a later bindDiscount call can still
        // change whether it is visible.
        if (SygApp.isGuildMode()) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setVisibility(View.VISIBLE);
        }
    }

    public final void setName(CharSequence gameName) {
        nameView.setText(gameName);
    }

    public final void bindDiscount(ResDisCountInfoTO discountInfo) {
        if (discountInfo != null) {
            String html;
            if (ResDisCountInfoTO.ratioIsZero(discountInfo)) {
                infoView.setVisibility(View.GONE);
            } else {
                // When getGuildFirstRaito and getGuildNormalRaito are equal, one discount figure
                // fills a single-value string. Otherwise formatDiscount is called with arguments 1
                // and 2 to fill a string with two values.
                if (discountInfo.getGuildFirstRaito() == discountInfo
                        .getGuildNormalRaito()) {
                    html = String.format(
                            getResources().getString(R.string.game_charge_discount_info_2_color),
                            AppUtils.formatDiscount(1, discountInfo));
                } else {
                    html = String.format(
                            getResources().getString(R.string.game_charge_discount_info_color),
                            AppUtils.formatDiscount(1, discountInfo), AppUtils
                                    .formatDiscount(2, discountInfo));
                }
                infoView.setVisibility(View.VISIBLE);
                // The format strings contain markup, so the text goes through Html.fromHtml to
                // apply its styling.
                infoView.setText(Html.fromHtml(html));
            }
        } else {
            infoView.setVisibility(View.GONE);
        }
    }

    public final ImageView getIcon() {
        return icon;
    }
}
