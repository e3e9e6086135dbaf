/*
 * Tests the welfare area opened by ProfitActivity, whose activity page (ProfitRecordFragment) and
 * voucher page (ProfitListFragment) are both found by class through page. Each join or claim is
 * checked in the account's wallet on the server. The gates are exercised in their order: login,
 * then a bound phone, then the captcha. Task details are opened from the intent the welfare area
 * starts, read from its shadow, so the test holds both the opener and the task screens.
 */
package com.evledex.welfare;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.evledex.R;
import com.evledex.account.AccountSession;
import com.evledex.account.guild.PhoneLoginActivity;
import com.evledex.fragment.ProfitListFragment;
import com.evledex.fragment.ProfitRecordFragment;
import com.evledex.fragment.TaskDescFragment;
import com.evledex.fragment.TaskProgressFragment;
import com.evledex.standin.StandInServer;
import com.evledex.ui.ProfitActivity;
import com.evledex.ui.TaskDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The welfare area and its two tabs, joining red-packet activities, claiming a voucher (login,
 * phone and captcha first where asked), a task's detail.
 */
public class ProfitTest extends WelfareTestBase {

    /**
     * The position extra picks the starting tab: 0 in the activity tests, 1 in the voucher test.
     * The last test reaches the voucher page from position 0 as well.
     */
    private ProfitActivity welfareArea(int tab) {
        return openHeld(ProfitActivity.class, new Intent(app, ProfitActivity.class).putExtra("position", tab));
    }

    @Test
    public void redPacketActivitiesAreJoinedAndTheirTaskShowsItsProgress() {
        login("player1", "secret1");
        ProfitActivity profit = welfareArea(0);
        ListView activities = plainList(page(profit, ProfitRecordFragment.class).getView(), 2);
        assertEquals("Level-up red packets", text(row(activities, 0), R.id.tv_task_title_ipt));
        // Joining the first activity shows the registration toast and adds activity 601 to wallet
        // 10001.
        tap(row(activities, 0).findViewById(R.id.tv_fun_ipt));
        awaitToast(R.string.activity_register_success);
        assertTrue(welfare().wallet(10001).activities.contains(601L));

        // The guild activity asks for the captcha first.
        assertEquals("Guild dragon hunt", text(row(activities, 1), R.id.tv_task_title_ipt));
        // The guild activity's join only completes after the captcha is solved. The wallet is
        // polled because 602 arrives asynchronously.
        tap(row(activities, 1).findViewById(R.id.tv_fun_ipt));
        solveCaptcha();
        idleUntil(() -> welfare().wallet(10001).activities.contains(602L));

        // The first row holds its missions in this container. Its first child opens task 701,
        // which the mission_id_key extra confirms.
        ViewGroup missions = (ViewGroup) row(activities, 0).findViewById(R.id.ll_game_task_container_ipt);
        tap(missions.getChildAt(0));
        TaskDetailActivity task = openHeld(TaskDetailActivity.class, shadowOf(profit).getNextStartedActivity());
        assertEquals(701L, task.getIntent().getLongExtra("mission_id_key", 0));
        // The progress page fills in three step views once the task's info arrives.
        idleUntil(() -> app.getString(R.string.mission_progress_accept).equals(text(task, R.id.task_detail_status)));
        ViewGroup steps = (ViewGroup) page(task, TaskProgressFragment.class).getView()
                .findViewById(R.id.task_detail_container);
        idleUntil(() -> steps.getChildCount() == 3);
        // The task opened once more: its info arrives again, and each screen lists the steps once.
        tap(missions.getChildAt(0));
        TaskDetailActivity again = openHeld(TaskDetailActivity.class, shadowOf(profit).getNextStartedActivity());
        ViewGroup againSteps = (ViewGroup) page(again, TaskProgressFragment.class).getView()
                .findViewById(R.id.task_detail_container);
        idleUntil(() -> againSteps.getChildCount() == 3);
        assertEquals(3, steps.getChildCount());
        WebView description = (WebView) page(task, TaskDescFragment.class).getView().findViewById(R.id.webview);
        // The description page's WebView receives its HTML through loadDataWithBaseURL, and the
        // shadow records the last data passed.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("reach level 10"));
    }

