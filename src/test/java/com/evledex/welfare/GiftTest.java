/*
 * Drives the gift screens under Robolectric and checks each outcome on two sides: the views,
 * dialogs and started activities the app shows, and the server state read through welfare() (stock
 * left per gift id, codes and applied custom gifts per account mid). Tests seed extra accounts,
 * gifts or wallets with StandInServer.seed where needed, log in or stay logged out, open a screen
 * by intent and tap. They then wait with idleUntil for the asynchronous reload before asserting. A
 * gift is grabbed from the detail's button, from a list row's button, or applied through the
 * custom-gift detail.
 */
package com.evledex.welfare;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.account.AccountSession;
import com.evledex.account.guild.BindPhoneActivity;
import com.evledex.account.guild.PhoneLoginActivity;
import com.evledex.fragment.GiftFragment;
import com.evledex.fragment.GiftListFragment;
import com.evledex.standin.StandInServer;
import com.evledex.ui.CustomGifDetailAcitivity;
import com.evledex.ui.GiftDetailActivity;
import com.evledex.ui.MineGiftActivity;
import com.evledex.ui.SimpleFragmentActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game's gifts, gift detail (grab, copy, captcha, bind phone, none left, login), grab from a
 * row, custom gifts, my gifts.
 */
public class GiftTest extends WelfareTestBase {

    /** A game's gift list as the detail's "more" (or the game page) opens it. */
    private SimpleFragmentActivity gameGifts(Class<?> fragment, long appId) {
        // fragmentName picks the hosted gift fragment by class name, and id carries the game's
        // appId. The tests pass 1001 for the game with gifts and 0 in the row test. The download
        // action menu is turned off.
        Intent intent = new Intent(app, SimpleFragmentActivity.class).putExtra("title", "Gifts")
                .putExtra("fragmentName", fragment.getName())
                .putExtra("KEY_HAS_ACTIONMENU_DOWNLOAD", false).putExtra("id", appId);
        return open(SimpleFragmentActivity.class, intent);
    }

    /**
     * Opens the detail for one gift id and waits until the gift name is filled in, so callers only
     * tap once the detail has loaded.
     */
    private GiftDetailActivity detail(int giftId) {
        GiftDetailActivity detail = open(GiftDetailActivity.class,
                new Intent(app, GiftDetailActivity.class).putExtra("gift_id", giftId));
        idleUntil(() -> text(detail, R.id.gift_name).length() > 0);
        return detail;
    }

    @Test
    public void aGiftIsGrabbedOnceFromTheGameListAndItsCodeCopied() {
        login("player2", "secret2");
        // Game 1001 lists two gifts, the captain pack second. The first row is the starter pack,
        // whose id the later checks read as 301.
        SimpleFragmentActivity gifts = gameGifts(GiftFragment.class, 1001);
        ListView list = list(gifts, 2);
        assertEquals("Star Fleet captain pack", text(row(list, 1), R.id.gift_name));
        clickRow(list, 0);
        GiftDetailActivity detail = next(gifts, GiftDetailActivity.class);
        // The detail loads asynchronously, so the test waits for this gift's name before tapping.
        idleUntil(() -> "Star Fleet starter pack".equals(text(detail, R.id.gift_name)));

        // The first tap grabs the gift: the dialog shows the code, and the server's stock for 301
        // reads 2 afterwards.
        tap(detail.findViewById(R.id.gift_button));
        Dialog got = dialogWith(R.id.gift_account_1);
        assertEquals("SF-START-7K2M", text(got.getWindow().getDecorView(), R.id.gift_account_1));
        assertEquals(2, welfare().stockLeft(301));
        // The grab reloads the detail: now it shows the code and copies it.
        idleUntil(() -> app.getString(R.string.copy).equals(text(detail, R.id.gift_button)));
        assertTrue(text(detail, R.id.gift_account_code).contains("SF-START-7K2M"));
        // The second tap only copies the code to the clipboard. The stock still reads 2, which
        // shows no second grab was made.
        tap(detail.findViewById(R.id.gift_button));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SF-START-7K2M", clipboard.getText().toString());
        assertEquals(2, welfare().stockLeft(301));

        // My gifts lists the code and leads back to its gift.
        tap(detail.findViewById(R.id.gift_detail_my_gift));
        MineGiftActivity mine = next(detail, MineGiftActivity.class);
        ListView held = list(mine, 1);
        assertTrue(text(row(held, 0), R.id.tv_gift_code).contains("SF-START-7K2M"));
        clickRow(held, 0);
        // The held row leads back to gift 301, matched through the gift_id extra the detail is
        // started with.
        assertEquals(301, next(mine, GiftDetailActivity.class).getIntent().getIntExtra("gift_id", 0));
    }

