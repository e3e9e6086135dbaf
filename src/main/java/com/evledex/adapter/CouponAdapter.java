/*
 * Renders one paged list row per coupon. getView fetches the coupon for the position and resets
 * the row to its normal look. It then picks a type label, accent colour, background and arrow icon
 * by coupon type. When the adapter is disabled, a grey look and a stamp image chosen from the
 * coupon state override all of that. applyCouponStyle draws the outlined detail button and tints
 * the price texts, so each branch only passes a colour, and the detail link opens the coupon by
 * id.
 */
package com.evledex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.CouponListTO;
import com.evledex.data.api.to.CouponTO;
import com.evledex.data.api.to.PagedDataTO;
import com.evledex.util.Navigator;
import com.evledex.util.ViewUtils;

public class CouponAdapter extends PagedListAdapter<PagedDataTO<CouponListTO, CouponTO>, CouponTO> {

    /**
     * Toggled with setEnabled. When false, every row is drawn greyed out with a stamp instead of
     * the detail link. setEnabled does not redraw, so callers set it before the list is shown or
     * call notifyDataSetChanged afterwards.
     */
    private boolean enabled = true;

    public CouponAdapter(Context context) {
        super(context);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Stay 0 and null for a type outside 1 to 3, which clears the type label background and
        // the detail text's end icon on a reused view.
        int resId = 0;
        Drawable drawable = null;
        View itemView = view;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(
                    R.layout.item_geme_coupon,
                    null);
        }
        TextView typeText = (TextView) ViewUtils.findView(itemView, R.id.tv_coupon_type_igc);
        TextView priceText = (TextView) ViewUtils.findView(itemView, R.id.tv_coupon_price_igc);
        TextView desText = (TextView) ViewUtils.findView(itemView, R.id.tv_coupon_des_igc);
        TextView nameText = (TextView) ViewUtils.findView(itemView, R.id.tv_coupon_name_igc);
        TextView timeText = (TextView) ViewUtils.findView(itemView, R.id.tv_coupon_dead_time_igc);
        final TextView detailText = (TextView) ViewUtils.findView(itemView, R.id.tv_coupon_detail_igc);
        TextView symbolText = (TextView) ViewUtils.findView(itemView, R.id.tv_coupon_money_symbol_igc);
        RelativeLayout body = (RelativeLayout) ViewUtils.findView(itemView,
                R.id.rl_coupon_body_igc);
        ImageView signImg = (ImageView) ViewUtils.findView(itemView,
                R.id.iv_coupon_sign);

        // A null item leaves the row unbound and returns it as it is.
        final CouponTO item = getItemAt(i);
        if (null == item) {
            return itemView;
        }
        detailText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Navigator.openCoupon(context, item.getId());
            }
        });
        // Each bind resets the row to the enabled look before the type switch. The disabled branch
        // below hides the link, shows the stamp and greys the texts, and a recycled view would
        // otherwise keep that state.
        detailText.setVisibility(View.VISIBLE);
        signImg.setVisibility(View.GONE);
        desText.setTextColor(getColor2(R.color.coupon_text));
        nameText.setTextColor(getColor2(R.color.coupon_text));
        timeText.setTextColor(getColor2(R.color.coupon_date_text));

        switch (item.getType()) {
            case 1:// 满减
                typeText.setText(R.string.coupon_type_off);
                applyCouponStyle(detailText, symbolText, priceText, R.color.coupon_type_off);
                body.setBackgroundResource(R.drawable.q_body1);
                drawable = getDrawable2(R.drawable.next2);
                resId = R.drawable.q_nav1;
                break;
            case 2:// 代金券
                typeText.setText(R.string.coupon_type_replace);
                applyCouponStyle(detailText, symbolText, priceText, R.color.coupon_type_replace);
                body.setBackgroundResource(R.drawable.q_body);
                drawable = getDrawable2(R.drawable.next1);
                resId = R.drawable.q_nav;
                break;
            case 3:// 钱包
                typeText.setText(R.string.coupon_type_wallet);
                applyCouponStyle(detailText, symbolText, priceText, R.color.coupon_type_wallet);
                body.setBackgroundResource(R.drawable.q_body2);
                drawable = getDrawable2(R.drawable.next3);
                resId = R.drawable.q_nav2;
                break;
            default:
                break;
        }
        // setCompoundDrawables needs explicit bounds; using the intrinsic width and height draws
        // the arrow at its natural size.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
        }
        detailText.setCompoundDrawables(null, null, drawable, null);
        // This padding is given in raw pixels, not dp.
        detailText.setCompoundDrawablePadding(10);
        typeText.setBackgroundResource(resId);
        // Runs after the type switch, so its grey colours, q_body3 background and q_nav3 label
        // replace the type-specific ones; only the label text stays type-specific. A state value
        // of 3 picks the used stamp, and any other state picks the disabled stamp.
        if (!enabled) {
            applyCouponStyle(detailText, symbolText, priceText, R.color.grey);
            int coupomState = item.getStateShow();
            boolean hasUsed = coupomState == 3 ? true : false;
            desText.setTextColor(getColor2(R.color.grey));
            nameText.setTextColor(getColor2(R.color.grey));
            timeText.setTextColor(getColor2(R.color.grey));
            detailText.setVisibility(View.GONE);
            signImg.setVisibility(View.VISIBLE);
            if (hasUsed) {
                signImg.setImageResource(R.drawable.coupon_used);
            } else {
                signImg.setImageResource(R.drawable.coupon_disable);
            }
            body.setBackgroundResource(R.drawable.q_body3);
            typeText.setBackgroundResource(R.drawable.q_nav3);
        }

        priceText.setText(String.valueOf(item.getAmount()));
        desText.setText(item.getRuleContent());
        nameText.setText(item.getTitle());
        timeText.setText(item.getTimeRuleContent());
        return itemView;
    }

    /**
     * Builds a new white GradientDrawable on every call, with a 1.5 dp stroke and a 20 dp corner
     * radius, converted through SygApp.dp2px. It applies the given colour to the stroke and to the
     * detail, currency symbol and price texts.
     */
    private void applyCouponStyle(TextView detailText, TextView symbolText, TextView priceText, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColor2(R.color.white));
        drawable.setStroke(SygApp.dp2px(SygApp.getInstance(), 1.5f), getColor2(color));
        drawable.setCornerRadius(SygApp.dp2px(SygApp.getInstance(), 20f));
        detailText.setBackgroundDrawable(drawable);
        detailText.setTextColor(getColor2(color));
        symbolText.setTextColor(getColor2(color));
        priceText.setTextColor(getColor2(color));
    }

    /**
     * Both helpers read from the adapter context's resources, using getColor and getDrawable
     * without a theme argument.
     */
    private int getColor2(int colorId) {
        return context.getResources().getColor(colorId);
    }

    private Drawable getDrawable2(int resId) {
        return context.getResources().getDrawable(resId);
    }
}
