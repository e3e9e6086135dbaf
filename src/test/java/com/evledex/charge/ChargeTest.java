/*
 * Drives the game top-up flow end to end under Robolectric, against a local server whose areas
 * hold the orders and the pay-service records. Most tests log in, open the charge screen through
 * the same intent the main screen builds, pick a game and an amount, and wait on the pay screen
 * until its order has loaded. They then tap a pay row and check the screen the app opens next and
 * the order's state on the server. The helpers below share that server state: lastOrder reads the
 * newest order, and the orders helper opens the order list whose rows the tests read.
 */
package com.evledex.charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evledex.R;
import com.evledex.account.AccountTestBase;
import com.evledex.account.guild.OrderManagerActivity;
import com.evledex.standin.AppHost;
import com.evledex.standin.ChargeArea;
import com.evledex.standin.PayServerArea;
import com.evledex.standin.StandInServer;
import com.evledex.ui.ChargeDetailActivity;
import com.evledex.ui.ChargeGuildActivity;
import com.evledex.ui.WebActivity;
import com.evledex.ui.widget.PullableListLayout;
import com.evledex.util.Navigator;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import pay.winner.cn.paylibrary.PayActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing a game and an amount, paying an order (the payment stand-ins answer cancelled unless a
 * test switches them), the order list.
 */
public class ChargeTest extends AccountTestBase {

    @Test
    public void chargeNeedsAGameAndAnAmountAndHandsTheTopUpToPayment() {
        // Confirming with nothing chosen is refused before any amount is checked, so the game
        // toast comes first.
        login("player1", "secret1");
        ChargeGuildActivity guild = openGuild();
        click(guild, R.id.game_charge_confirm_btn);
        awaitToast(R.string.game_charge_incomplete_game);

        pickGame(guild, "star", true);
        // A zero amount is refused even with a game picked.
        type(guild, R.id.game_charge_amount_edit, "0");
        click(guild, R.id.game_charge_confirm_btn);
        awaitToast(R.string.game_charge_incomplete_amount);
        // Star Fleet's first top-up ratio is 0.6.
        type(guild, R.id.game_charge_amount_edit, "120");
        // The price preview is 120 × 0.6 = 72.00.
        assertEquals(app.getString(R.string.selling_price, "72.00"), text(guild, R.id.game_charge_amount_reality));

        click(guild, R.id.game_charge_amount_500);
        click(guild, R.id.game_charge_confirm_btn);
        // The 500 button replaces the typed 120, so the pay intent carries 500 and the first
        // top-up flag the server gave for the game.
        Intent pay = shadowOf(guild).getNextStartedActivity();
        assertEquals(ChargeDetailActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1001L, pay.getLongExtra("charge_pay_appid", 0));
        assertEquals("Star Fleet", pay.getStringExtra("charge_pay_appName"));
        assertEquals(500d, pay.getDoubleExtra("charge_pay_amount", 0), 0);
        assertTrue(pay.getBooleanExtra("charge_pay_first_charge", false));

        // Pay pressed on the new screen before its order has come back is refused.
        ActivityController<ChargeDetailActivity> early = Robolectric.buildActivity(ChargeDetailActivity.class, pay)
                .create().start().resume();
        click(early.get(), R.id.charge_detail_pay_btn);
        assertEquals(app.getString(R.string.charge_order_info_error), ShadowToast.getTextOfLatestToast());
        // The refusal leaves the screen open rather than finishing it.
        assertTrue(!early.get().isFinishing());
        early.pause().stop().destroy();
    }

