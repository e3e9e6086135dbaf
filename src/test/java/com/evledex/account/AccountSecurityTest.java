/*
 * Covers the security screens reached from personal info: binding a first phone, changing the
 * phone after an identity check, changing the login password, and recovering the pay password by
 * an e-mail code. Codes are read from the server's SMS and mail records under a business constant.
 * Each flow must look up the same business its screen requested with (bind, change or pay
 * password), or no code is found. Screens started by another screen are built with next, which
 * replays the recorded intent. This lets chains such as info, then check, then bind run in test
 * order.
 */
package com.evledex.account;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evledex.R;
import com.evledex.account.guild.BindPhoneActivity;
import com.evledex.account.guild.ChangePasswordActivity;
import com.evledex.account.guild.CheckIdentityActivity;
import com.evledex.account.guild.PersonalInfoActivity;
import com.evledex.account.guild.PhoneLoginActivity;
import com.evledex.standin.AccountArea;
import com.evledex.standin.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone binding, identity check, login and pay passwords.
 */
public class AccountSecurityTest extends AccountTestBase {

    /**
     * The loading dialog must be hidden before the labels hold the server's data.
     */
    private PersonalInfoActivity openInfo() {
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return info;
    }

    /**
     * A single screen serves both modes; the type extra chooses which one.
     */
    private ChangePasswordActivity openChangePassword(int type) {
        // As Navigator.openChangePassword opens it: 0 login password, 1 pay password.
        Intent intent = new Intent(app, ChangePasswordActivity.class)
                .putExtra("type_change_psw", type);
        return open(ChangePasswordActivity.class, intent);
    }

    @Test
    public void firstPhoneIsBoundWithItsCode() {
        // Two accounts are seeded: one that already holds 13800000001, and 10004 with no phone.
        StandInServer.seed("{\"accounts\": [{\"mid\": 10001, \"username\": \"player1\", \"password\": \"secret1\","
                + " \"phone\": \"13800000001\"}, {\"mid\": 10004, \"username\": \"nophone\", \"password\": \"secret4\"}]}");
        login("nophone", "secret4");
        PersonalInfoActivity info = openInfo();
        // Without a phone, the label invites the user to bind one.
        assertEquals(app.getString(R.string.bind_phone), text(info, R.id.tv_bind_phone));
        click(info, R.id.layout_bind_phone);
        BindPhoneActivity bind = next(info, BindPhoneActivity.class);

        type(bind, R.id.ed_phone, "13800000001");
        // The server refuses to send a code for a number already bound to another account.
        click(bind, R.id.tv_get_code);
        awaitToast("This phone number is already bound to an account");
        type(bind, R.id.ed_phone, "13900000006");
        click(bind, R.id.tv_get_code);
        // BIND_BUSINESS, because the account had no phone before.
        type(bind, R.id.ed_code, smsCode("13900000006", AccountArea.BIND_BUSINESS));
        click(bind, R.id.tv_bind_phone);
        idleUntil(bind::isFinishing);
        assertEquals("13900000006", server().accounts.byMid(10004).phone);
        // The info screen refreshes on its own; 13900000006 is masked to 139, six asterisks and
        // 06.
        idleUntil(() -> "139******06".equals(text(info, R.id.tv_bind_phone)));
    }

    @Test
    public void phoneIsChangedAfterTheIdentityCheck() {
        login("player1", "secret1");
        PersonalInfoActivity info = openInfo();
        click(info, R.id.layout_bind_phone);
        CheckIdentityActivity check = next(info, CheckIdentityActivity.class);
        // The check offers the bound phone first, shown masked.
        assertEquals("By phone 138******01", text(check, R.id.tv_info_check_type));

        click(check, R.id.tv_get_code);
        // The identity code goes to the old phone under CHANGE_BUSINESS.
        String code = smsCode("13800000001", AccountArea.CHANGE_BUSINESS);
        // Picks a six-digit value that always differs from the real code.
        type(check, R.id.ed_code, code.equals("123456") ? "654321" : "123456");
        click(check, R.id.tv_bind_next);
        awaitToast("The verification code is wrong");
        type(check, R.id.ed_code, code);
        click(check, R.id.tv_bind_next);
        idleUntil(check::isFinishing);

        // The identity screen starts the bind screen for the new number, which uses
        // CHANGE_BUSINESS as well.
        BindPhoneActivity bind = next(check, BindPhoneActivity.class);
        type(bind, R.id.ed_phone, "13900000005");
        click(bind, R.id.tv_get_code);
        type(bind, R.id.ed_code, smsCode("13900000005", AccountArea.CHANGE_BUSINESS));
        click(bind, R.id.tv_bind_phone);
        idleUntil(bind::isFinishing);
        assertEquals("13900000005", server().accounts.byMid(10001).phone);
    }

