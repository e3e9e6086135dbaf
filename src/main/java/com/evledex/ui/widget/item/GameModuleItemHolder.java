/*
 * Binds one game module into a list row that shows only the first game of the module's page: a
 * wide banner, the game's icon, name, tags and size, and a discount area. The constructor looks up
 * the child views once and sizes the banner. bind can then be called again and again on the same
 * holder. It overwrites the views it reaches, but returns early and leaves earlier content when
 * the module has no page, no games or no resource. Tapping the row opens the detail screen for
 * that first game.
 */
package com.evledex.ui.widget.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.GameModuleTO;
import com.evledex.data.api.to.GameResourceTO;
import com.evledex.data.api.to.ResDisCountInfoTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.image.ImageLoader;
import com.evledex.util.AppUtils;
import com.evledex.util.DiscountViews;
import com.evledex.util.Navigator;
import com.evledex.util.TextSpanUtils;

import java.util.List;

public final class GameModuleItemHolder {
    private View itemView;
    private View divider;
    private ImageView advImage;

    private ImageView iconImage;
    private TextView nameText;
    private TextView tagsText;
    private TextView sizeText;
    private TextView saleText;
    /**
     * The two-line discount layout; singleDiscountLayout is the one-line alternative, and bind
     * shows exactly one of the two or neither.
     */
    private View discountLayout;
    private View singleDiscountLayout;
    private TextView discountFirst;
    private TextView discountSecond;

    public GameModuleItemHolder(View itemView) {
        this.itemView = itemView;
        divider = itemView.findViewById(R.id.v_divider);
        advImage = itemView.findViewById(R.id.img_adv);
        iconImage = itemView.findViewById(R.id.item_icon);
        nameText = itemView.findViewById(R.id.item_game_name);
        tagsText = itemView.findViewById(R.id.item_tags);
        sizeText = itemView.findViewById(R.id.tv_size);
        saleText = itemView.findViewById(R.id.tv_game_sale);
        discountLayout = itemView.findViewById(R.id.layout_discount);
        singleDiscountLayout = itemView.findViewById(R.id.layout_discount_single);
        discountFirst = itemView.findViewById(R.id.tv_discount_first);
        discountSecond = itemView.findViewById(R.id.tv_discount_second);
        // Banner height keeps a 41:23 ratio to the screen width minus 32dp of margins
        ViewGroup.LayoutParams params = advImage.getLayoutParams();
        // Integer arithmetic truncates: with a 1080px screen and 32dp = 96px at density 3, the
        // height is (1080 - 96) * 23 / 41 = 552px.
        params.height = (SygApp.screenWidth - SygApp.dp2px(itemView.getContext(), 32.0F)) * 23 / 41;
        advImage.setLayoutParams(params);
    }

    public final void bind(final GameModuleTO moduleTO) {
        if (itemView == null || moduleTO == null || moduleTO.getPage() == null) {
            return;
        }
        // Set before the list checks below, so the divider follows isNotEnd even when the early
        // returns leave the rest of the row unchanged.
        divider.setVisibility(moduleTO.isNotEnd() ? View.VISIBLE : View.GONE);
        List<GameResourceTO> list = moduleTO.getPage().getList();
        if (list == null || list.size() <= 0) {
            return;
        }
        // Only the first game of the page is shown; any later entries are ignored.
        GameResourceTO gameResourceTO = list.get(0);
        final ResourceTO resourceTO = gameResourceTO.getResourceTO();
        if (resourceTO == null) {
            return;
        }
        final Context context = itemView.getContext();
        ImageLoader.displayWithOptions(
                context, advImage, gameResourceTO.getAdIconUrl(), false, R.drawable.icon_null);
        ImageLoader.display(context, iconImage, resourceTO.getIconUrl());
        nameText.setText(resourceTO.getName());
        tagsText.setText(resourceTO.getTagName());
        DiscountViews.setFileSize(sizeText, resourceTO);
        ResDisCountInfoTO discountInfo = resourceTO.getDiscountInfo();
        // In guild mode the discount is dropped, which forces the single-line branch below with
        // null discount info.
        if (SygApp.isGuildMode()) {
            discountInfo = null;
        }
        if (itemView != null) {
            final Context ctx = itemView.getContext();
            // The two-line layout is used only when a discount exists and its first and normal
            // ratios differ; equal ratios, for example 8 and 8, fall to the single-line branch.
            if (discountInfo != null
                    && discountInfo.getGuildFirstRaito() != discountInfo.getGuildNormalRaito()) {
                singleDiscountLayout.setVisibility(View.GONE);
                discountLayout.setVisibility(View.VISIBLE);
                if (discountInfo.isLimitBalance()) {
                    // With a limited balance, the first line shows the smaller of the two ratios
                    // and the second a fixed string instead of the normal ratio; ratios 8 and 5
                    // display 5.
                    float min = Math.min(discountInfo.getGuildFirstRaito(),
                            discountInfo.getGuildNormalRaito());
                    String now = ctx.getResources().getString(R.string.res_discount_now,
                            DiscountViews.formatRatio(min));
                    String old = ctx.getResources().getString(R.string.res_discount_old);
                    TextSpanUtils.setAbsoluteSizeText(discountFirst, now, 2, now.length() - 1, 14);
                    discountSecond.setText(old);
                } else {
                    // Otherwise the first line carries the first ratio and the second line the
                    // normal ratio, each formatted by DiscountViews.formatRatio.
                    String now = ctx.getResources().getString(R.string.res_discount_info,
                            DiscountViews.formatRatio(discountInfo.getGuildFirstRaito()));
                    String old = ctx.getResources().getString(R.string.res_discount_normal_info,
                            DiscountViews.formatRatio(discountInfo.getGuildNormalRaito()));
                    TextSpanUtils.setAbsoluteSizeText(discountFirst, now, 2, now.length() - 1, 14);
                    discountSecond.setText(old);
                }
            } else {
                discountLayout.setVisibility(View.GONE);
                singleDiscountLayout.setVisibility(View.VISIBLE);
                // When showDiscount returns false, the single-line container is hidden as well, so
                // the row shows no discount area at all.
                if (!DiscountViews.showDiscount(ctx, saleText, discountInfo, 16)) {
                    singleDiscountLayout.setVisibility(View.GONE);
                }
            }
        }

        // A new listener is set on each bind, capturing this bind's context and resource so a
        // reused row opens the game it now shows; AppUtils.isRapidClick drops repeated taps.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isRapidClick()) {
                    return;
                }
                Navigator.openResourceDetail(context, resourceTO);
            }
        });
    }
}
