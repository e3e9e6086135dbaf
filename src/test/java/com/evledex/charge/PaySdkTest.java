package com.evledex.charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.account.AccountTestBase;
import com.evledex.standin.AppHost;
import com.evledex.standin.ChargeArea;
import com.evledex.standin.PayServerArea;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import pay.winner.cn.paylibrary.PayActivity;
import pay.winner.cn.paylibrary.dialog.CardTokenDialog;
import pay.winner.cn.paylibrary.dialog.MainUserDialog;
import pay.winner.cn.paylibrary.dialog.PasswordDialog;
import pay.winner.cn.paylibrary.utils.LoginCallBack;
import pay.winner.cn.paylibrary.utils.ParamUtils;
import pay.winner.cn.paylibrary.utils.PayCallBack;
import pay.winner.cn.paylibrary.utils.PayInitializationConfig;
import pay.winner.cn.paylibrary.utils.PaySDK;
import pay.winner.cn.paylibrary.utils.PrefUtils;
import pay.winner.cn.paylibrary.utils.view.FloatWinImage;
import pay.winner.cn.paylibrary.utils.view.PawKeyboardView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay library's calls as a game makes them, with the pay server stand-in answering: paying by
 * bank card (PaySDK.BankCardPay), the payment password dialog in its modes, the floating ball's
 * gifts and messages. A card payment never completes.
 */
public class PaySdkTest extends AccountTestBase {

    private static final String PHONE = "13800000009";
    private final AppHost.Device device = new AppHost.Device();
    private Activity game;
    /** What the password dialogs hand their caller. */
    private final List<String> results = new ArrayList<>();

    @Before
    public void startGame() {
        // A new process: no login a moment ago, no ball.
        ReflectionHelpers.setStaticField(PaySDK.class, "loginTime", 0L);
        PaySDK.hideFloatingBall();
        game = device.launch(new Intent(app, Activity.class));
        PaySDK.init(game, game, "YOUR_PAY_APP_ID", "YOUR_PAY_PARTNER_ID");
    }

    @Test
    public void bankCardIsBoundOnTheBanksPageThenPaysByTokenAndTheOrderStaysUnpaid() {
        ChargeArea.Order order = server().area(ChargeArea.class).order("C202405031815400002");
        // As the charge server hands an order to the pay library (channel 40).
        order.tradeNo = "TN" + order.id;
        order.chargeAmount = 32.5;
        boolean[] failed = {false};
        PaySDK.BankCardPay(order.tradeNo, new PayCallBack() {
            @Override
            public void PaySucceed() {
            }

            @Override
            public void PayFailure() {
                failed[0] = true;
            }
        });
        logIn(awaitDialog(R.id.payInputOneET));
        Dialog pay = awaitDialog(R.id.payDPMoney);
        device.runUntil(() -> text(pay, R.id.payDPMoney).contains("32.50"), 5000);
        assertEquals("Star Fleet top-up 50.00 yuan", text(pay, R.id.payDPDesc));
        assertEquals(View.GONE, pay.findViewById(R.id.payDPUnion).getVisibility());

        pay.findViewById(R.id.payDPCard).performClick();
        Dialog card = awaitDialog(R.id.payDCTokenInputET);
        ((EditText) card.findViewById(R.id.payDCTokenInputET)).setText("1234");
        card.findViewById(R.id.payDCTokenNextStep).performClick();
        assertEquals(app.getString(R.string.cardError), ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.payDCTokenInputET)).setText("6222 0212 3456 7890 123");
        card.findViewById(R.id.payDCTokenNextStep).performClick();
        WebView page = card.findViewById(R.id.payDCTokenWebLayout);
        device.runUntil(() -> page.getVisibility() == View.VISIBLE, 5000);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Card ending 0123 is bound to " + PHONE));
        // The page's button calls MyShare.Finish(1); the card then pays, and the order is not paid.
        ((CardTokenDialog.JsBridge) shadowOf(page).getJavascriptInterface("MyShare")).Finish(1);
        device.runUntil(() -> pay.findViewById(R.id.payDPResult).getVisibility() == View.VISIBLE, 5000);
        assertEquals(app.getString(R.string.payFailed), text(pay, R.id.payDPResult));
        assertEquals("6222021234567890123", server().area(PayServerArea.class).user(PHONE).card);