    @Test
    public void aVoucherIsClaimedOnceAfterALogin() {
        // Logged out, the voucher tab's claim button shows a dialog whose positive button starts
        // PhoneLoginActivity.
        ProfitActivity profit = welfareArea(1);
        ListView vouchers = plainList(page(profit, ProfitListFragment.class).getView(), 2);
        tap(row(vouchers, 0).findViewById(R.id.tv_voucher_get_ivta));
        Dialog ask = dialogWith(R.id.positive_button);
        ask.findViewById(R.id.positive_button).performClick();
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(profit).getNextStartedActivity().getComponent().getClassName());

        login("player1", "secret1");
        // After logging in, the same row claims without reopening the screen.
        tap(row(vouchers, 0).findViewById(R.id.tv_voucher_get_ivta));
        awaitToast(R.string.gift_grab_success);
        // The wallet now holds 3 coupons, and the claimed one is last at index 2.
        assertEquals(3, welfare().wallet(10001).coupons.size());
        assertEquals("10 off 100", welfare().wallet(10001).coupons.get(2).voucher.get("name").getAsString());
        // Claimed: the button says so and does nothing.
        View claimed = row(vouchers, 0).findViewById(R.id.tv_voucher_get_ivta);
        assertEquals(app.getString(R.string.voucher_got), text(row(vouchers, 0), R.id.tv_voucher_get_ivta));
        // performClick returns false when no click listener is set, so the claimed button no
        // longer acts.
        assertFalse(claimed.performClick());
        // A voucher given with a top-up is only shown, it has no claim button.
        View game2 = row(vouchers, 1);
        // The second game's row holds two vouchers. The second is a top-up voucher and has no
        // claim button.
        assertEquals(2, ((ViewGroup) game2.findViewById(R.id.ll_coupon_container_ipc)).getChildCount());
        assertNull(((ViewGroup) game2.findViewById(R.id.ll_coupon_container_ipc)).getChildAt(1)
                .findViewById(R.id.tv_voucher_get_ivta));
    }

    @Test
    public void theGuildActivityAndVoucherAskForAPhoneThenTheCaptcha() {
        // nophone has no phone field and player1 has one, so the same guild activity and voucher
        // are tried before and after a phone is bound.
        StandInServer.seed("{\"accounts\": [{\"mid\": 10005, \"username\": \"nophone\", \"password\": \"secret5\"},"
                + " {\"mid\": 10001, \"username\": \"player1\", \"password\": \"secret1\", \"phone\": \"13800000001\"}]}");
        login("nophone", "secret5");
        ProfitActivity profit = welfareArea(0);
        ListView activities = plainList(page(profit, ProfitRecordFragment.class).getView(), 2);
        // The guild activity on row 1 asks for a bound phone. Dismissing the dialog leaves 602 out
        // of wallet 10005.
        tap(row(activities, 1).findViewById(R.id.tv_fun_ipt));
        Dialog bind = dialogWith(R.id.positive_button);
        assertEquals(app.getString(R.string.register_red_packet_need_bind_phone), text(bind.getWindow().getDecorView(), R.id.message));
        bind.dismiss();
        assertFalse(welfare().wallet(10005).activities.contains(602L));

        ListView vouchers = plainList(page(profit, ProfitListFragment.class).getView(), 2);
        // The first voucher in the second row is the guild voucher. Its view is kept and tapped
        // again after the account switch.
        View guildVoucher = ((ViewGroup) row(vouchers, 1).findViewById(R.id.ll_coupon_container_ipc)).getChildAt(0);
        tap(guildVoucher.findViewById(R.id.tv_voucher_get_ivta));
        bind = dialogWith(R.id.positive_button);
        assertEquals(app.getString(R.string.voucher_need_bind_phone), text(bind.getWindow().getDecorView(), R.id.message));
        bind.dismiss();

        AccountSession.logout(app);
        login("player1", "secret1");
        tap(guildVoucher.findViewById(R.id.tv_voucher_get_ivta));
        // For player1 the claim passes the phone check, goes through the captcha, and records
        // reward 802 only in wallet 10001.
        solveCaptcha();
        awaitToast(R.string.gift_grab_success);
        assertTrue(welfare().wallet(10001).claimedRewards.contains(802));
        assertFalse(welfare().wallet(10005).claimedRewards.contains(802));
    }
}
