/*
 * Runs the wallet screens under Robolectric and checks what they show against the welfare state
 * the test server keeps. Each test calls wallet(), which logs player1 in, opens the main screen,
 * switches to the personal tab and taps one of its items to reach MineBalanceActivity. The tests
 * then pick that screen's pager pages with page() and read rows through list(), plainList() and
 * row(), which wait for the rows to arrive. The balances start at 12.50 in the account and 3.00 in
 * red packets.
 */
package com.evledex.welfare;

import android.widget.ListView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.fragment.BalanceFragment;
import com.evledex.fragment.CouponFragment;
import com.evledex.fragment.GameBalanceFragment;
import com.evledex.fragment.RedPacketFragment;
import com.evledex.standin.StandInServer;
import com.evledex.ui.CouponActivity;
import com.evledex.ui.MainActivity;
import com.evledex.ui.MineBalanceActivity;
import com.evledex.ui.widget.CustomTabView;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Account balance, coupons and their detail, game balances, red packets into the balance, each
 * opened from the personal tab as the app opens the wallet.
 */
public class WalletTest extends WelfareTestBase {

    /** Logs player1 in and opens the wallet from the personal tab's item, once it shows the balances. */
    private MineBalanceActivity wallet(int item) {
        login("player1", "secret1");
        MainActivity main = open(MainActivity.class);
        ((CustomTabView) main.findViewById(R.id.home_bottom_tabs)).getChildAt(3).performClick();
        // The red-packet amount arrives in a server reply, so the test waits for it before reading
        // any balance.
        idleUntil(() -> "3.00".equals(text(main, R.id.tv_balance_red_packet)));
        // This is read only after the wait above, and 12.50 is the account balance the red-packet
        // test later raises to 15.50.
        assertEquals("12.50", text(main, R.id.tv_balance_account));
        tap(main.findViewById(item));
        return next(main, MineBalanceActivity.class);
    }

    @Test
    public void redPacketsMoveIntoTheAccountBalanceOnlyWhileThereAreAny() {
        MineBalanceActivity wallet = wallet(R.id.layout_balance_red);
        RedPacketFragment redPackets = page(wallet, RedPacketFragment.class);
        // This waits until at least one red-packet record row is shown.
        ListView records = list(redPackets.getView(), 1);
        assertEquals("¥3.00", text(redPackets.getView(), R.id.tv_red_packet));
        assertEquals("Daily sign-in reward", text(row(records, 0), R.id.tv_red_packet_name));

        tap(redPackets.getView().findViewById(R.id.tv_use_red_packet));
        // The transfer runs only after the confirmation dialog's positive button is clicked.
        dialogWith(R.id.positive_button).findViewById(R.id.positive_button).performClick();
        // The shown amount drops to zero only once the transfer reply has been handled.
        idleUntil(() -> "¥0.00".equals(text(redPackets.getView(), R.id.tv_red_packet)));
        // 12.50 + 3.00 = 15.50, read from the server's own wallet 10001 rather than from the
        // screen.
        assertEquals(new BigDecimal("15.50"), welfare().wallet(10001).balance);
        BalanceFragment balance = page(wallet, BalanceFragment.class);
        assertEquals("¥15.50", text(balance.getView(), R.id.tv_balance));
        ListView balanceRecords = list(balance.getView(), 2);
        // The balance records need two rows, and row 0, the newest, is the transfer.
        idleUntil(() -> "Red packets moved in".equals(text(row(balanceRecords, 0), R.id.tv_red_packet_name)));
        // The record amount has one decimal place ("+3.0"), unlike the two-place balance fields.
        assertEquals("+3.0", text(row(balanceRecords, 0), R.id.tv_red_packet_money));

        // Nothing is left to move: the screen says so and asks the server nothing.
        tap(redPackets.getView().findViewById(R.id.tv_use_red_packet));
        // The second tap comes after tap()'s pause, so the app's rapid-click guard does not
        // swallow it.
        awaitToast(R.string.no_trans_red_packet_tips);
        // The balance is unchanged, so no transfer reached the server.
        assertEquals(new BigDecimal("15.50"), welfare().wallet(10001).balance);
    }

    @Test
    public void couponsOfBothKindsAndGameBalancesAreListed() {
        MineBalanceActivity wallet = wallet(R.id.layout_coupon);
        CouponFragment coupons = page(wallet, CouponFragment.class);
        ListView usable = list(coupons.getView(), 1);
        // The header reads "2 in total (1 unused)".
        assertEquals("共2张（未使用1张）", text(coupons.getView(), R.id.tv_coupon_amount));
        assertEquals("10 off 100", text(row(usable, 0), R.id.tv_coupon_name_igc));
        clickRow(usable, 0);
        CouponActivity detail = next(wallet, CouponActivity.class);
        idleUntil(() -> "10 off 100".equals(text(detail, R.id.tv_coupon_name_ac)));
        ListView games = find(detail.findViewById(R.id.fl_coupon_game_content), ListView.class);
        // The detail lists two games for this coupon.
        assertEquals(2, games.getAdapter().getCount());

        // This switches the same list to the other set of coupons, so row 0 is read again until it
        // shows the new name.
        tap(coupons.getView().findViewById(R.id.rb_coupon_disable));
        // While the list is switching, a row may lack the name view, so that is checked before its
        // text is read.
        idleUntil(() -> row(usable, 0).findViewById(R.id.tv_coupon_name_igc) != null
                && "5 yuan cash voucher".equals(text(row(usable, 0), R.id.tv_coupon_name_igc)));
        // This one is usable in all games but one: the detail names that one.
        clickRow(usable, 0);
        CouponActivity used = next(wallet, CouponActivity.class);
        idleUntil(() -> "5 yuan cash voucher".equals(text(used, R.id.tv_coupon_name_ac)));
        assertEquals("Puzzle Garden", ((TextView) find(used.findViewById(R.id.fl_coupon_game_content),
                TextView.class)).getText().toString());

        // Game balances are a plain ListView, not the pullable one that list() expects.
        ListView balances = plainList(page(wallet, GameBalanceFragment.class).getView(), 1);
        assertEquals("Star Fleet", text(row(balances, 0), R.id.tv_game_name));
        // Only the digits are checked, not how the amount is formatted around them.
        assertTrue(text(row(balances, 0), R.id.tv_game_balance).contains("20"));
    }

    @Test
    public void aCouponOfAnotherKindIsListedToo() {
        // The seeded balance of 12.5 keeps wallet()'s "12.50" check true.
        StandInServer.seed("{\"welfare\": {\"vouchers\": [{\"id\": 504, \"name\": \"Birthday gift voucher\", \"type\": 4,"
                + " \"amount\": 8}], \"wallets\": [{\"mid\": 10001, \"balance\": 12.5, \"coupons\": [{\"id\": 9003, \"voucher\": 504}]}]}}");
        MineBalanceActivity wallet = wallet(R.id.layout_coupon);
        CouponFragment coupons = page(wallet, CouponFragment.class);
        ListView usable = list(coupons.getView(), 1);
        // A voucher of type 4 still appears in the usable list under the same name view.
        assertEquals("Birthday gift voucher", text(row(usable, 0), R.id.tv_coupon_name_igc));
    }
}
