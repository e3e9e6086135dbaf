/*
 * Shows a wallet screen as four tabbed pages: account balance, coupons, game balance and red
 * packets. createPagerAdapter builds the pages, onCreate opens the tab given by the "position"
 * extra, and a LogoutEvent received over EventBus closes the screen. The screen registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.evledex.ui;

import de.greenrobot.event.EventBus;

import android.os.Bundle;

import com.evledex.R;
import com.evledex.adapter.TabPagerAdapter;
import com.evledex.d.model.LogoutEvent;
import com.evledex.fragment.BalanceFragment;
import com.evledex.fragment.CouponFragment;
import com.evledex.fragment.GameBalanceFragment;
import com.evledex.fragment.RedPacketFragment;

public class MineBalanceActivity extends BasePagerActivity {

    @Override
    protected final boolean isTabIndicatorEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.personal_my_wallet);
        EventBus.getDefault().register(this);
        // A limit of 3 keeps all four pages alive, so switching tabs never recreates the other
        // fragments.
        viewPager.setOffscreenPageLimit(3);
        // A missing extra defaults to 0, the account balance tab; for example, position 2 opens
        // the game balance tab.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    /**
     * Any LogoutEvent closes this screen; the event's contents are ignored.
     */
    public void onEventMainThread(LogoutEvent event) {
        onBackPressed();
    }

    @Override
    public final TabPagerAdapter createPagerAdapter() {
        // The adapter is built once and cached in pagerAdapter. Later calls return the same
        // instance, with its pages in this fixed order.
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
                    this);
            pagerAdapter.addPage(
                    getResources().getString(R.string.account_balance),
                    BalanceFragment.class.getName(), new Bundle());
            pagerAdapter.addPage(getResources().getString(R.string.game_coupon),
                    CouponFragment.class.getName(), new Bundle());
            pagerAdapter.addPage(
                    getResources().getString(R.string.game_balance),
                    GameBalanceFragment.class.getName(), new Bundle());
            pagerAdapter.addPage(
                    getResources().getString(R.string.red_packet_balance),
                    RedPacketFragment.class.getName(),
                    new Bundle());
        }
        return pagerAdapter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
