/*
 * Lists per-game balances, each row with a name, icon, formatted balance, an optional recharge
 * link and a collapsible detail area for the amount that expires soon. Only one row can be
 * expanded at a time. expandedPosition records it, a row tap toggles it and redraws the whole
 * list, and getView opens or closes each row by comparing its position. The recharge link builds a
 * ResGuildDetailTO from the balance's discount info and game data for Navigator.openChargeGuild,
 * while the name and icon open the game's detail page.
 */
package com.evledex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.api.to.GameBalanceTo;
import com.evledex.data.api.to.ResGuildDetailTO;
import com.evledex.data.api.to.ResourceDetailTO;
import com.evledex.image.ImageLoader;
import com.evledex.util.DateUtils;
import com.evledex.util.Navigator;
import com.evledex.util.ViewUtils;

import java.text.DecimalFormat;
import java.util.List;

public class GameBalanceAdapter extends BaseAdapter {

    private Context context;
    private List<GameBalanceTo> balances;
    /**
     * -1 means no row is expanded.
     */
    private int expandedPosition = -1;
    /**
     * Always two decimals: 12.5 formats as "12.50" and 3 as "3.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    public GameBalanceAdapter(Context context, List<GameBalanceTo> balances) {
        this.context = context;
        this.balances = balances;
    }

    @Override
    public int getCount() {
        return balances.size();
    }

    @Override
    public Object getItem(int i) {
        return getBalance(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private GameBalanceTo getBalance(int i) {
        return balances.get(i);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(
                    R.layout.item_geme_balance, null);
        }
        TextView tvName = (TextView) ViewUtils.findView(itemView,
                R.id.tv_game_name);
        TextView tvBalance = (TextView) ViewUtils.findView(itemView,
                R.id.tv_game_balance);
        TextView tvRecharge = (TextView) ViewUtils.findView(itemView,
                R.id.tv_game_recharge);
        ImageView ivImg = (ImageView) ViewUtils.findView(itemView,
                R.id.iv_game_img);
        LinearLayout llTop = (LinearLayout) ViewUtils.findView(itemView,
                R.id.ll_limit_detail_top);
        LinearLayout llButton = (LinearLayout) ViewUtils.findView(itemView,
                R.id.ll_limit_detail_bottom);
        TextView tvRedPackageNum = (TextView) ViewUtils.findView(itemView,
                R.id.tv_limit_detail_amount);
        TextView tvLimitBalance = (TextView) ViewUtils.findView(itemView,
                R.id.tv_game_limit_balance);
        TextView tvTime = (TextView) ViewUtils.findView(itemView,
                R.id.tv_limit_detail_time);

        final GameBalanceTo balance = getBalance(position);
        // Visibility is reset to VISIBLE first, so a recycled row that hid the link for an earlier
        // balance shows it again. The link is hidden only when the balance has no discount info.
        tvRecharge.setVisibility(View.VISIBLE);
        if (balance.getDiscountInfo() == null) {
            tvRecharge.setVisibility(View.GONE);
        }
        // Context is taken from the item view, and the click handlers below capture it for
        // navigation.
        final Context ctx = itemView.getContext();
        // 游戏名
        tvName.setText(balance.getGameName());
        // 余额
        String playGameMoney = df.format(balance.getSurplusAmount());
        tvBalance.setText(ctx.getResources().getString(
                R.string.game_balance_money, playGameMoney));
        // 充值
        tvRecharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ResGuildDetailTO vo = new ResGuildDetailTO();
                vo.setDiscountInfo(balance.getDiscountInfo());
                ResourceDetailTO res = new ResourceDetailTO();
                res.setName(balance.getGameName());
                res.setIconUrl(balance.getIconUrl());
                res.setAppId(balance.getAppId());
                vo.setResourceTO(res);
                Navigator.openChargeGuild(ctx, vo, 0.0);
            }
        });
        // 图片
        ImageLoader.displayWithOptions(ctx, ivImg, balance.getIconUrl(), true,
                R.drawable.icon_null);
        // 专享金详情
        ImageView iv = (ImageView) ViewUtils.findView(itemView,
                R.id.iv_limit_detail);
        // Expanded rows rotate the arrow 180 degrees and show both detail blocks. Every other row
        // is reset to closed, which recycled views need.
        if (position == expandedPosition) {
            iv.setRotation(180);
            llTop.setVisibility(View.VISIBLE);
            llButton.setVisibility(View.VISIBLE);
        } else {
            iv.setRotation(0);
            llTop.setVisibility(View.GONE);
            llButton.setVisibility(View.GONE);
        }

        // position is final and captured on each bind, so the listener is replaced every time and
        // toggles the row it was bound for. Tapping the open row closes it (back to -1). Tapping
        // another row moves the expansion there, which closes the previous one.
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (position == expandedPosition) {
                    expandedPosition = -1;
                } else {
                    expandedPosition = position;
                }
                notifyDataSetChanged();
            }
        });
        // 详情信息
        String expiredAmount;
        String time = ctx.getString(R.string.forever);
        // A zero expiring amount shows "0.00" with the forever label. Otherwise the amount is
        // formatted with two decimals, and the time becomes the start and end dates as yyyy.MM.dd.
        // getQuicklyExpiredAmount must not return null here.
        if (balance.getQuicklyExpiredAmount().doubleValue() == 0) {
            expiredAmount = "0.00";
        } else {
            expiredAmount = df.format(balance.getQuicklyExpiredAmount());
            time = ctx.getResources().getString(R.string.start_end,
                    DateUtils.formatDate(balance.getQuicklyExpiredStartDate(), "yyyy.MM.dd"),
                    DateUtils.formatDate(balance.getQuicklyExpiredEndDate(), "yyyy.MM.dd"));
        }
        // 专享金余额
        tvLimitBalance.setText(ctx.getResources().getString(
                R.string.game_balance_money_limit, expiredAmount));
        // 专享金数量
        tvRedPackageNum.setText(ctx.getResources().getString(
                R.string.red_packet_money, expiredAmount));
        // 时限
        tvTime.setText(time);
        // The name and the icon share one listener, which opens the detail page by appId with a
        // fixed resource type id of 5.
        final long appId = balance.getAppId();
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Navigator.openResourceDetailById(ctx,
                        5L, appId);
            }
        };
        tvName.setOnClickListener(listener);
        ivImg.setOnClickListener(listener);
        return itemView;
    }
}
