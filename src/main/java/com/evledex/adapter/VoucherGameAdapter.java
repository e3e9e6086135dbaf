/*
 * Lists games that carry coupons. Each row shows the game's title and icon, a background that
 * rotates by position, and one VoucherItem per reward. Callers build CouponInfo values and pass
 * the list to the constructor. Tapping a row's icon opens the resource detail for that coupon's
 * game.
 */
package com.evledex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.api.to.VoucherRewardsTo;
import com.evledex.image.ImageLoader;
import com.evledex.ui.widget.VoucherItem;
import com.evledex.util.Navigator;
import com.evledex.util.ViewUtils;

import java.util.List;

public final class VoucherGameAdapter extends BaseAdapter {

    private List<CouponInfo> coupons;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Holder for one row. id serves both as the resource id for navigation and as the app id given
     * to every VoucherItem, and gameId is a boxed Long that may be null.
     */
    public static final class CouponInfo {
        public long id;
        public Long gameId;
        public String title;
        public String icon;
        public List<VoucherRewardsTo> rewards;
    }

    public VoucherGameAdapter(Context context, List<CouponInfo> coupons) {
        this.context = context;
        this.coupons = coupons;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The coupon list must be non-null; its size is read directly.
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return getCoupon(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private CouponInfo getCoupon(int position) {
        return coupons.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_profit_coupon,
                    null);
        }
        TextView name = (TextView) ViewUtils.findView(convertView,
                R.id.tv_game_name_ipc);
        ImageView icon = (ImageView) ViewUtils.findView(convertView,
                R.id.iv_game_icon_ipc);
        LinearLayout container = (LinearLayout) ViewUtils.findView(
                convertView, R.id.ll_coupon_container_ipc);
        FrameLayout bg = (FrameLayout) ViewUtils.findView(convertView,
                R.id.fl_bg_ipc);
        // Backgrounds cycle every three rows: positions 0 and 3 use profit_coupon_03, 1 and 4 use
        // _01, and 2 and 5 use _02.
        switch (position % 3) {
            case 1:
                bg.setBackgroundResource(R.drawable.profit_coupon_01);
                break;
            case 2:
                bg.setBackgroundResource(R.drawable.profit_coupon_02);
                break;
            default:
                bg.setBackgroundResource(R.drawable.profit_coupon_03);
                break;
        }

        final CouponInfo coupon = getCoupon(position);
        name.setText(coupon.title);
        ImageLoader.displayWithOptions(context, icon, coupon.icon, true,
                R.drawable.icon_null);
        // The listener is replaced on each bind, so a recycled row opens the coupon it now shows.
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Navigator.openResourceDetailById(context, coupon.gameId, coupon.id);
            }
        });

        List<VoucherRewardsTo> vcRewards = coupon.rewards;
        long appId = coupon.id;
        // Reward views from the row's previous use are removed first; otherwise a recycled row
        // would accumulate the rewards of every coupon it has shown.
        container.removeAllViews();
        // A new VoucherItem is built for each reward on every bind. The rewards list must be
        // non-null, and an empty one leaves the container empty.
        for (int i = 0; i < vcRewards.size(); i++) {
            VoucherItem voucherItem = new VoucherItem(context);
            voucherItem.setAppId(appId);
            voucherItem.bindRewards(vcRewards.get(i));
            container.addView(voucherItem);
        }
        return convertView;
    }
}
