/*
 * Builds and fills the row view for one resource in a list using the view-holder pattern. bindView
 * inflates the row and looks up its children once, then stores the holder as the row's tag. On
 * later calls with a recycled view it reads the holder back from that tag. Each bind then resets
 * the gift, voucher and red-packet marks, the name, tag label, size, discount area, icon and click
 * listener from the given GameModuleTO, so nothing from the previously shown resource stays
 * behind.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.GameModuleTO;
import com.evledex.data.api.to.ResDisCountInfoTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.image.ImageLoader;
import com.evledex.util.AppUtils;
import com.evledex.util.DiscountViews;
import com.evledex.util.Navigator;
import com.evledex.util.TextSpanUtils;

/**
 * 资源列表项封装类
 */
public final class ResourceItemView {

    private View rootView;
    private ImageView iconView;
    private TextView nameView;
    private TextView categoryView;
    private TextView sizeView;
    private TextView saleView;
    private ImageView giftMarkView;
    private TextView couponMarkView;
    private ImageView luckyMoneyView;

    private TextView firstDiscountView;
    private TextView secondDiscountView;
    private View discountLayout;
    private View singleDiscountLayout;

    /**
     * Used for inflating, reading string resources, loading the icon and opening the detail screen
     * on click.
     */
    Context context;

    /**
     * Private so holders come only from bindView, which ties each one to its rootView through the
     * tag; every child lookup happens here once per inflated row.
     */
    private ResourceItemView(Context context) {
        this.context = context;
        rootView = View.inflate(this.context, R.layout.item_res_choice, null);
        iconView = rootView.findViewById(R.id.item_icon);
        nameView = rootView.findViewById(R.id.item_game_name);
        categoryView = rootView.findViewById(R.id.item_game_category);
        sizeView = rootView.findViewById(R.id.item_game_size);
        saleView = rootView.findViewById(R.id.item_game_sale);
        giftMarkView = rootView.findViewById(R.id.item_gift_mark);
        couponMarkView = rootView.findViewById(R.id.item_coupon_mark);
        luckyMoneyView = rootView.findViewById(R.id.item_lucky_money);

        discountLayout = rootView.findViewById(R.id.layout_discount);
        singleDiscountLayout = rootView.findViewById(R.id.layout_discount_single);
        firstDiscountView = rootView.findViewById(R.id.tv_discount_first);
        secondDiscountView = rootView.findViewById(R.id.tv_discount_second);
    }

    /**
     * Picks one of two discount layouts. The two-line layout is used only when a discount exists
     * and its first ratio differs from its normal ratio, compared as exact floats. Otherwise the
     * single layout is used and hidden again when DiscountViews.showDiscount returns false. A null
     * discount also takes the single-layout path.
     */
    private void bindDiscount(ResDisCountInfoTO discount) {
        if (discount != null && discount.getGuildFirstRaito() != discount.getGuildNormalRaito()) {
            singleDiscountLayout.setVisibility(View.GONE);
            discountLayout.setVisibility(View.VISIBLE);
            if (discount.isLimitBalance()) {
                // 余额有限制时，需要显示当前折扣和原折扣
                float ratio = Math.min(discount.getGuildFirstRaito(), discount.getGuildNormalRaito());
                String nowRatio = context.getResources().getString(R.string.res_discount_now,
                        DiscountViews.formatRatio(ratio));
                String oldRatio = context.getResources().getString(R.string.res_discount_old);
                // The sized range runs from index 2 up to, but not including, the last character
                // of the formatted text.
                TextSpanUtils.setAbsoluteSizeText(firstDiscountView, nowRatio, 2, nowRatio.length() - 1, 14);
                secondDiscountView.setText(oldRatio);
            } else {
                // 余额无限制时，需要显示公会首充和直接充值折扣
                String firstRatio = context.getResources().getString(R.string.res_discount_info,
                        DiscountViews.formatRatio(discount.getGuildFirstRaito()));
                String normalRatio = context.getResources().getString(R.string.res_discount_normal_info,
                        DiscountViews.formatRatio(discount.getGuildNormalRaito()));
                TextSpanUtils.setAbsoluteSizeText(firstDiscountView, firstRatio, 2, firstRatio.length() - 1, 14);
                secondDiscountView.setText(normalRatio);
            }
        } else {
            // 折扣相同时，只显示一份折扣
            discountLayout.setVisibility(View.GONE);
            singleDiscountLayout.setVisibility(View.VISIBLE);
            if (!DiscountViews.showDiscount(context, saleView, discount, 16)) {
                // 没有折扣信息
                singleDiscountLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * convertView must be null or a row created here, because its tag is cast back to
     * ResourceItemView.
     */
    public static View bindView(Context context, View convertView, GameModuleTO gameModuleTO) {
        ResourceItemView holder;
        if (convertView == null) {
            holder = new ResourceItemView(context);
            convertView = holder.rootView;
            convertView.setTag(holder);
        } else {
            holder = (ResourceItemView) convertView.getTag();
        }

        final ResourceTO resourceTO = gameModuleTO.getResourceTO();

        // 设置礼包图标是否可见
        final boolean hasGift = resourceTO.isHasGift();
        holder.giftMarkView.setVisibility(hasGift ? View.VISIBLE : View.GONE);

        // 设置礼券图标是否可见
        final boolean hasVoucher = resourceTO.isHasVoucher();
        holder.couponMarkView.setVisibility(hasVoucher ? View.VISIBLE : View.GONE);

        // 设置红包图标是否可见
        final boolean hasLuckyMoney = resourceTO.hasLuckyMoney();
        holder.luckyMoneyView.setVisibility(hasLuckyMoney ? View.VISIBLE : View.GONE);

        // 设置名称
        final String name = resourceTO.getName();
        holder.nameView.setText(name);

        // 设置标签
        final String category = resourceTO.getTagName();
        // Visibility is set in both branches because a recycled row may still show the previous
        // resource's label state.
        if (TextUtils.isEmpty(category)) {
            holder.categoryView.setVisibility(View.GONE);
        } else {
            holder.categoryView.setText(category);
            holder.categoryView.setVisibility(View.VISIBLE);
        }

        // 设置文件大小
        DiscountViews.setFileSize(holder.sizeView, resourceTO);

        // 设置折扣
        if (SygApp.isGuildMode()) {
            // In guild mode the resource's discount info is ignored, and null goes through the
            // single-layout branch.
            holder.bindDiscount(null);
        } else {
            holder.bindDiscount(resourceTO.getDiscountInfo());
        }

        // 添加图像
        ImageLoader.display(holder.context, holder.iconView, resourceTO.getIconUrl());

        // 资源选取
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            // A new listener is set on every bind so that a recycled row opens the resource it now
            // shows; clicks that AppUtils.isRapidClick flags are dropped.
            @Override
            public final void onClick(View v) {
                if (AppUtils.isRapidClick()) return;
                Navigator.openResourceDetail(holder.context, resourceTO);
            }
        });

        return convertView;
    }

}
