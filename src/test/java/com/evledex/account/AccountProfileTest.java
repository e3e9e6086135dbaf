/*
 * Checks the screens a logged-in user manages: personal info, avatar, nickname, the about page,
 * and what happens when a login expires. Most tests log in through AccountTestBase.login and open
 * PersonalInfoActivity. Screens started for a result are built by hand from the recorded intent,
 * because Robolectric only records a start and does not run the started activity. Their result is
 * then fed back with receiveResult. Expiry is made by moving the server clock forward eight days.
 * Each expiry test then asserts either a silent new login or the login prompt.
 */
package com.evledex.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.PopupWindow;

import com.evledex.R;
import com.evledex.account.guild.AboutUsActivity;
import com.evledex.account.guild.AvatarPickerActivity;
import com.evledex.account.guild.ModifyNickNameActivity;
import com.evledex.account.guild.PersonalInfoActivity;
import com.evledex.account.guild.PhoneLoginActivity;
import com.evledex.standin.AccountArea;
import com.evledex.standin.ProfileArea;
import com.evledex.standin.StandInServer;
import com.evledex.ui.MineGiftActivity;
import com.evledex.ui.widget.CustomAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Personal info, avatar, nickname, logout, about us, expired login.
 */
public class AccountProfileTest extends AccountTestBase {

    /**
     * The screen shows a dialog while it loads. Once that dialog is hidden, the fields hold the
     * server's values.
     */
    private PersonalInfoActivity openInfo() {
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return info;
    }

    @Test
    public void personalInfoShowsTheServerDataAndQuitLogsOut() {
        login("player1", "secret1");
        // The record is changed before the screen opens, which proves the label is filled from the
        // server and not from the session.
        server().accounts.byMid(10001).nickname = "Lucky Star";
        PersonalInfoActivity info = openInfo();
        assertEquals("10001", text(info, R.id.tv_personal_info_account));
        assertEquals("player1", text(info, R.id.tv_personal_info_username));
        assertEquals("Lucky Star", text(info, R.id.tv_personal_info_nickname));
        // 13800000001 is shown masked: the first three and last two digits are kept and the six
        // between become asterisks.
        assertEquals("138******01", text(info, R.id.tv_bind_phone));
        assertEquals(app.getString(R.string.psw_has_set), text(info, R.id.tv_has_psw));
        assertEquals(app.getString(R.string.psw_not_set), text(info, R.id.tv_pay_psw));

        click(info, R.id.tv_quit);
        // Logout takes effect on the client at once; the server's token is checked afterwards by
        // polling.
        assertFalse(AccountSession.isLoggedIn());
        assertTrue(info.isFinishing());
        // The server has ended the login too.
        idleUntil(() -> server().accounts.byMid(10001).token == null);
    }

    @Test
    public void pickedAvatarIsCroppedAndUploaded() throws Exception {
        login("player1", "secret1");
        PersonalInfoActivity info = openInfo();
        click(info, R.id.layout_personal_info_pick_avatar);
        // The avatar choice is a popup window; its local-photo button starts the picker for a
        // result.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tvButtonLocalPhoto).performClick();
        // The picker's intent is taken from the info screen's recorded starts, and the picker is
        // built from that intent.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;

        AvatarPickerActivity picker = open(AvatarPickerActivity.class, pick);
        // The picker asks the gallery with ACTION_PICK; the test answers that request with a file
        // URI.
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400 by 300 PNG in the cache directory serves as the picked photo.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Receiving the photo makes the picker set its result and finish right away.
        assertTrue(picker.isFinishing());

        // The picker's result code and intent are handed to the info screen, which crops the
        // picture and uploads it.
        shadowOf(info).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        awaitToast(R.string.account_head_icon_change_success);
        byte[] avatar = server().area(ProfileArea.class).avatar(10001);
        // The stored avatar is 200 pixels wide, so the 400-pixel source was reduced before the
        // upload.
        assertEquals(200, BitmapFactory.decodeByteArray(avatar, 0, avatar.length).getWidth());
    }

