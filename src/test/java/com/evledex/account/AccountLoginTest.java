/*
 * Drives the login screens against the StandInServer and checks two things: the toasts each screen
 * shows, and the account records the server keeps. Codes are not read from a real phone or inbox
 * but from what the server records as sent. Each test opens a screen through the AccountTestBase
 * helpers, types into fields by id and clicks. It then waits with idleUntil, because every reply
 * arrives asynchronously. The base resets the server and logs out before each test, so every test
 * starts with nobody logged in and only the seeded accounts.
 */
package com.evledex.account;

import android.content.Intent;

import com.evledex.R;
import com.evledex.account.guild.EmailLoginActivity;
import com.evledex.account.guild.PhoneLoginActivity;
import com.evledex.account.guild.UserNameLoginActivity;
import com.evledex.standin.AccountArea;
import com.evledex.standin.Accounts;
import com.evledex.standin.PushArea;
import com.evledex.standin.StandInServer;
import com.evledex.ui.IDCardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone login, real name, user-name registration, e-mail login, captcha.
 */
public class AccountLoginTest extends AccountTestBase {

    /**
     * FROM_WHERE 0 is the value the app's own navigation passes, so the screen behaves as when a
     * user reaches it from the app.
     */
    private PhoneLoginActivity openPhoneLogin() {
        // As Navigator.openPhoneLogin opens it.
        Intent intent = new Intent(app, PhoneLoginActivity.class).putExtra("FROM_WHERE", 0);
        return open(PhoneLoginActivity.class, intent);
    }

