/*
 * Binds discount and deadline data from a ResDisCountInfoTO to text views, and flattens
 * vertical-list game modules into single rows. Discount ratios are fractions that are clamped at 1
 * and multiplied by 10, so 0.75 shows as 7.5. bindDiscount and showDiscount hide their views and
 * stop when the info is null or its ratio counts as zero. setDeadlineText feeds highlightDeadline,
 * which colours only the countdown that setDeadlineText wrote. expandVerticalLists rewrites the
 * passed list in place.
 */
package com.evledex.util;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.api.to.GameModuleTO;
import com.evledex.data.api.to.GameResourceTO;
import com.evledex.data.api.to.PackageTO;
import com.evledex.data.api.to.ResDisCountInfoTO;
import com.evledex.data.api.to.ResourceTO;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DiscountViews {

    /**
     * With a container, only the container is shown or hidden. Without one, the two text views are
     * toggled directly, so the context comes from tvDiscount and that view must then be non-null.
     */
    public static void bindDiscount(ResDisCountInfoTO discountInfoTO, View discountContainer,
                                    TextView tvDiscount, TextView tvRealDiscount) {

        if (discountInfoTO == null || ResDisCountInfoTO.ratioIsZero(discountInfoTO)) {
            if (discountContainer == null) {
                tvDiscount.setVisibility(View.GONE);
                tvRealDiscount.setVisibility(View.GONE);
            } else {
                discountContainer.setVisibility(View.GONE);
            }
            return;
        }
        Context context = discountContainer == null ?
                tvDiscount.getContext() :
                discountContainer.getContext();
        if (discountContainer == null) {
            tvDiscount.setVisibility(View.VISIBLE);
            tvRealDiscount.setVisibility(View.VISIBLE);
        } else {
            discountContainer.setVisibility(View.VISIBLE);
        }
        // 折扣
        float discountRatio = Math.min(discountInfoTO.getGuildFirstRaito(), discountInfoTO.getGuildNormalRaito());
        // The lower of the first and normal guild ratios is shown, so 0.9 and 0.8 give "8.0". The
        // channel ratio is left out here, unlike in showDiscount.
        String discountRatioText = context.getResources().getString(R.string.game_charge_discount_info_2,
                formatRatio(discountRatio));
        // 实际折扣
        if (discountInfoTO.isLimitBalance()) {
            tvRealDiscount.setVisibility(View.VISIBLE);
            String realDiscountRatioText = context.getResources().getString(R.string.real_discount);
            // The span range 0 to length-1 leaves the last character out, at size 14.
            TextSpanUtils.setAbsoluteSizeText(tvDiscount, discountRatioText,
                    0, discountRatioText.length() - 1, 14);
            int len = realDiscountRatioText.length();
            boolean enabled = tvRealDiscount != null;
            if (enabled) {
                SpannableStringBuilder builder = new SpannableStringBuilder(realDiscountRatioText);
                builder.setSpan(new StrikethroughSpan(), 0, len,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tvRealDiscount.setText(builder);
            }
        } else {
            tvRealDiscount.setVisibility(View.GONE);
            TextSpanUtils.setAbsoluteSizeText(tvDiscount, discountRatioText,
                    0, discountRatioText.length() - 1, 14);
        }
    }

    /**
     * Values above 1 are clamped before scaling, so 1.25 gives "10.0" and 0.75 gives "7.5". Values
     * below 0 pass through unchanged.
     */
    public static String formatRatio(float discountRatio) {
        if (discountRatio > 1) {
            discountRatio = 1;
        }
        return new DecimalFormat("0.0").format(discountRatio * 10);
    }

    public static boolean showDiscount(Context context, TextView tv, ResDisCountInfoTO discountInfoTO) {
        return showDiscount(context, tv, discountInfoTO, 12);
    }

    /**
     * Returns true only when the discount text was shown. Unlike bindDiscount, this adds the
     * channel ratio to the lower guild ratio before clamping: 0.6 and 0.2 give 0.8 and the text
     * "8.0", while 0.9 and 0.2 sum past 1 and show "10.0".
     */
    public static boolean showDiscount(Context context, TextView tv, ResDisCountInfoTO discountInfoTO, int textSizeDp) {

        if (discountInfoTO != null) {
            // 是否是0折
            if (ResDisCountInfoTO.ratioIsZero(discountInfoTO)) {
                tv.setVisibility(View.GONE);
                return false;
            }
            tv.setVisibility(View.VISIBLE);
            // BigDecimal.valueOf takes a double, so each float is widened first and the sum
            // carries the float's binary error until floatValue narrows it again.
            BigDecimal totalRatio = java.math.BigDecimal.valueOf(
                    Math.min(discountInfoTO.getGuildFirstRaito(), discountInfoTO.getGuildNormalRaito()))
                    .add(java.math.BigDecimal.valueOf(discountInfoTO.getChannelRatio()));
            float discountRatio = totalRatio.floatValue();

            if (discountRatio > 1) {
                discountRatio = 1;
            }
            String discountText = context.getString(R.string.game_charge_discount_info_2,
                    new DecimalFormat("0.0").format(discountRatio * 10));

            TextSpanUtils.setAbsoluteSizeText(tv, discountText,
                    0, discountText.length() - 1, textSizeDp);
            return true;
        } else {
            tv.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Returns true only when a countdown was written. The not-started and ended branches replace
     * the text but leave visibility as it was, and they return false so callers skip any further
     * styling.
     */
    public static boolean setDeadlineText(TextView tv, ResDisCountInfoTO discountInfoTO, @StringRes int id) {
        if (discountInfoTO == null || !discountInfoTO.isLimitBalance()) {
            tv.setVisibility(View.GONE);
            return false;
        } else if (discountInfoTO.getDeadlineStartTime() > discountInfoTO.getServerTime()) {
            tv.setText("未开始");
            return false;
        } else if (discountInfoTO.getDeadlineEndTime() <= discountInfoTO.getServerTime()) {
            tv.setText("已结束");
            return false;
        } else {
            BigDecimal millis = BigDecimal.valueOf(discountInfoTO.getDeadlineEndTime() - discountInfoTO.getServerTime());
            // divide(BigDecimal, int) takes 4 as the rounding mode ROUND_HALF_UP, not as a scale.
            // The quotient therefore keeps the millisecond value's scale of 0 and becomes whole
            // hours rounded half up: 30.5 hours remaining gives 31, shown as 1 day and 7 hours.
            BigDecimal hours = millis.divide(BigDecimal.valueOf(60 * 60 * 1000), 4);
            int showHours = (int) hours.doubleValue();
            // Less than half an hour remaining rounds to 0, which is raised to 1, so a running
            // deadline never shows as 0 days 0 hours.
            if (showHours <= 0) {
                showHours = 1;
            }
            int day = showHours / 24;
            int hour = showHours % 24;
            tv.setText(tv.getContext().getString(id, String.valueOf(day), String.valueOf(hour)));
            return true;
        }
    }

    /**
     * The numbers of the discover_deadline text (days and hours) are coloured red.
     */
    public static void highlightDeadline(TextView tvDeadlineTime, ResDisCountInfoTO resDisCountInfoTO) {
        if (!setDeadlineText(tvDeadlineTime, resDisCountInfoTO, R.string.discover_deadline)) {
            return;
        }
        // The text is read back from the view, so every digit run in it is coloured, including any
        // digits in the resource's fixed wording.
        String deadline = tvDeadlineTime.getText().toString();
        SpannableStringBuilder sb = new SpannableStringBuilder(deadline);
        Matcher number = Pattern.compile("\\d+").matcher(deadline);
        while (number.find()) {
            sb.setSpan(new ForegroundColorSpan(Color.RED), number.start(), number.end(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tvDeadlineTime.setText(sb);
    }

    /**
     * Only the first package's size is shown. The empty case writes a zero size without touching
     * visibility, so a view hidden earlier stays hidden. resourceTO itself must be non-null.
     */
    public static void setFileSize(TextView tv, ResourceTO resourceTO) {
        List<PackageTO> pkgList = resourceTO.getPackages();
        if (pkgList != null && pkgList.size() > 0) {
            tv.setVisibility(View.VISIBLE);
            String sizeText = SystemUtil.formatSize(pkgList.get(0).getFileSize());
            tv.setText(sizeText);
        } else {
            tv.setText(SystemUtil.formatSize(0L));
        }
    }

    /**
     * 将列表展开
     */
    public static void expandVerticalLists(List<GameModuleTO> data) {
        // Replacements are gathered first and spliced in afterwards, so indexes do not shift
        // during the scan. SparseArray keeps its keys in ascending order, which matches the scan
        // order.
        SparseArray<List<GameModuleTO>> toExpand = new SparseArray<>();
        for (int i = 0; i < data.size(); i++) {
            GameModuleTO moduleTO = data.get(i);
            // Null modules, modules of any other type, and vertical lists with no page or no games
            // are left in place.
            if (moduleTO == null ||
                    moduleTO.getType() == null ||
                    !"VERTICAL_LIST".equals(moduleTO.getType().intern()) ||
                    moduleTO.getPage() == null ||
                    moduleTO.getPage().getList() == null ||
                    moduleTO.getPage().getList().size() == 0) {
                continue;
            }
            List<GameModuleTO> expanded = new ArrayList<>();
            List<GameResourceTO> gameResourceList = moduleTO.getPage().getList();
            // 标题
            GameModuleTO title = new GameModuleTO();
            // Each vertical list becomes a title carrying its name, id and game count, one item
            // per game holding only that game's resource, and a closing divider, so n games yield
            // n + 2 rows.
            title.setType("MODULE_TITLE");
            title.setName(moduleTO.getName());
            title.setId(moduleTO.getId());
            title.setGameSize(gameResourceList.size());
            expanded.add(title);
            // 列表
            for (GameResourceTO gameResourceTO : gameResourceList) {
                GameModuleTO listItem = new GameModuleTO();
                listItem.setType("VERTICAL_ITEM");
                listItem.setResourceTO(gameResourceTO.getResourceTO());
                expanded.add(listItem);
            }
            // 分隔条
            GameModuleTO divider = new GameModuleTO();
            divider.setType("VERTICAL_ITEM_DIVIDER");
            expanded.add(divider);
            toExpand.put(i, expanded);
        }
        // offset counts the rows added by earlier splices. Each replacement of k rows removes one
        // row and adds k, so offset grows by k - 1. With lists at 1 and 3 and two games in the
        // first, the first splice adds 4 rows, offset becomes 3, and the second list is then found
        // at index 6.
        int offset = 0;
        for (int i = 0; i < toExpand.size(); i++) {
            int index = toExpand.keyAt(i);
            List<GameModuleTO> replaceList = toExpand.get(index);
            int realIndex = index + offset;
            data.remove(realIndex);
            data.addAll(realIndex, replaceList);
            offset += replaceList.size() - 1;
        }
        // After the splices, the final row gets notEnd false, and a trailing divider is removed so
        // the list does not end on a divider. data must be a mutable list.
        if (data.size() > 0 && data.get(data.size() - 1) != null) {
            GameModuleTO last = data.get(data.size() - 1);
            last.setNotEnd(false);
            if ("VERTICAL_ITEM_DIVIDER".equals(last.getType())) {
                data.remove(data.size() - 1);
            }
        }
    }
}