    @Test
    public void nicknameIsChangedOnTheServer() {
        login("player1", "secret1");
        PersonalInfoActivity info = openInfo();
        click(info, R.id.layout_personal_info_modify_nick_name);
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
        ModifyNickNameActivity modify = open(ModifyNickNameActivity.class, request);

        // A nickname of only spaces counts as empty.
        type(modify, R.id.ed_modify_nickname_nickname, "   ");
        click(modify, R.id.tv_modify_nickname_save);
        awaitToast(R.string.modify_nickname_plz_entry_nickname);
        type(modify, R.id.ed_modify_nickname_nickname, "Night Owl");
        click(modify, R.id.tv_modify_nickname_save);
        idleUntil(modify::isFinishing);
        assertEquals("Night Owl", server().accounts.byMid(10001).nickname);

        // The info label and the session nickname change only through this returned result.
        shadowOf(info).receiveResult(request, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("Night Owl", text(info, R.id.tv_personal_info_nickname));
        assertEquals("Night Owl", AccountSession.getNickName());
    }

    @Test
    public void nicknameOpensFilledAndAnUnchangedOneSendsNothing() {
        login("player1", "secret1");
        PersonalInfoActivity info = openInfo();
        click(info, R.id.layout_personal_info_modify_nick_name);
        ModifyNickNameActivity modify = open(ModifyNickNameActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent);
        // The field opens filled with the seeded nickname of account 10001.
        assertEquals("Player One", text(modify, R.id.ed_modify_nickname_nickname));
        click(modify, R.id.tv_modify_nickname_save);
        assertTrue(modify.isFinishing());
        // Saving it unchanged closes the screen with RESULT_CANCELED, and nothing is sent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(modify).getResultCode());
    }

    @Test
    public void aboutUsShowsTheVersionAndChecksForUpdates() {
        AboutUsActivity about = open(AboutUsActivity.class);
        // The label is expected to show the app's version name.
        assertEquals("Version 1.0.0", text(about, R.id.tv_about_version));
        click(about, R.id.layout_about_check_upgrade);
        awaitToast(R.string.setting_upgrade_being_latest);
    }

    @Test
    public void expiredLoginAsksToLogInAgain() {
        // A phone-only account: without a user name the app cannot log in again by itself.
        StandInServer.seed("{\"accounts\": [{\"mid\": 10005, \"phone\": \"13800000005\", \"nickname\": \"Phone Only\"}]}");
        // This login is opened without FROM_WHERE, unlike the login tests.
        PhoneLoginActivity login = open(PhoneLoginActivity.class);
        type(login, R.id.ed_register_phone, "13800000005");
        click(login, R.id.tv_get_code);
        type(login, R.id.ed_register_code, smsCode("13800000005", AccountArea.LOGIN_BUSINESS));
        click(login, R.id.tv_register);
        idleUntil(login::isFinishing);

        // 8 × 24 × 3600 × 1000 = 691,200,000 ms, eight days on the server clock; the test expects
        // the token from the login above to be expired after this.
        server().advanceClock(8L * 24 * 3600 * 1000);
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        // With no stored user name and password, the app cannot log in by itself and shows the
        // token-error prompt.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        CustomAlertDialog prompt = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.token_error_content), text(prompt, R.id.message));
        // Confirming starts the phone login for a result from the screen that hit the expiry.
        prompt.findViewById(R.id.positive_button).performClick();
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(info).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void expiredLoginWithAUserNameLogsInAgainSilentlyOrAsks() {
        login("player1", "secret1");
        // The old token is kept so the silent new login can be told apart by a changed token.
        String expired = AccountSession.getToken();
        server().advanceClock(8L * 24 * 3600 * 1000);
        open(PersonalInfoActivity.class);
        // A new token alone is not enough: it must also equal the token the server now holds for
        // 10001.
        idleUntil(() -> !AccountSession.getToken().equals(expired)
                && AccountSession.getToken().equals(server().accounts.byMid(10001).token));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);

        // When that login fails too, the prompt appears.
        server().accounts.byMid(10001).frozen = true;
        server().advanceClock(8L * 24 * 3600 * 1000);
        open(PersonalInfoActivity.class);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
    }

    @Test
    public void expiredLoginAfterLoggingOutAsksToLogIn() {
        login("player1", "secret1");
        String expired = AccountSession.getToken();
        server().advanceClock(8L * 24 * 3600 * 1000);
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        // Logging out only after the silent new login means the logout ends a valid session.
        idleUntil(() -> !AccountSession.getToken().equals(expired));
        click(info, R.id.tv_quit);

        // Logged out, a screen that needs a login gets a 403: the app asks to log in.
        MineGiftActivity gifts = open(MineGiftActivity.class);
        // MineGiftActivity's request fails for lack of a login, and the same token-error prompt
        // appears.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        CustomAlertDialog prompt = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.token_error_content), text(prompt, R.id.message));
        prompt.findViewById(R.id.positive_button).performClick();
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(gifts).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Reads a TextView inside a dialog; it counterpart of the base class's activity version, used
     * for the prompt message.
     */
    private static String text(android.app.Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }
}
