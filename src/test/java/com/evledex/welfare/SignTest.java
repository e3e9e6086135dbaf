/*
 * Tests the daily sign-in screen: one sign per day, the day's red packet added to the account's
 * luckyMoney, the voucher on the seventh day in a row, the rules page, and the bind-phone and
 * captcha gates. Each screen is opened and waited on until it shows the expected count of signed
 * days. That way taps happen only after the sign state has loaded. A second, stale screen checks
 * that the server, not the screen, limits signing to once a day.
 */
package com.evledex.welfare;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.evledex.R;
import com.evledex.account.AccountSession;
import com.evledex.account.guild.BindPhoneActivity;
import com.evledex.standin.StandInServer;
import com.evledex.ui.SignActivity;
import com.evledex.ui.SimpleFragmentActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily sign-in: a day's red packet, once a day, the seventh day's voucher, the rules,
 * the phone and captcha asked first.
 */
public class SignTest extends WelfareTestBase {

    /** The sign-in screen as the personal tab opens it, once it shows the days signed. */
    private SignActivity signIn(String days) {
        SignActivity sign = open(SignActivity.class, new Intent(app, SignActivity.class));
        // The days text is compared as a string, so callers pass the count the screen should show,
        // such as "0" or "6".
        idleUntil(() -> days.equals(text(sign, R.id.sign_result_days_text)));
        return sign;
    }

    private static String luckyMoney() {
        // Reads the luckyMoney balance of the account with phone 13800000001 (player1 in the
        // seeded accounts). toPlainString gives it without an exponent, so it compares with
        // strings like "4.00".
        return server().accounts.byPhone("13800000001").data.get("luckyMoney").getAsBigDecimal().toPlainString();
    }

    @Test
    public void aDayIsSignedOnceAndGivesItsRedPacket() {
        login("player1", "secret1");
        SignActivity sign = signIn("0");
        // A second screen opened before the sign-in still offers it.
        SignActivity stale = signIn("0");

        tap(sign.findViewById(R.id.sign_days_1));
        idleUntil(() -> "1".equals(text(sign, R.id.sign_result_days_text)));
        assertEquals("Reward: 1.00 yuan red packet", text(sign, R.id.sign_result_award_text));
        // With the 1.00 red packet the balance reads 4.00, so player1 starts at 3.00.
        assertEquals("4.00", luckyMoney());
        // A second tap on the same screen only shows the already-signed toast.
        tap(sign.findViewById(R.id.sign_days_1));
        awaitToast(R.string.already_sign_in);

        // The server refuses the stale screen's sign-in: still one day and one red packet.
        tap(stale.findViewById(R.id.sign_days_1));
        // The stale screen shows its success toast, but the server keeps signDays at 1 and the
        // balance at 4.00.
        awaitToast(R.string.sign_success);
        assertEquals(1, welfare().wallet(10001).signDays);
        assertEquals("4.00", luckyMoney());

        tap(sign.findViewById(R.id.sign_result_rule_text));
        SimpleFragmentActivity rules = next(sign, SimpleFragmentActivity.class);
        idleUntil(() -> text(rules, R.id.sign_rule_text).startsWith("Sign in once a day."));
    }

    @Test
    public void theSeventhDayInARowGivesTheVoucher() {
        // Six days signed, the last one day ago, so signing today makes the seventh day in a row.
        StandInServer.seed("{\"welfare\": {\"wallets\": [{\"mid\": 10001, \"sign\": {\"days\": 6, \"daysAgo\": 1}}]}}");
        login("player1", "secret1");
        SignActivity sign = signIn("6");
        tap(sign.findViewById(R.id.sign_days_7));
        // The award dialog is attached asynchronously under the sign_award_dialog tag, and its
        // view is created later, so both are waited for.
        idleUntil(() -> sign.getSupportFragmentManager().findFragmentByTag("sign_award_dialog") != null);
        DialogFragment award = (DialogFragment) sign.getSupportFragmentManager().findFragmentByTag("sign_award_dialog");
        idleUntil(() -> award.getView() != null);
        assertEquals("5 yuan cash voucher", text(award.getView(), R.id.sign_award_name));
        assertEquals("7", text(sign, R.id.sign_result_days_text));
        // The seventh day gives exactly one coupon, the 5 yuan cash voucher.
        assertEquals(1, welfare().wallet(10001).coupons.size());
        assertEquals("5 yuan cash voucher", welfare().wallet(10001).coupons.get(0).voucher.get("name").getAsString());
        assertTrue(text(sign, R.id.sign_result_award_text).contains(app.getString(R.string.voucher)));
    }

    @Test
    public void theSignInAsksForAPhoneThenTheCaptcha() {
        // The captcha is switched on for signing, and nophone has no phone field.
        StandInServer.seed("{\"welfare\": {\"sign\": {\"captcha\": true}}, \"accounts\": ["
                + "{\"mid\": 10005, \"username\": \"nophone\", \"password\": \"secret5\"},"
                + " {\"mid\": 10001, \"username\": \"player1\", \"password\": \"secret1\", \"phone\": \"13800000001\"}]}");
        login("nophone", "secret5");
        SignActivity sign = signIn("0");
        tap(sign.findViewById(R.id.sign_days_1));
        // Without a phone the tap toasts and starts BindPhoneActivity, and signDays for 10005
        // stays 0.
        awaitToast("Bind a phone number to sign in");
        assertEquals(BindPhoneActivity.class.getName(),
                shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, welfare().wallet(10005).signDays);

        AccountSession.logout(app);
        login("player1", "secret1");
        // On the same screen, after the account switch, the sign goes through the captcha and the
        // days count becomes 1.
        tap(sign.findViewById(R.id.sign_days_1));
        solveCaptcha();
        idleUntil(() -> "1".equals(text(sign, R.id.sign_result_days_text)));
        assertEquals(1, welfare().wallet(10001).signDays);
    }
}
