/*
 * Row view for a game in a resource list, built on DGDownloadBtnFrameLayout. It inflates its own
 * layout into itself and exposes setters that the list's binding code calls per item. Both
 * constructors run initViews, which also assigns the inherited progressButton field to this
 * layout's download button. The setters only toggle visibility or set text, and discount display
 * is delegated to DiscountViews.
 */
package com.evledex.ui.widget.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.api.to.ResDisCountInfoTO;
import com.evledex.ui.widget.CornerMarkImageView;
import com.evledex.ui.widget.DGDownloadBtnFrameLayout;
import com.evledex.util.DiscountViews;

public class ResListItem extends DGDownloadBtnFrameLayout {

    private CornerMarkImageView coverIcon;
    private TextView gameName;
    private TextView category;
    private TextView sizeText;
    private TextView discountFirst;
    private TextView discountSecond;
    private TextView discountTime;
    private View discountLayout;

    private ImageView giftMark;
    private TextView couponMark;
    private ImageView luckyMoney;

    public ResListItem(Context context) {
        super(context);
        initViews();
    }

    public ResListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's views as children, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.list_item_res, this);
        coverIcon = findViewById(R.id.item_icon);
        gameName = findViewById(R.id.item_game_name);
        category = findViewById(R.id.item_game_category);
        sizeText = findViewById(R.id.item_game_size);
        discountFirst = findViewById(R.id.tv_discount_first);
        discountSecond = findViewById(R.id.tv_discount_second);
        discountTime = findViewById(R.id.tv_discount_time);
        progressButton = findViewById(R.id.item_download_btn);

        giftMark = findViewById(R.id.item_gift_mark);
        couponMark = findViewById(R.id.item_coupon_mark);
        luckyMoney = findViewById(R.id.item_lucky_money);
        discountLayout = findViewById(R.id.layout_discount);
    }

    /**
     * Returned as is so callers bind the cover image themselves; this class never sets it.
     */
    public final CornerMarkImageView getCoverIcon() {
        return coverIcon;
    }

    public final void setGiftMarkVisible(boolean visible) {
        giftMark.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setCouponMarkVisible(boolean visible) {
        couponMark.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The discount block and the deadline text are both bound from the same info object, and
     * DiscountViews decides what each shows.
     */
    public final void setDiscountInfo(ResDisCountInfoTO info) {
        DiscountViews.bindDiscount(info, discountLayout, discountFirst, discountSecond);
        DiscountViews.highlightDeadline(discountTime, info);
    }

    public final void setGameName(String name) {
        gameName.setText(name);
    }

    public final void setLuckyMoneyVisible(boolean vis) {
        luckyMoney.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    /**
     * Null or empty text hides the category, and non-empty text sets it and shows it, so a reused
     * row is reset either way.
     */
    public final void setCategory(String categoryStr) {
        if (TextUtils.isEmpty(categoryStr)) {
            category.setVisibility(GONE);
        } else {
            category.setText(categoryStr);
            category.setVisibility(VISIBLE);
        }
    }

    /**
     * Returned so callers fill the size text directly; no setter here touches it.
     */
    public final TextView getSizeText() {
        return sizeText;
    }
}