    @Test
    public void loginPasswordChangeChecksTheOldOneAndLogsOut() {
        login("player1", "secret1");
        ChangePasswordActivity change = openChangePassword(0);
        type(change, R.id.ed_curr_psw, "wrong1");
        type(change, R.id.ed_new_psw, "newpass1");
        type(change, R.id.ed_ensure_psw, "newpass2");
        click(change, R.id.tv_change_psw);
        // Different new and confirm passwords are caught locally: the tip shows and no request is
        // made.
        assertEquals(View.VISIBLE, change.findViewById(R.id.tv_ensure_psw_error_tips).getVisibility());

        type(change, R.id.ed_ensure_psw, "newpass1");
        click(change, R.id.tv_change_psw);
        // The wrong current password is refused by the server; the tip appears after its reply and
        // the stored password stays the same.
        idleUntil(() -> change.findViewById(R.id.tv_curr_psw_error_tips).getVisibility() == View.VISIBLE);
        assertEquals("secret1", server().accounts.byMid(10001).password);

        type(change, R.id.ed_curr_psw, "secret1");
        click(change, R.id.tv_change_psw);
        idleUntil(() -> change.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE);
        assertEquals("newpass1", server().accounts.byMid(10001).password);
        // The result layout's button logs out and starts the phone login.
        click(change, R.id.tv_change_psw_success_operate);
        assertFalse(AccountSession.isLoggedIn());
        next(change, PhoneLoginActivity.class);
    }

    @Test
    public void payPasswordIsRecoveredByAnEmailCode() {
        login("player1", "secret1");
        ChangePasswordActivity pay = openChangePassword(1);
        // The forget link leads to an identity check before the pay password can be set.
        click(pay, R.id.tv_forget_psw);
        CheckIdentityActivity check = next(pay, CheckIdentityActivity.class);

        // Switch from the phone to the e-mail address in the choice panel.
        click(check, R.id.tv_info_check_type);
        ViewGroup overlay = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        RecyclerView types = (RecyclerView) overlay.findViewById(R.id.recycler_types);
        // Until it is measured and laid out, the RecyclerView has no view holders: 480 pixels wide
        // exactly, at most 800 high.
        types.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        types.layout(0, 0, 480, types.getMeasuredHeight());
        // Position 1 is the e-mail entry, as the label checked next confirms.
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("By e-mail pla****@example.com", text(check, R.id.tv_info_check_type));

        click(check, R.id.tv_get_code);
        // The mailed code is recorded under PAY_PASSWORD_BUSINESS.
        idleUntil(() -> server().area(AccountArea.class)
                .lastMailCode("player1@example.com", AccountArea.PAY_PASSWORD_BUSINESS) != null);
        type(check, R.id.ed_code, server().area(AccountArea.class)
                .lastMailCode("player1@example.com", AccountArea.PAY_PASSWORD_BUSINESS));
        click(check, R.id.tv_bind_next);
        idleUntil(check::isFinishing);

        ChangePasswordActivity recover = next(check, ChangePasswordActivity.class);
        // Reached through recovery, the screen hides the current-password field, so only the new
        // password and its confirmation are typed.
        assertEquals(View.GONE, recover.findViewById(R.id.layout_curr_psw).getVisibility());
        type(recover, R.id.ed_new_psw, "pay12345");
        type(recover, R.id.ed_ensure_psw, "pay12345");
        click(recover, R.id.tv_change_psw);
        idleUntil(() -> recover.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE);
        assertEquals("pay12345", server().accounts.byMid(10001).payPassword);
    }
}