    /** The code the gateway delivered with its first digit changed. */
    private static String wrong(String code) {
        // Adds one to the first digit modulo 10 and keeps the rest, so the result keeps the length
        // but always differs: "4821" becomes "5821", and "9047" becomes "0047".
        return (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
    }

    @Test
    public void phoneLoginNeedsTheCodeTheGatewayDelivered() {
        PhoneLoginActivity login = openPhoneLogin();
        type(login, R.id.ed_register_phone, "13900000009");
        click(login, R.id.tv_get_code);
        // smsCode polls the server until a code is recorded for this phone under LOGIN_BUSINESS,
        // then returns it.
        String code = smsCode("13900000009", AccountArea.LOGIN_BUSINESS);
        // The get-code button is disabled by its countdown only after the send succeeded, so
        // typing waits for that.
        idleUntil(() -> !login.findViewById(R.id.tv_get_code).isEnabled());

        type(login, R.id.ed_register_code, wrong(code));
        click(login, R.id.tv_register);
        // A wrong code is refused with a toast and the screen stays open for the retry with the
        // right one.
        awaitToast("The verification code is wrong");

        type(login, R.id.ed_register_code, code);
        click(login, R.id.tv_register);
        // The session is only filled once the screen finishes, so the checks below come after this
        // wait.
        idleUntil(login::isFinishing);
        Accounts.Account account = server().accounts.byPhone("13900000009");
        assertEquals(account.mid, AccountSession.getMid());
        assertEquals("13900000009", AccountSession.getUser().getSecurityNum());
        // The push client id is reported for the new session.
        idleUntil(() -> server().area(PushArea.class).registration(account.mid) != null);
    }

    @Test
    public void realNameIsAskedAndItsIdNumberChecked() {
        // realNameMode 1 makes the server ask a newly registered phone for a real name before the
        // login completes.
        StandInServer.seed("{\"account\": {\"realNameMode\": 1}}");
        PhoneLoginActivity login = openPhoneLogin();
        type(login, R.id.ed_register_phone, "13900000008");
        click(login, R.id.tv_get_code);
        type(login, R.id.ed_register_code, smsCode("13900000008", AccountArea.LOGIN_BUSINESS));
        click(login, R.id.tv_register);
        // Instead of finishing, the login screen starts IDCardActivity; this waits until some
        // start is recorded.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        IDCardActivity idCard = next(login, IDCardActivity.class);

        type(idCard, R.id.et_real_name, "Zhang San");
        // Ten characters are too short for an ID number, so the screen refuses it locally with a
        // toast.
        type(idCard, R.id.et_id_card, "1101051949");
        click(idCard, R.id.dcn_complete);
        awaitToast(R.string.register_id_card_toast);

        // Right form and birth date, wrong check digit: the server refuses it.
        type(idCard, R.id.et_id_card, "110105194912310021");
        click(idCard, R.id.dcn_complete);
        awaitToast("The name or ID number is not valid");
        // No account exists yet after the refusal, so a failed real-name step creates nothing.
        assertNull(server().accounts.byPhone("13900000008"));

        type(idCard, R.id.et_id_card, "11010519491231002X");
        click(idCard, R.id.dcn_complete);
        // Both screens close only after the server accepts the valid number, and only then is the
        // account created.
        idleUntil(() -> idCard.isFinishing() && login.isFinishing());
        assertEquals("Zhang San", server().accounts.byPhone("13900000008").realName);
        assertEquals(server().accounts.byPhone("13900000008").mid, AccountSession.getMid());
    }

    @Test
    public void userNameRegistrationChecksNameAndPasswords() {
        PhoneLoginActivity login = openPhoneLogin();
        click(login, R.id.tv_username_login);
        UserNameLoginActivity register = next(login, UserNameLoginActivity.class);
        // Taking the count before the invalid attempts lets the test prove that none of them
        // created an account.
        int accounts = server().accounts.all().size();

        // With nothing typed, the empty user name is reported first.
        click(register, R.id.tv_register);
        awaitToast(R.string.register_username_hint);
        type(register, R.id.ed_register_username, "newplayer");
        // "abc12" has five characters and must trigger the password rule toast; "secret12" passes
        // on to the confirm check.
        type(register, R.id.ed_register_pwd, "abc12");
        click(register, R.id.tv_register);
        awaitToast(R.string.register_username_pwd_tips);
        type(register, R.id.ed_register_pwd, "secret12");
        type(register, R.id.ed_register_pwd_confirm, "secret13");
        click(register, R.id.tv_register);
        awaitToast(R.string.register_username_pwd_not_equal);
        assertEquals(accounts, server().accounts.all().size());

        // "player1" belongs to a seeded account, so the server answers that the name is taken.
        type(register, R.id.ed_register_username, "player1");
        type(register, R.id.ed_register_pwd_confirm, "secret12");
        click(register, R.id.tv_register);
        awaitToast("This user name is taken");

        type(register, R.id.ed_register_username, "newplayer");
        click(register, R.id.tv_register);
        idleUntil(register::isFinishing);
        assertEquals("newplayer", AccountSession.getUserName());
        // The server keeps the password as typed, so it can be compared directly.
        assertEquals("secret12", server().accounts.byUsername("newplayer").password);
    }

    @Test
    public void smsCodeAfterTheFreeOnesNeedsThePassedCaptcha() {
        // freeCodes 0 means even the first code request needs a solved captcha.
        StandInServer.seed("{\"account\": {\"captcha\": {\"freeCodes\": 0}}}");
        PhoneLoginActivity login = openPhoneLogin();
        type(login, R.id.ed_register_phone, "13900000007");
        click(login, R.id.tv_get_code);
        // Checked while the captcha is up: the resend leaves as soon as it is solved.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gt3_slider) != null);
        // While the captcha is open, no code has been recorded for this phone.
        assertNull(server().sms.lastCode("13900000007", AccountArea.LOGIN_BUSINESS));
        // Slides the piece and verifies; the resend that follows is what produces the code.
        solveCaptcha();
        // The resend carries the solved captcha, which the server checks before it sends.
        smsCode("13900000007", AccountArea.LOGIN_BUSINESS);
        idleUntil(() -> !login.findViewById(R.id.tv_get_code).isEnabled());
    }

    @Test
    public void emailLoginNeedsTheCodeMailedToTheAccount() {
        // Nothing in the app starts this screen: it is opened by its intent.
        EmailLoginActivity login = open(EmailLoginActivity.class);
        type(login, R.id.ed_register_email, "player1@example.com");
        click(login, R.id.tv_get_code);
        AccountArea accounts = server().area(AccountArea.class);
        // E-mail codes are kept by the AccountArea, not the SMS log, so they are polled there.
        idleUntil(() -> accounts.lastMailCode("player1@example.com", AccountArea.LOGIN_BUSINESS) != null);
        String code = accounts.lastMailCode("player1@example.com", AccountArea.LOGIN_BUSINESS);
        // The user types the code once the screen says it was sent.
        awaitToast(R.string.dcn_send_code_success);

        type(login, R.id.ed_register_code, wrong(code));
        type(login, R.id.ed_register_pwd, "secret1");
        click(login, R.id.tv_register);
        awaitToast("The verification code is wrong");

        type(login, R.id.ed_register_code, code);
        click(login, R.id.tv_register);
        idleUntil(login::isFinishing);
        assertEquals(10001, AccountSession.getMid());
    }
}
