/*
 * Fills the sections of a resource detail screen (intro text, VIP price rows, open-server entries,
 * vouchers and red packets, gifts, custom gifts and package info) into views looked up once in the
 * constructor. Each bind method either hides its section or clears its container with
 * removeAllViews before adding fresh child widgets, so a repeated call replaces the rows instead
 * of appending to them. Every bind method except bindPackageInfo also updates sectionFlags, which
 * callers read through getSectionFlags. The two gift methods share one code and check each other's
 * visibility, so the order in which they run affects the result.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.accountshare.UserTO;
import com.evledex.data.api.to.CustomGiftTo;
import com.evledex.data.api.to.CutomGlfitListTo;
import com.evledex.data.api.to.GiftListTO;
import com.evledex.data.api.to.GiftTO;
import com.evledex.data.api.to.PackageTO;
import com.evledex.data.api.to.ResGuildDetailTO;
import com.evledex.data.api.to.ResItemsPriceTOs;
import com.evledex.data.api.to.ResNetMemorabiliaDetailTO;
import com.evledex.data.api.to.ResRedBagActivityTO;
import com.evledex.data.api.to.ResourceDetailTO;
import com.evledex.data.api.to.VoucherRewardsTo;
import com.evledex.fragment.GiftFragment;
import com.evledex.fragment.GiftListFragment;
import com.evledex.ui.widget.item.GiftItem;
import com.evledex.util.AppUtils;
import com.evledex.util.DateUtils;
import com.evledex.util.Navigator;
import com.evledex.util.StatsReporter;
import com.evledex.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public final class ResDetailPanel {
    /**
     * Used to build every child widget and to read strings and dp sizes.
     */
    private Context context;
    // 简介
    private View introView;
    private LinearLayout introContentLayout;
    private EllipsizeTextView introContent;
    // 礼包
    private View giftLayout;
    private LinearLayout giftContainer;
    private View giftMoreView;
    private TextView giftMoreArrow;
    //自定义礼包
    private View customGiftLayout;
    private LinearLayout customGiftContainer;
    private View customGiftMoreView;
    private TextView customGiftMoreArrow;

    // 开服表
    private View openServerView;
    private View openServerMoreView;
    private LinearLayout openServerContainer;
    // vip折扣
    private TextView chargeTips;
    private View vipView;
    private TextView discountText;
    private LinearLayout vipContainer;
    // 红包
    private View redPacketView;
    private TextView redPacketInfo;
    private LinearLayout voucherContainer;
    private LinearLayout redPacketContainer;
    private LinearLayout taskContainer;
    //版本信息
    private TextView versionHintText;
    private TextView versionText;
    private TextView sizeHintText;
    private TextView sizeText;
    private TextView updateTimeHintText;
    private TextView updateTimeText;

    /**
     * Each shown section's code is in the list once, except 2, which each shown gift section adds.
     * Codes are removed by value.
     */
    private List<Integer> sectionFlags = new ArrayList<>();

    /**
     * With a null view nothing is looked up and every view field stays null, so the bind methods
     * need a panel built from a real view.
     */
    public ResDetailPanel(Context context, View view) {
        this.context = context;
        if (null != view) {
            introView = view.findViewById(R.id.res_detail_intro);
            introContentLayout = view.findViewById(R.id
                    .res_detail_intro_content_lin);
            introContent = view.findViewById(R
                    .id.res_detail_intro_content);
            introContent.setCollapsedLines();
            introContent.disableAnimation();
            introContent.setToggleView((TextView) view.findViewById(R.id
                    .expand_txt));

            giftLayout = view.findViewById(R.id.res_detail_gift_ll);
            giftContainer = view.findViewById(R
                    .id.res_detail_gift_container);
            giftMoreView = view.findViewById(R.id.res_detail_gift_more);
            giftMoreArrow = (TextView) view.findViewById(R.id
                    .res_detail_gift_more_arrow);

            customGiftLayout = view.findViewById(R.id.res_detail_ll_custom_gift);
            customGiftContainer = view.findViewById(R
                    .id.res_detail_ll_custom_gift_container);
            customGiftMoreView = view.findViewById(R.id.res_detail_fl_custom_gift_more);
            customGiftMoreArrow = (TextView) view.findViewById(R.id
                    .res_detail_tv_custom_gift_more_arrow);

            openServerView = view.findViewById(R.id.res_detail_open_server);
            openServerMoreView = view.findViewById(R.id.res_detail_open_server_more);
            openServerContainer = view.findViewById(R
                    .id.res_detail_open_server_container);

            chargeTips = (TextView)view.findViewById(R.id.res_detail_charge_tips);
            vipView = view.findViewById(R.id.res_detail_vip);
            discountText = view.findViewById(R
                    .id.res_tv_discount);
            vipContainer = view.findViewById(R
                    .id.res_detail_vip_container);


            redPacketView = view.findViewById(R.id.red_packet_view);
            redPacketInfo = view.findViewById(R.id.red_packet_info);
            voucherContainer = view.findViewById(R.id.voucher_container);
            redPacketContainer = view.findViewById(R.id.red_packet_container);
            taskContainer = view.findViewById(R.id.task_container);

            versionHintText = view.findViewById(R.id.tv_hint_version);
            versionText = view.findViewById(R.id.tv_version);
            sizeHintText = view.findViewById(R.id.tv_hint_size);
            sizeText = view.findViewById(R.id.tv_size);
            updateTimeHintText = view.findViewById(R.id.tv_hint_update_time);
            updateTimeText = view.findViewById(R.id.tv_update_time);
        }
    }

    public void setIntroText(final String txt) {
        // TextUtils.isEmpty treats null and "" alike, so both hide the section and drop code 0.
        if (!TextUtils.isEmpty(txt)) {
            introContent.setText(txt);
            // The contains check stops code 0 from being listed twice when the intro is set again.
            if (!sectionFlags.contains(0)) sectionFlags.add(0);
            introView.setVisibility(View.VISIBLE);
            introContentLayout.setVisibility(View.VISIBLE);
        } else {
            sectionFlags.remove(Integer.valueOf(0));
            introView.setVisibility(View.GONE);
        }
    }

    public void bindVipPrices(final ResGuildDetailTO guild) {
        final UserTO user = AccountSession.getUser();
        // A user counts as logged in only when one is stored and its token is non-empty; without
        // that, or without at least one price entry, the section is hidden and code 4 is dropped.
        boolean isLogin = (null != user && !TextUtils.isEmpty(user
                .getToken()));
        if (guild == null ||
                null == guild.getItemsPriceTOs() ||
                guild.getItemsPriceTOs().size() <= 0 ||
                !isLogin) {
            sectionFlags.remove(Integer.valueOf(4));
            vipView.setVisibility(View.GONE);
            return;
        }
        if (!sectionFlags.contains(4)) sectionFlags.add(4);
        vipView.setVisibility(View.VISIBLE);
        // discountText is hidden in guild mode and shown otherwise; the rows below are built the
        // same way in both modes.
        if (SygApp.isGuildMode()) {
            discountText.setVisibility(View.GONE);
        } else {
            discountText.setVisibility(View.VISIBLE);
        }
        chargeTips.setText(Html.fromHtml(context.getResources().getString(R.string.game_charge_vip_tips)));
        // The tips text is always set but shown only when discount info exists, the same condition
        // that colours each row's discount price red and enables its click.
        chargeTips.setVisibility(guild.getDiscountInfo() !=null ? View.VISIBLE : View.GONE);
        final List<ResItemsPriceTOs> itemsPriceTOList = guild
                .getItemsPriceTOs();
        // Clearing first keeps a repeated bind from stacking rows.
        vipContainer.removeAllViews();
        int shown = 0;
        for (int i = 0; i < itemsPriceTOList.size(); i++) {
            // Entries of price type 2 are skipped, and the striping below counts only the rows
            // that are shown.
            if (itemsPriceTOList.get(i).getPriceType() != 2) {
                ResVipWidget itemView = new ResVipWidget(context);
                // Captured per row so each click handler opens the charge screen with that row's
                // own price.
                final int price = itemsPriceTOList.get(i).getPrice();
                itemView.setItemName(
                        itemsPriceTOList.get(i).getItemsName());
                itemView.setPrice("¥" + itemsPriceTOList.get(i)
                        .getPrice());
                if (guild.getDiscountInfo() != null) {
                    itemView.setDiscountPrice("¥" + itemsPriceTOList
                            .get(i).getDisCountPrice
                                    ());
                    itemView.setDiscountColor("#df2626");
                } else {
                    itemView.setDiscountPrice(context.getResources()
                            .getString(R.string.game_charge_discount_no));
                    itemView.setDiscountColor("#9b9b9b");
                }
                // The post-increment tests the count before this row. With price types 1, 2, 1,
                // the first row is grey (shown 0), and the third, as the second shown row, is
                // white with 10 dp top and bottom margins.
                if (shown++ % 2 == 0) {
                    itemView
                            .setBackgroundColor(Color.parseColor("#f9f9f9"));
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, SygApp.dp2px(context, 10), 0, SygApp
                            .dp2px(context, 10));
                    itemView.setLayoutParams(layoutParams);

                    itemView
                            .setBackgroundColor(Color.parseColor("#ffffff"));
                }

                itemView
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without discount info the row does nothing; the stats event is
                                // sent only when the guild also has a resource to take the app id
                                // from.
                                if (guild.getDiscountInfo() != null) {
                                    Navigator.openChargeGuild(context, guild, price);
                                    if (guild.getResourceTO() != null)
                                        StatsReporter.reportEvent200102(guild
                                                .getResourceTO().getAppId());
                                }
                            }
                        });

                vipContainer.addView(itemView);
            }
        }
    }

    public void bindOpenServers(final List<ResNetMemorabiliaDetailTO> memorabiliaTOList) {
        // A null or empty list hides the section and drops code 3; otherwise code 3 is added only
        // after the entries are built.
        if (memorabiliaTOList == null || memorabiliaTOList.size() <= 0) {
            sectionFlags.remove(Integer.valueOf(3));
            openServerView.setVisibility(View.GONE);
            return;
        }
        // One LayoutParams object is shared by every entry. Zero width with weight 1 gives each
        // entry an equal share of a horizontal container's width, so three entries take a third
        // each.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        openServerView.setVisibility(View.VISIBLE);
        openServerContainer.removeAllViews();
        for (int i = 0; i < memorabiliaTOList.size(); i++) {
            ResOpenServer openServer = new ResOpenServer(context);
            openServer.setServerName(memorabiliaTOList.get(i).getInfo());
            openServer.setTime(memorabiliaTOList.get(i)
                    .getActivityTimeFormat());
            openServer.setStatus(memorabiliaTOList.get(i)
                    .getMemorabiliaType());
            openServer.setLayoutParams(layoutParams);
            openServerContainer.addView(openServer);
        }
        if (!sectionFlags.contains(3)) sectionFlags.add(3);

    }

    /**
     * Returns the view itself, so a caller can set listeners or visibility on it directly.
     */
    public View getOpenServerMoreView() {
        return openServerMoreView;
    }

    public TextView getRedPacketInfo() {
        return redPacketInfo;
    }

    public void bindRedPackets(final List<VoucherRewardsTo> voucherList,
                               final List<ResRedBagActivityTO> taskList,
                               final List<ResRedBagActivityTO> redPacketList) {
        // The section is shown when any of the three lists has at least one entry; a call with all
        // three null or empty hides it and drops code 1.
        boolean hasVoucher = (null != voucherList && voucherList.size() > 0);
        boolean hasTask = (null != taskList && taskList.size() > 0);
        boolean hasRedPacket = (null != redPacketList && redPacketList.size()
                > 0);
        if (!hasVoucher && !hasTask && !hasRedPacket) {
            sectionFlags.remove(Integer.valueOf(1));
            redPacketView.setVisibility(View.GONE);
        } else {
            if (!sectionFlags.contains(1)) sectionFlags.add(1);
            redPacketView.setVisibility(View.VISIBLE);
            if (hasVoucher) {
                voucherContainer.setVisibility(View.VISIBLE);
                voucherContainer.removeAllViews();
                for (int i = 0; i < voucherList.size(); i++) {
                    VoucherItem voucher = new VoucherItem(context);
                    voucher.bindRewards(voucherList.get(i));
                    voucherContainer.addView(voucher);
                }
            } else {
                // Only the voucher container is hidden when empty; the task and red packet
                // containers below are just cleared, so an empty one holds no rows but keeps its
                // visibility.
                voucherContainer.setVisibility(View.GONE);
            }
            if (hasTask) {
                // Tasks and red packets use the same item widget; the third argument is true here
                // and false for red packets, and it is passed to bindActivity for each entry.
                fillTaskList(taskContainer, taskList, true);
            } else {
                taskContainer.removeAllViews();
            }
            if (hasRedPacket) {
                fillTaskList(redPacketContainer, redPacketList, false);
            } else {
                redPacketContainer.removeAllViews();
            }
        }
    }

    /**
     * Clears the container and adds one item per entry, so a rebind replaces the earlier rows. The
     * list must be non-null, which the callers ensure through their has-checks.
     */
    private void fillTaskList(LinearLayout listContainer,
                              List<ResRedBagActivityTO> list,
                              boolean isTask) {
        listContainer.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            RedPacketTaskItem item = new RedPacketTaskItem(context);
            item.bindActivity(list.get(i), isTask);
            listContainer.addView(item);
        }
    }


    public void bindGifts(final long appId, final GiftListTO giftList) {
        // giftList itself must be non-null, since getList is called on it directly.
        final List<GiftTO> list = giftList.getList();
        if (list != null && list.size() > 0) {
            // Code 2 is added on every call that has gifts, even when one is already present,
            // which matches the counting described on sectionFlags.
            sectionFlags.add(2);
            giftLayout.setVisibility(View.VISIBLE);
            giftContainer.removeAllViews();
            int size = list.size();
            // At most three gifts are listed, and the "more" link is active only when the list
            // holds more than three.
            int showSize = 3;
            if (showSize < size) {
                // The count shown comes from getRecordCnt, not from the size of the list received.
                giftMoreArrow.setText(Html.fromHtml(context.getString(R
                        .string.game_detail_gift_info1, giftList
                        .getRecordCnt())));
                giftMoreArrow.setVisibility(View.VISIBLE);
                giftMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("KEY_HAS_ACTIONMENU_DOWNLOAD", false);
                        bundle.putLong("id", appId);
                        Navigator.openSimpleFragment(context, context.getString(R.string.gift),
                                GiftFragment.class.getName(), bundle);
                    }
                });
            } else {
                giftMoreArrow.setVisibility(View.GONE);
                // Clearing the listener stops a link set by an earlier bind with more gifts from
                // staying active.
                giftMoreView.setOnClickListener(null);
            }

            for (int i = 0; i < size && i < showSize; i++) {
                GiftItem item = new GiftItem(context);
                item.setGift(list.get(i));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rapid repeated taps are dropped before the gift is read back from the
                        // tapped item.
                        if (AppUtils.isRapidClick()) {
                            return;
                        }
                        if (v instanceof GiftItem) {
                            GiftTO gift = ((GiftItem) v).getGift();
                            if (gift != null) {
                                Navigator.openGiftDetail(context, gift.getId
                                        (), appId);
                            }
                        }
                    }
                });
                giftContainer.addView(item, new LinearLayout
                        .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Puts a divider under every listed item except the last one. Size 2 gives a
                // divider under item 0 only; size 5 lists three items, with dividers under items 0
                // and 1.
                if (i < showSize - 1 && i != size - 1) {
                    item.addDivider();
                }
            }
        } else {
            sectionFlags.remove(Integer.valueOf(2));
            giftLayout.setVisibility(View.GONE);
            // After one code 2 is removed, it is put back when the custom gift section is visible
            // and no 2 remains. This reads the custom section's visibility, so the result depends
            // on whether bindCustomGifts has already run.
            if (customGiftLayout.getVisibility() == View.VISIBLE && !sectionFlags.contains(2)) {
                sectionFlags.add(2);
            }
        }
    }

    public void bindCustomGifts(final long appId, final CutomGlfitListTo customGlfitListTo) {
        // Mirrors bindGifts for custom gifts. The "more" count comes from getTotalCount, the full
        // list opens GiftListFragment, and a tapped item opens its custom gift detail;
        // customGlfitListTo must be non-null.
        final List<CustomGiftTo> list = customGlfitListTo.getList();
        if (list != null && list.size() > 0) {
            // Shares flag 2 with the regular gifts; hiding the regular section removes one 2
            // even while this section is still shown.
            sectionFlags.add(2);
            customGiftLayout.setVisibility(View.VISIBLE);
            customGiftContainer.removeAllViews();
            int size = list.size();
            int showSize = 3;
            if (showSize < size) {
                customGiftMoreArrow.setText(Html.fromHtml(context.getString(R
                        .string.game_detail_gift_info1, customGlfitListTo
                        .getTotalCount())));
                customGiftMoreArrow.setVisibility(View.VISIBLE);
                customGiftMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("KEY_HAS_ACTIONMENU_DOWNLOAD", false);
                        bundle.putLong("id", appId);
                        Navigator.openSimpleFragment(context, context.getString(R.string.gift),
                                GiftListFragment.class.getName(), bundle);
                    }
                });
            } else {
                customGiftMoreArrow.setVisibility(View.GONE);
                customGiftMoreView.setOnClickListener(null);
            }

            for (int i = 0; i < size && i < showSize; i++) {
                GiftItem item = new GiftItem(context);
                item.setCustomGift(list.get(i));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isRapidClick()) {
                            return;
                        }
                        if (v instanceof GiftItem) {
                            CustomGiftTo gift = ((GiftItem) v).getCustomGift();
                            if (gift != null) {
                                Navigator.openCustomGiftDetail(context,appId, gift);
                            }
                        }
                    }
                });
                customGiftContainer.addView(item, new LinearLayout
                        .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                if (i < showSize - 1 && i != size - 1) {
                    item.addDivider();
                }
            }
        } else {
            sectionFlags.remove(Integer.valueOf(2));
            customGiftLayout.setVisibility(View.GONE);
            // The same restoring step as in bindGifts, but checking the regular gift section's
            // visibility instead.
            if (giftLayout.getVisibility() == View.VISIBLE && !sectionFlags.contains(2)) {
                sectionFlags.add(2);
            }
        }
    }

    /**
     * 区块标记: 0-简介; 1-红包 2-礼包 3-开服表 4-vip折扣
     */
    public List<Integer> getSectionFlags() {
        // Returns the live list, not a copy, so later binds show up in it and a caller's changes
        // alter the panel's own record.
        return sectionFlags;
    }

    public void bindPackageInfo(ResourceDetailTO app) {
        // A null app changes nothing and leaves the earlier values on screen.
        if (app == null) {
            return;
        }
        List<PackageTO> packages = app.getPackages();
        if (packages != null && packages.size() > 0) {
            // Only the first package is shown, and its creation date is formatted as
            // year-month-day.
            PackageTO pkg = packages.get(0);
            versionText.setText(pkg.getVersionName());
            sizeText.setText(SystemUtil.formatSize(pkg.getFileSize()));
            updateTimeText.setText(DateUtils.formatDate(pkg.getCreateDate(),
                    "yyyy-MM-dd"));
        } else {
            // Dashes fill all three fields when there is no package.
            versionText.setText("-");
            sizeText.setText("-");
            updateTimeText.setText("-");
        }
    }
}