    @Test
    public void moreOnAGiftWithNoChannelKeepsTheDetailOpen() {
        // Gift 304 belongs to appId 1999 and has one code. Tapping more must start no activity and
        // must leave the detail open.
        StandInServer.seed("{\"welfare\": {\"gifts\": [{\"id\": 304, \"appId\": 1999, \"itemName\": \"Old pack\","
                + " \"codes\": [\"OLD-1\"]}]}}");
        GiftDetailActivity detail = detail(304);
        tap(detail.findViewById(R.id.gift_detail_more_tv));
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aGiftNeedingAPhoneAndACaptchaIsGrabbedAfterBoth() {
        // nophone has no phone field and player2 has one, so the same gift 302 is tried first
        // without a bound phone and then with one.
        StandInServer.seed("{\"accounts\": [{\"mid\": 10005, \"username\": \"nophone\", \"password\": \"secret5\"},"
                + " {\"mid\": 10002, \"username\": \"player2\", \"password\": \"secret2\", \"phone\": \"13800000002\"}]}");
        login("nophone", "secret5");
        GiftDetailActivity detail = detail(302);
        tap(detail.findViewById(R.id.gift_button));
        // Without a phone the grab stops at a dialog. Its positive button starts
        // BindPhoneActivity, which is read from the application's shadow.
        Dialog bind = dialogWith(R.id.positive_button);
        assertEquals(app.getString(R.string.gift_grab_need_bind_phone), text(bind.getWindow().getDecorView(), R.id.message));
        bind.findViewById(R.id.positive_button).performClick();
        assertEquals(BindPhoneActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Stock for 302 is still 2, so no code was handed out before binding.
        assertEquals(2, welfare().stockLeft(302));

        AccountSession.logout(app);
        login("player2", "secret2");
        // The detail opened under nophone stays open. After the account switch, the test waits for
        // its button to offer the grab again before tapping.
        idleUntil(() -> app.getString(R.string.grab_gift).equals(text(detail, R.id.gift_button)));
        tap(detail.findViewById(R.id.gift_button));
        // For player2 the grab of 302 goes through the captcha before the code dialog appears.
        solveCaptcha();
        Dialog got = dialogWith(R.id.gift_account_1);
        assertEquals("SF-CAPT-4R1Z", text(got.getWindow().getDecorView(), R.id.gift_account_1));
        // The code is recorded in the wallet of mid 10002 under gift 302.
        assertEquals("SF-CAPT-4R1Z", welfare().wallet(10002).giftCodes.get(302));
    }

    @Test
    public void rowsGrabUnlessNoneIsLeftAndLoggedOutTapsAskForALogin() {
        // mid 10001 already holds a code for 303 before the test starts.
        StandInServer.seed("{\"welfare\": {\"wallets\": [{\"mid\": 10001, \"gifts\": {\"303\": \"DQ-EGG-6H3P\"}}]}}");
        GiftDetailActivity loggedOut = detail(301);
        // Logged out, tapping the grab button starts PhoneLoginActivity instead of grabbing.
        tap(loggedOut.findViewById(R.id.gift_button));
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        login("player2", "secret2");
        // appId 0 gives a list of three rows, and the third row is the gift with none left.
        SimpleFragmentActivity gifts = gameGifts(GiftFragment.class, 0);
        ListView list = list(gifts, 3);
        // That row's button already shows the grab-success text.
        View none = row(list, 2).findViewById(R.id.gift_button);
        assertEquals(app.getString(R.string.grab_gift_success), ((TextView) none).getText().toString());
        // It does nothing when tapped.
        assertFalse(none.performClick());

        // Grabbing from row 0 opens the same code dialog as the detail's button, with the starter
        // pack's code.
        row(list, 0).findViewById(R.id.gift_button).performClick();
        Dialog got = dialogWith(R.id.gift_account_1);
        assertEquals("SF-START-7K2M", text(got.getWindow().getDecorView(), R.id.gift_account_1));
        // Stock of 303 is 0, and player2 holds no 303 code, so the row-0 grab did not take from
        // 303.
        assertEquals(0, welfare().stockLeft(303));
        assertNull(welfare().wallet(10002).giftCodes.get(303));
        // The list reloads: the grabbed gift's row is no longer grabbable.
        idleUntil(() -> app.getString(R.string.grab_gift_success).equals(text(row(list, 0), R.id.gift_button)));
    }

    @Test
    public void aCustomGiftIsAppliedForOnce() {
        login("player2", "secret2");
        // GiftListFragment hosts the custom gifts of game 1001, here a single row.
        SimpleFragmentActivity gifts = gameGifts(GiftListFragment.class, 1001);
        ListView list = list(gifts, 1);
        assertEquals("Guild welcome pack", text(row(list, 0), R.id.gift_name));
        clickRow(list, 0);
        CustomGifDetailAcitivity detail = next(gifts, CustomGifDetailAcitivity.class);
        assertEquals("Guild banner and 100 gems, sent by the guild",
                text(detail, R.id.custom_gift_tv_gift_des));
        // Applying changes the detail's button to the applied text and records custom gift 401 in
        // wallet 10002.
        click(detail, R.id.custom_gift_tv_apply_gift);
        idleUntil(() -> app.getString(R.string.gift_applyed).equals(text(detail, R.id.custom_gift_tv_apply_gift)));
        assertTrue(welfare().wallet(10002).appliedCustomGifts.contains(401));
        // The list reloads too: its row now shows the gift as applied.
        idleUntil(() -> app.getString(R.string.gift_applyed).equals(text(row(list, 0), R.id.gift_button)));
    }
}
