/*
 * Shows the user's activity rewards in two tabs: red-bag reward items in ProfitRecordFragment and
 * guild game vouchers in ProfitListFragment. onCreate opens the tab given by the "position" extra
 * and calls loadProfit. loadProfit runs again whenever a RewardTakenEvent with action 1 arrives.
 * It fetches the welfare list and passes it to showProfitList. showProfitList flattens each
 * ProfitTO's guild and regular red-bag activities into one list for tab 0. Through
 * bindGuildVouchers, it also builds one coupon entry for tab 1 per profit that has guild voucher
 * rewards. On an error or an empty result, both tabs are given null.
 */
package com.evledex.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.adapter.VoucherGameAdapter;
import com.evledex.adapter.TabPagerAdapter;
import com.evledex.d.model.RewardTakenEvent;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.ProfitListTO;
import com.evledex.data.api.to.ProfitTO;
import com.evledex.data.api.to.RedBagTO;
import com.evledex.data.api.to.ResRedBagActivityTO;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.fragment.ProfitListFragment;
import com.evledex.fragment.ProfitRecordFragment;
import com.evledex.libcore.util.AppConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户活动奖励
 */

public class ProfitActivity extends BasePagerActivity {

    @Override
    protected final boolean isTabIndicatorEnabled() {
        return true;
    }

    @Override
    public final TabPagerAdapter createPagerAdapter() {
        // Built once and cached. Page 0 is the activity tab and page 1 the coupon tab;
        // showProfitList and bindGuildVouchers depend on these indexes.
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
            pagerAdapter.addPage(getString(R.string.profit_activity),
                    ProfitRecordFragment.class.getName(), new Bundle());
            pagerAdapter.addPage(getString(R.string.profit_coupon),
                    ProfitListFragment.class.getName(), new Bundle());
        }
        return pagerAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.profit_area));
        // setElevation exists only on API 21 and later, hence the version check.
        if (AppConfig.isLollipopOrAbove()) {
            mToolbar.setElevation(1);
        }

        Intent intent = getIntent();
        int position = intent.getIntExtra("position", 0);
        viewPager.setCurrentItem(position);

        EventBus.getDefault().register(this);

        loadProfit();
    }

    public void onEventMainThread(RewardTakenEvent event) {
        // Only action 1 reloads; other actions are ignored.
        if (event.action == 1) {
            loadProfit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void loadProfit() {
        Type type = new TypeToken<ProfitListTO>() {
        }.getType();
        // The map is empty, so the request sends no parameters.
        Map<String, String> params = new HashMap<>();
        final TypedRequest request = new TypedRequest<>(
                this,
                Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.WELFARE_AREA_LIST.toString()).toString(),
                params,
                type);
        request.addListener(new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                // The request was built with the ProfitListTO type, so the untyped response is
                // cast back to it.
                ProfitListTO profitList = (ProfitListTO) response;
                showProfitList(profitList.getData());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request falls into the null path of showProfitList, which clears both
                // tabs.
                showProfitList(null);
            }
        });
        request.load();
    }

    private static void addRedBagItems(ResourceTO resourceTO,
                                       List<ResRedBagActivityTO> redBagActivityTOS, List<RedBagTO> redBagItems,
                                       boolean recBySelf) {
        // A null or empty activity list adds nothing to redBagItems.
        if (redBagActivityTOS == null || redBagActivityTOS.isEmpty())
            return;

        // Every item copies the game fields from the same resource, under the RedBagTO fields that
        // ProfitTaskAdapter reads: url the name, title the icon, amount the resource type and
        // expireTime the resource id (both passed on to the game detail).
        for (ResRedBagActivityTO redBagActivityTO : redBagActivityTOS) {
            RedBagTO redBagTO = new RedBagTO();
            redBagTO.url = resourceTO.getName();
            redBagTO.title = resourceTO.getIconUrl();
            redBagTO.amount = resourceTO.getResourceType();
            redBagTO.expireTime = resourceTO.getId();

            // The activity's image URL goes into description, and activity keeps the source
            // object. received is true only for items from the guild list.
            redBagTO.description = redBagActivityTO.getImgUrl();
            redBagTO.activity = redBagActivityTO;
            redBagTO.received = recBySelf;
            redBagItems.add(redBagTO);
        }
    }

    /**
     * 绑定公会奖券, 绑定数据都在ProfitTO里
     */
    private void bindGuildVouchers(List<ProfitTO> profits) {
        // Profits whose guild voucher list is null or empty are skipped. For example, three
        // profits of which only one has vouchers produce a single CouponInfo.
        List<VoucherGameAdapter.CouponInfo> couponInfos = new ArrayList<>();
        VoucherGameAdapter.CouponInfo couponInfo;
        for (ProfitTO profit : profits) {
            if (profit.getGuildGameVoucherRewards() == null ||
                    profit.getGuildGameVoucherRewards().isEmpty()) {
                continue;
            }
            // resource is read without a null check, so every profit that has voucher rewards must
            // carry a ResourceTO.
            ResourceTO resource = profit.getResourceTO();
            couponInfo = new VoucherGameAdapter.CouponInfo();
            couponInfo.title = resource.getName();
            couponInfo.icon = resource.getIconUrl();
            // gameId takes the resource type and id takes the app id, while addRedBagItems stores
            // the resource id instead.
            couponInfo.gameId = resource.getResourceType();
            couponInfo.rewards = profit.getGuildGameVoucherRewards();
            couponInfo.id = resource.getAppId();
            couponInfos.add(couponInfo);
        }

        ((ProfitListFragment) pagerAdapter.getOrCreateFragment(1)).showItems(couponInfos);
    }

    private void showProfitList(List<ProfitTO> response) {
        // A response that arrives after the activity has started finishing is dropped without
        // touching the fragments.
        if (!isFinishing()) {
            if (response == null || response.isEmpty()) {
                ((ProfitRecordFragment) pagerAdapter.getOrCreateFragment(0)).showItems(null);
                ((ProfitListFragment) pagerAdapter.getOrCreateFragment(1)).showItems(null);
                return;
            }

            ArrayList<RedBagTO> redBagItems = new ArrayList<>();

            // For each profit, guild red bags are added before its regular ones. For example, 2
            // guild activities and 1 regular one add three items in that order, and the next
            // profit's items follow.
            for (ProfitTO profit : response) {
                ResourceTO resource = profit.getResourceTO();

                List<ResRedBagActivityTO> guildRedBagActivities =
                        profit.getGuildRedBagActivityTOs();
                // 公会红包
                addRedBagItems(resource, guildRedBagActivities, redBagItems, true);
                List<ResRedBagActivityTO> redBagActivityTOS =
                        profit.getRedBagActivityTO();
                addRedBagItems(resource, redBagActivityTOS, redBagItems, false);
            }
            ((ProfitRecordFragment) pagerAdapter.getOrCreateFragment(0)).showItems(redBagItems);

            // Vouchers are bound from the same response right after the red-bag tab is filled.
            bindGuildVouchers(response);

        }
    }
}
