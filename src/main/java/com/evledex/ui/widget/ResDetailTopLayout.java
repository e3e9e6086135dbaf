/*
 * Header of a resource detail screen: icon, name, tags, file size, discount text and a tips area.
 * bindInfo picks either a two-line discount view or a single discount line, then shows the
 * limited-time deadline and a third-party login tip. The tips area is visible when either of those
 * two is shown.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.ResDisCountInfoTO;
import com.evledex.data.api.to.ResourceDetailTO;
import com.evledex.util.DiscountViews;
import com.evledex.util.TextSpanUtils;

public class ResDetailTopLayout extends DGFrameLayout {
    private View tipsLayout;
    private TextView loginTipsView;
    private View singleDiscountLayout;
    private TextView discountView;
    private TextView limitDiscountView;
    private TextView firstDiscountView;
    private TextView secondDiscountView;
    private View discountLayout;
    private TextView nameView;
    private CornerMarkImageView iconView;
    private Context viewContext;
    private TextView sizeView;
    private TextView tagsView;

    public ResDetailTopLayout(Context context) {
        this(context, null);
    }

    public ResDetailTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.viewContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.detail_res_top, this);
        iconView = (CornerMarkImageView) findViewById(R.id.res_detail_icon);
        nameView = (TextView) findViewById(R.id.res_detail_name);
        sizeView = (TextView) findViewById(R.id.tv_size);
        tagsView = (TextView) findViewById(R.id.tv_tags);
        discountLayout = findViewById(R.id.layout_discount);
        singleDiscountLayout = findViewById(R.id.layout_discount_single);
        discountView = (TextView) findViewById(R.id.tv_discount);
        firstDiscountView = (TextView) findViewById(R.id.tv_discount_first);
        secondDiscountView = (TextView) findViewById(R.id.tv_discount_second);
        limitDiscountView = (TextView) findViewById(R.id.tv_limit_discount_info);
        loginTipsView = (TextView) findViewById(R.id.tv_game_login_tips);
        tipsLayout = findViewById(R.id.layout_tips);
    }

    public final CornerMarkImageView getIconView() {
        return iconView;
    }

    public final void setName(String name) {
        nameView.setText(name);
    }

    public final void bindInfo(final ResDisCountInfoTO discountInfo,
                               final ResourceDetailTO resDetail) {
        ResDisCountInfoTO localDiscountInfo = discountInfo;
        // In guild mode discount info is treated as absent, so the single-line branch runs with
        // null and the limited-time line is hidden.
        if (SygApp.isGuildMode()) {
            // 引导模式不显示折扣信息
            localDiscountInfo = null;
        }
        boolean hasDiscountInfo = localDiscountInfo != null;
        // The two-line view is used only when first and normal ratios differ, e.g. 0.5 against
        // 0.8; equal ratios or no info fall to the single line.
        boolean showFirstPage = hasDiscountInfo
                && localDiscountInfo.getGuildFirstRaito() != localDiscountInfo
                .getGuildNormalRaito();
        if (showFirstPage) {
            singleDiscountLayout.setVisibility(View.GONE);
            discountLayout.setVisibility(View.VISIBLE);
            if (localDiscountInfo.isLimitBalance()) {
                // 限时变价
                float lowDiscount = Math.min(localDiscountInfo.getGuildFirstRaito(),
                        localDiscountInfo.getGuildNormalRaito());
                // Shows only the lower ratio, e.g. first 0.5 and normal 0.8 give 0.5.
                String firFormat = context.getResources().getString(R.string.res_discount_now,
                        DiscountViews.formatRatio(lowDiscount));
                String sedFormat = context.getResources().getString(R.string.res_discount_old);
                // Applies size 14 from index 2 to one before the end of the formatted string.
                TextSpanUtils.setAbsoluteSizeText(firstDiscountView, firFormat, 2, firFormat.length() - 1, 14);
                secondDiscountView.setText(sedFormat);
            } else {
                // 普通折扣
                String forstFormat = context.getResources().getString(R.string.res_discount_info,
                        DiscountViews.formatRatio(localDiscountInfo.getGuildFirstRaito()));
                String secondFormat = context.getResources().getString(
                        R.string.res_discount_normal_info,
                        DiscountViews.formatRatio(localDiscountInfo.getGuildNormalRaito()));
                TextSpanUtils.setAbsoluteSizeText(firstDiscountView, forstFormat, 2, forstFormat.length() - 1, 14);
                secondDiscountView.setText(secondFormat);
            }
        } else {
            discountLayout.setVisibility(View.GONE);
            singleDiscountLayout.setVisibility(View.VISIBLE);
            // showDiscount fills the view and reports whether anything was shown; on false the
            // single-line layout is hidden as well.
            boolean show = DiscountViews.showDiscount(context, discountView, localDiscountInfo, 16);
            if (!show) {
                // 隐藏整个layout
                singleDiscountLayout.setVisibility(View.GONE);
            }
        }
        // Computed from the local copy, so guild mode also suppresses the deadline line.
        final boolean limitBalance = hasDiscountInfo && localDiscountInfo.isLimitBalance();
        // tagName
        tagsView.setText(resDetail.getTagName());
        DiscountViews.setFileSize(sizeView, resDetail);

        if (limitBalance) {
            limitDiscountView.setVisibility(View.VISIBLE);
            DiscountViews.setDeadlineText(limitDiscountView, localDiscountInfo,
                    R.string.limit_discount_info);
        } else {
            limitDiscountView.setVisibility(View.GONE);
        }

        boolean isThirdGame = resDetail.isThirdGame();

        if (isThirdGame) {
            loginTipsView.setVisibility(VISIBLE);
        } else {
            loginTipsView.setVisibility(GONE);
        }
        // The shared tips area is hidden only when neither the deadline line nor the login tip is
        // visible.
        if (limitBalance || isThirdGame) {
            tipsLayout.setVisibility(View.VISIBLE);
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
    }
}