    @Test
    public void cancelledAlipayLeavesTheOrderUnpaidAndFreesTheRedPacket() {
        login("player1", "secret1");
        ChargeGuildActivity guild = openGuild();
        pickGame(guild, "star", true);
        ChargeDetailActivity detail = payScreen(guild);
        // 500 less the 3 yuan red packet, times 0.6 + 0.05.
        assertEquals("323.05", text(detail, R.id.payment_amount_text));
        ChargeArea.Order order = lastOrder();
        assertEquals(order.id, text(detail, R.id.charge_order_number_text));

        click(detail, R.id.pay_ali_layout);
        click(detail, R.id.charge_detail_pay_btn);
        closes(detail);
        assertEquals(app.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(ChargeArea.UNPAID, order.payStatus);
        // The order keeps the channel of the row tapped and the red packet and amount it was
        // created with.
        assertEquals(14, order.pcTypeId);
        assertEquals(3d, order.redPocketAmount, 0);
        assertEquals(323.05, order.chargeAmount, 0.001);
        // The held red packet is given back after the cancel, so this polls for it instead of
        // checking at once.
        idleUntil(() -> order.redHeld == 0);
    }

    @Test
    public void payWebPageChannelOpensThePageForTheOrder() throws Exception {
        login("player1", "secret1");
        ChargeGuildActivity guild = openGuild();
        pickGame(guild, "star", true);
        ChargeDetailActivity detail = payScreen(guild);
        ChargeArea.Order order = lastOrder();
        // WeChat Pay (channel 39) has no in-app SDK: pay opens the pay web page and the screen closes.
        click(detail, R.id.pay_wechat_layout);
        click(detail, R.id.charge_detail_pay_btn);
        assertTrue(detail.isFinishing());
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(39, web.getIntExtra(WebActivity.PAY_STYLE, 0));
        Uri url = Uri.parse(web.getStringExtra("_url"));
        assertTrue(url.getPath(), url.getPath().endsWith("api/user/guildPayV190"));
        assertEquals(order.id, url.getQueryParameter("order_id"));
        assertEquals("39", url.getQueryParameter("pc_id"));
        assertEquals("1001", url.getQueryParameter("pay_app_id"));
        // The URL carries the list amount and the red packet; the server works out the 323.05
        // itself.
        assertEquals(500d, Double.parseDouble(url.getQueryParameter("amount")), 0);
        assertEquals(3d, Double.parseDouble(url.getQueryParameter("red_pocket_amount")), 0);

        // The page that URL loads: WebActivity sends no session to this host; order_id_md5 vouches.
        HttpURLConnection page = (HttpURLConnection) new URL(url.toString()).openConnection();
        // The message of this assert is the error body when the status is 400 or more, so a
        // failing page shows why.
        assertEquals(page.getResponseCode() >= 400 ? new String(page.getErrorStream().readAllBytes(), StandardCharsets.UTF_8) : "",
                200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains(order.id) && html.contains("WeChat Pay") && html.contains("323.05"));
        // Only opening the page changes nothing: the order stays unpaid and the red packet stays
        // held.
        assertEquals(ChargeArea.UNPAID, order.payStatus);
        assertEquals(39, order.pcTypeId);
        assertEquals(3d, order.redHeld, 0);
    }

    @Test
    public void cancelledWechatAppPaymentLeavesTheOrderUnpaid() {
        login("player2", "secret2");
        ChargeGuildActivity guild = openGuild();
        // This player already has Star Fleet among the recent games, so it is picked from there
        // rather than by search.
        pickRecent(guild, "Star Fleet");
        ChargeDetailActivity detail = payScreen(guild);
        click(detail, R.id.pay_now_layout);
        click(detail, R.id.charge_detail_pay_btn);
        closes(detail);
        assertEquals(app.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());
        ChargeArea.Order order = lastOrder();
        // The order records the channel of the tapped row.
        assertEquals(33, order.pcTypeId);
        assertEquals(ChargeArea.UNPAID, order.payStatus);
    }

    @Test
    public void paidAlipayOpensTheResultOfTheOrder() {
        login("player2", "secret2");
        PayTask.testResultStatus = "9000";
        try {
            ChargeGuildActivity guild = openGuild();
            pickRecent(guild, "Dragon Quest Online");
            ChargeDetailActivity detail = payScreen(guild);
            click(detail, R.id.pay_ali_layout);
            click(detail, R.id.charge_detail_pay_btn);
            closes(detail);
            Intent web = shadowOf(detail).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            Uri result = Uri.parse(web.getStringExtra("_url"));
            ChargeArea.Order order = lastOrder();
            // After a paid answer the result page is opened for this order with code 200.
            assertEquals(order.id, result.getQueryParameter("seqId"));
            assertEquals("200", result.getQueryParameter("code"));
            // Dragon Quest Online was paid before (data file): the normal ratio 0.75 + 0.1.
            assertEquals(425d, order.chargeAmount, 0.001);
        } finally {
            PayTask.testResultStatus = "6001";
        }
        // The wallet's notice reaches the server; the order list then shows it paid.
        StandInServer.area(ChargeArea.class).markPaid(lastOrder());
        // The list must load after markPaid so it reads the paid status from the server.
        ListView list = orders().getListView();
        idleUntil(() -> list.getAdapter().getCount() >= 3);
        assertEquals(app.getString(R.string.pay_success), rowText(list, 0, R.id.tv_pay_status));
        assertEquals(lastOrder().id, rowText(list, 0, R.id.tv_order_num));
    }

    @Test
    public void ordersArePagedNewestFirst() {
        // Seeds 24 orders C101 to C124 with rising createTime, so C124 is newest; even i get
        // payStatus 3 and odd i get 1.
        StringBuilder seed = new StringBuilder("{\"charge\":{\"orders\":[");
        for (int i = 1; i <= 24; i++) {
            seed.append(i > 1 ? "," : "").append("{\"id\":\"C").append(100 + i)
                    .append("\",\"mid\":10001,\"appId\":1004,\"amount\":10,\"pcTypeId\":43,\"payStatus\":")
                    .append(i % 2 == 0 ? 3 : 1).append(",\"createTime\":").append(1714521600000L + i).append('}');
        }
        StandInServer.seed(seed.append("]}}").toString());
        login("player1", "secret1");
        PullableListLayout layout = orders();
        ListView list = layout.getListView();
        // The first page holds 20; the list may ask for the next one as soon as it lays the rows out.
        idleUntil(() -> layout.getAdapter().getCount() >= 20);
        assertEquals("C124", rowText(list, 0, R.id.tv_order_num));
        // C124 has i = 24, even, so status 3 shows as paid; C123 is odd and shows as failed.
        assertEquals(app.getString(R.string.pay_success), rowText(list, 0, R.id.tv_pay_status));
        assertEquals(app.getString(R.string.pay_failed), rowText(list, 1, R.id.tv_pay_status));
        // Speed Racer, paid at 0.9 + 0.05.
        assertEquals(app.getString(R.string.pay_price, "9.50"), rowText(list, 0, R.id.tv_pay_price));

        // Selecting row 19, the last of the first page, is what lets the list ask for the second
        // page.
        list.setSelection(19);
        idleUntil(() -> {
            // Each poll lays the list out again at a fixed 480 × 800 so the selection reaches the
            // screen and the next page can be asked for; it stops at 24, the 20 on the first page
            // plus the 4 left.
            list.requestLayout();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return layout.getAdapter().getCount() == 24;
        });
        // The last row, position 23, is the oldest order.
        assertEquals("C101", rowText(list, 23, R.id.tv_order_num));
    }

    @Test
    public void cloudFlashPayLogsInToThePayServiceAndACancelLeavesTheOrderUnpaid() {
        login("player1", "secret1");
        AppHost.Device device = new AppHost.Device();
        // Runs on a device host instead of single activity controllers, since the flow passes
        // through several screens started by the pay library.
        ChargeGuildActivity guild = (ChargeGuildActivity) device.launch(guildIntent());
        pickGame(guild, "speed", true);
        click(guild, R.id.game_charge_amount_100);
        click(guild, R.id.game_charge_confirm_btn);
        device.runUntil(() -> device.top(ChargeDetailActivity.class) != null, 2000);
        ChargeDetailActivity detail = device.top(ChargeDetailActivity.class);
        device.runUntil(() -> detail.findViewById(R.id.charge_detail_loading).getVisibility() == View.GONE, 5000);
        device.run(600);
        click(detail, R.id.pay_cloud_layout);
        click(detail, R.id.charge_detail_pay_btn);
        // Waits for both the pay library's screen and its login dialog to show.
        device.runUntil(() -> device.top(PayActivity.class) != null && ShadowDialog.getLatestDialog() != null, 5000);

        // The pay service's own login: a phone number of the wrong form is refused in the dialog.
        Dialog login = ShadowDialog.getLatestDialog();
        EditText phone = login.findViewById(payId("payInputOneET"));
        phone.setText("12345");
        login.findViewById(payId("payBtnInputCode")).performClick();
        // A five-digit number is refused in the dialog itself with an error on the field.
        assertTrue(phone.getError() != null);
        phone.setText("13800000009");
        // A valid number asks the pay server for a code, which payCode then reads back.
        login.findViewById(payId("payBtnInputCode")).performClick();
        ((EditText) login.findViewById(payId("payInputTwoET"))).setText(payCode("13800000009"));
        login.findViewById(payId("payBtnInputOK")).performClick();

        // The order the charge server handed to cloud flash pay: 100 less the 3 yuan red packet, at 0.7 + 0.05.
        device.runUntil(() -> ShadowDialog.getLatestDialog() != login
                && ShadowDialog.getLatestDialog().findViewById(payId("payDPMoney")) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(payId("payDPMoney"))).getText().toString().contains("72.75"), 5000);
        Dialog pay = ShadowDialog.getLatestDialog();
        ChargeArea.Order order = lastOrder();
        pay.findViewById(payId("payDPUnion")).performClick();
        // The close is tapped only after the pay server has recorded a result for the order.
        device.runUntil(() -> order.reportedResult == 3, 5000);
        pay.findViewById(payId("payDPClose")).performClick();
        device.runUntil(() -> device.top(WebActivity.class) != null, 5000);
        Uri result = Uri.parse(device.top().getIntent().getStringExtra("_url"));
        assertEquals(order.id, result.getQueryParameter("seqId"));
        // Closing without paying opens the result page with code −1, and the order stays unpaid on
        // the server.
        assertEquals("-1", result.getQueryParameter("code"));
        assertEquals(ChargeArea.UNPAID, order.payStatus);
        assertEquals(40, order.pcTypeId);
    }