        // The bound card pays by token through UnionPay, whose plugin reports a cancel.
        pay.findViewById(R.id.payDPCard).performClick();
        Dialog again = awaitDialog(R.id.payDCTokenInputET);
        ((EditText) again.findViewById(R.id.payDCTokenInputET)).setText("6222021234567890123");
        again.findViewById(R.id.payDCTokenNextStep).performClick();
        device.runUntil(() -> order.reportedResult == 3, 5000);
        again.findViewById(R.id.payDCTokenBack).performClick();
        pay.findViewById(R.id.payDPClose).performClick();
        device.runUntil(() -> failed[0] && device.top(PayActivity.class) == null, 5000);
        assertEquals(ChargeArea.UNPAID, order.payStatus);
    }

    @Test
    public void aPayScreenOpenedBeforeTheIdsAreSetEndsWithoutACrash() {
        PaySDK.init(game, game, "", "");
        PaySDK.BankCardPay("TN1", null);
        device.runUntil(() -> device.top(PayActivity.class) != null, 5000);
        // Back never leaves it; the system ends it.
        device.top(PayActivity.class).finish();
        device.runUntil(() -> device.top(PayActivity.class) == null, 5000);
    }

    @Test
    public void paymentPasswordIsSetVerifiedChangedAndTurnedOff() {
        String uId = logInToPay();
        PayServerArea.PayUser user = server().area(PayServerArea.class).user(PHONE);
        // Mode 5: the new password twice; a straight run is refused at once.
        PasswordDialog set = passwordDialog(5, false);
        press(set, "123456");
        assertEquals(View.VISIBLE, set.findViewById(R.id.payHint).getVisibility());
        press(set, "258025258025");
        device.runUntil(() -> !set.isShowing(), 5000);
        assertEquals(uId + ";258025", user.password);

        // Mode 2: the old password first (a wrong one may be tried again), then the new one twice.
        PasswordDialog change = passwordDialog(2, false);
        press(change, "111333");
        device.runUntil(() -> "The payment password is wrong".equals(ShadowToast.getTextOfLatestToast()), 5000);
        press(change, "258025");
        device.runUntil(() -> !text(change, R.id.pay_title).equals(app.getString(R.string.payPasswordTitle)), 5000);
        // Changed elsewhere meanwhile, the update is refused; the entries start over for another try.
        user.password = uId + ";147258";
        press(change, "369147369147");
        device.runUntil(() -> "请设置新的支付密码".equals(text(change, R.id.pay_title)), 5000);
        user.password = uId + ";258025";
        press(change, "369147369147");
        device.runUntil(() -> !change.isShowing(), 5000);
        assertEquals(uId + ";369147", user.password);

        // Mode 4 closing: the password turns it off.
        PasswordDialog close = passwordDialog(4, true);
        press(close, "369147");
        device.runUntil(() -> !close.isShowing(), 5000);
        assertEquals("[true, false]", results.toString());
        assertNull(user.password);
    }

    @Test
    public void forgottenPasswordIsResetByAnSmsCode() {
        String uId = logInToPay();
        // Mode 4: one entry sets it.
        PasswordDialog set = passwordDialog(4, false);
        press(set, "147258");
        device.runUntil(() -> !set.isShowing(), 5000);
        PayServerArea.PayUser user = server().area(PayServerArea.class).user(PHONE);
        assertEquals(uId + ";147258", user.password);

        // Mode 1 pays; "forgot" asks for a code sent to the phone, then the new password twice (mode 3).
        PasswordDialog pay = passwordDialog(1, false);
        pay.findViewById(R.id.payForgetPaw).performClick();
        Dialog forget = awaitDialog(R.id.payInputTwoET);
        assertEquals(PHONE, text(forget, R.id.payInputOneET));
        forget.findViewById(R.id.payBtnInputCode).performClick();
        ((EditText) forget.findViewById(R.id.payInputTwoET)).setText(smsCode(PHONE, PayServerArea.PASSWORD_SMS));
        forget.findViewById(R.id.payBtnInputOK).performClick();
        Dialog reset = awaitDialog(R.id.pay_pkv);
        press(reset, "852963852963");
        device.runUntil(() -> !reset.isShowing() && !forget.isShowing(), 5000);
        assertEquals(uId + ";852963", user.password);
        press(pay, "852963");
        assertEquals("[true, " + ParamUtils.encrypt(uId + ";852963") + "]", results.toString());
    }

    @Test
    public void floatingBallOpensTheGamesMessagesThenItsGifts() {
        PayInitializationConfig config = new PayInitializationConfig(game);
        config.setShowBall(false);
        PaySDK.init(game, game, "YOUR_PAY_APP_ID", "YOUR_PAY_PARTNER_ID", config);
        logInToPay();
        PaySDK.showFloatingBall();
        FloatWinImage ball = find(game.getWindow().getDecorView(), FloatWinImage.class);
        ball.performClick();
        device.runUntil(() -> device.top(MainUserDialog.class) != null, 5000);
        MainUserDialog window = device.top(MainUserDialog.class);
        assertEquals(PHONE, ((TextView) window.findViewById(R.id.payMainUserName)).getText().toString());

        // New messages wait, so it opens on them: this game's, newest first.
        ListView messages = window.findViewById(R.id.PayMsgListView);
        device.runUntil(() -> messages.getAdapter() != null, 5000);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("Server maintenance", row(messages, 0, R.id.payMsgItemTitle));
        assertEquals("2024-05-04 08:00", row(messages, 0, R.id.payMsgItemTime));
        assertEquals("Welcome", row(messages, 1, R.id.payMsgItemTitle));
        assertEquals("0", PrefUtils.getString(game, "msgcheck"));

        window.findViewById(R.id.payMainUserGift).performClick();
        device.runUntil(() -> window.findViewById(R.id.PayKACListView) != null, 5000);
        ListView gifts = window.findViewById(R.id.PayKACListView);
        device.runUntil(() -> gifts.getAdapter() != null, 5000);
        assertEquals(2, gifts.getAdapter().getCount());
        assertEquals("First top-up pack", row(gifts, 1, R.id.payKACName));
        gifts.getAdapter().getView(1, null, gifts).findViewById(R.id.payKACDetails).performClick();
        assertEquals("A mount after the first top-up", ((TextView) window.findViewById(R.id.payKACD)).getText().toString());
    }

    /** Logs in through the library's own login (PaySDK.Login) and returns the pay user id it stores. */
    private String logInToPay() {
        PaySDK.Login(new LoginCallBack() {
            @Override
            public void LoginSucceed(String data) {
            }

            @Override
            public void LoginFailure() {
            }

            @Override
            public void LoginSwitch() {
            }
        });
        logIn(awaitDialog(R.id.payInputOneET));
        device.runUntil(() -> !PrefUtils.getString(game, "uId").isEmpty(), 5000);
        return PrefUtils.getString(game, "uId");
    }

    /** Types the phone and the SMS code the pay server sent to it into the login dialog, and logs in. */
    private static void logIn(Dialog login) {
        ((EditText) login.findViewById(R.id.payInputOneET)).setText(PHONE);
        login.findViewById(R.id.payBtnInputCode).performClick();
        ((EditText) login.findViewById(R.id.payInputTwoET)).setText(smsCode(PHONE, PayServerArea.SMS_BUSINESS));
        login.findViewById(R.id.payBtnInputOK).performClick();
    }

    /** Opens the password dialog in a mode for the logged-in pay user, as the library's caller does. */
    private PasswordDialog passwordDialog(int mode, boolean closing) {
        PasswordDialog dialog = new PasswordDialog(game, mode, null, PrefUtils.getString(game, "uId"), closing, results::add);
        dialog.show();
        return dialog;
    }

    /** Taps the keys of the digits on the dialog's number pad. */
    private void press(Dialog dialog, String digits) {
        PawKeyboardView pad = dialog.findViewById(R.id.pay_pkv);
        device.runUntil(pad::isAttachedToWindow, 1000);
        for (char digit : digits.toCharArray()) {
            for (Keyboard.Key key : pad.getKeyboard().getKeys()) {
                if (key.codes[0] == digit) {
                    long now = SystemClock.uptimeMillis();
                    float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
                    pad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    pad.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                }
            }
        }
    }

    /** The showing dialog, newest first, that holds a view with the id; waits for it. */
    private Dialog awaitDialog(int id) {
        Dialog[] found = {null};
        device.runUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                found[0] = dialog.isShowing() && dialog.findViewById(id) != null ? dialog : found[0];
            }
            return found[0] != null;
        }, 5000);
        return found[0];
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