    @Test
    public void paySdkSessionIsReportedRetriedAfterAFailureAndEndedOnLeaving() {
        login("player1", "secret1");
        PayServerArea payServer = server().area(PayServerArea.class);
        // The pay library's first two requests (checkTime, enterGame) find the server down.
        payServer.outage(2);
        ChargeGuildActivity guild = openGuild();
        pickGame(guild, "star", true);
        click(guild, R.id.game_charge_amount_100);
        click(guild, R.id.game_charge_confirm_btn);
        ActivityController<ChargeDetailActivity> screen = Robolectric.buildActivity(ChargeDetailActivity.class,
                shadowOf(guild).getNextStartedActivity()).setup();
        ChargeDetailActivity detail = screen.get();
        // Each poll moves the clock on a second so the retry has time to fire.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return events(payServer).contains("enterGame");
        });
        // The first recorded event carries the game id the library is set up with.
        assertEquals("YOUR_PAY_PARTNER_ID", payServer.gameEvents().get(0).get("gameId").getAsString());
        // Two minutes of clock pass before an onlineGame call is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        idleUntil(() -> events(payServer).contains("onlineGame"));

        // Back asks first; "cancel" keeps the screen, "exit" leaves it.
        detail.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.positive_button).performClick();
        assertTrue(!detail.isFinishing());
        detail.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        assertTrue(detail.isFinishing());
        screen.pause().stop().destroy();
        // endsWith requires the logout to be the last call made after the screen is destroyed.
        idleUntil(() -> events(payServer).endsWith("logoutGame"));
    }

    /** Opens the charge screen the way the main screen's charge tab does. */
    private ChargeGuildActivity openGuild() {
        return open(ChargeGuildActivity.class, guildIntent());
    }

    /** The intent the main screen's charge tab starts (Navigator.openChargeGuild(this, null, 0)). */
    private static Intent guildIntent() {
        // A bare activity stands in for the main screen so Navigator's started intents can be read
        // from it.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openChargeGuild(main, null, 0);
        // The intent started for a result is taken off first, so the next started intent is
        // returned as the charge screen's.
        shadowOf(main).getNextStartedActivityForResult();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The pay library's calls to its user server, oldest first, e.g. "enterGame onlineGame". */
    private static String events(PayServerArea payServer) {
        // Joins each event's "api" name with single spaces; with no events the result is empty, so
        // contains and endsWith are false.
        StringBuilder names = new StringBuilder();
        for (JsonObject event : payServer.gameEvents()) {
            names.append(names.length() > 0 ? " " : "").append(event.get("api").getAsString());
        }
        return names.toString();
    }

    /** Searches the discounted games for key and picks the first one found. */
    private void pickGame(ChargeGuildActivity guild, String key, boolean firstTopUp) {
        type(guild, R.id.game_charge_search_edit, key);
        ListView results = guild.findViewById(R.id.game_charge_search_result_lv);
        // The footer rows are not results, so the wait is for at least one row beyond them;
        // position 0 is then the first match.
        idleUntil(() -> results.getAdapter().getCount() > results.getFooterViewsCount());
        results.performItemClick(null, 0, 0);
        // The server says whether this is the game's first top-up (then the hint shows).
        idleUntil(() -> guild.findViewById(R.id.game_charge_effective_days).getVisibility()
                == (firstTopUp ? View.VISIBLE : View.GONE));
    }

    /** Picks a game among the recent top-ups shown above the search. */
    private static void pickRecent(ChargeGuildActivity guild, String name) {
        ViewGroup recent = guild.findViewById(R.id.charge_game_recent);
        // Waits for more than one child before scanning, then clicks the first TextView whose text
        // equals the name.
        idleUntil(() -> recent.getChildCount() > 1);
        for (int i = 0; i < recent.getChildCount(); i++) {
            View label = recent.getChildAt(i);
            if (label instanceof TextView && name.equals(((TextView) label).getText().toString())) {
                label.performClick();
                return;
            }
        }
        // No matching label fails the test rather than going on with no game.
        throw new AssertionError(name + " is not among the recent games");
    }

    /** Chooses 500 yuan, confirms and waits for the order of the pay screen. */
    private ChargeDetailActivity payScreen(ChargeGuildActivity guild) {
        click(guild, R.id.game_charge_amount_500);
        click(guild, R.id.game_charge_confirm_btn);
        // next returns the pay screen started from the charge screen; the loading view going away
        // marks its order as loaded.
        ChargeDetailActivity detail = next(guild, ChargeDetailActivity.class);
        idleUntil(() -> detail.findViewById(R.id.charge_detail_loading).getVisibility() == View.GONE);
        return detail;
    }

    /** Waits for the screen to finish itself (it does so 50 ms after a payment ends). */
    private static void closes(Activity screen) {
        idleUntil(() -> {
            // Each poll moves the clock on 50 ms, the delay after which the screen finishes
            // itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return screen.isFinishing();
        });
    }

    private int payId(String name) {
        // The pay library's views are looked up by resource name in the app package, since the
        // tests name them only by string.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The login code the pay server's SMS gateway sent to the phone. */
    private static String payCode(String phone) {
        // The code is sent after the request, so this waits until the SMS gateway has one for this
        // phone and business, then reads it.
        idleUntil(() -> server().sms.lastCode(phone, PayServerArea.SMS_BUSINESS) != null);
        return server().sms.lastCode(phone, PayServerArea.SMS_BUSINESS);
    }

    private static ChargeArea.Order lastOrder() {
        List<ChargeArea.Order> orders = StandInServer.area(ChargeArea.class).orders();
        // The newest order is the last in the server's list; with no orders this index is −1 and
        // the call fails.
        return orders.get(orders.size() - 1);
    }

    /** Opens the order list as the personal page's "orders" entry does. */
    private PullableListLayout orders() {
        OrderManagerActivity screen = open(OrderManagerActivity.class);
        // The list layout is read from the screen's private field "listLayout".
        return ReflectionHelpers.getField(screen, "listLayout");
    }

    private static String rowText(ListView list, int position, int id) {
        // Each row is built fresh from the adapter with no view to reuse, so any position can be
        // read whether or not it is laid out on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
