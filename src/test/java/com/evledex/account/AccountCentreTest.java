package com.evledex.account;

import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;

import com.evledex.R;
import com.evledex.account.guild.FeedbackActivity;
import com.evledex.account.guild.MessageCenterActivity;
import com.evledex.account.guild.PhoneLoginActivity;
import com.evledex.standin.AccountArea;
import com.evledex.standin.MessageArea;
import com.evledex.standin.ProfileArea;
import com.evledex.ui.MainActivity;
import com.evledex.ui.widget.CustomTabView;
import com.evledex.ui.widget.PullableListLayout;
import com.evledex.util.PreferenceUtil;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Personal centre, feedback, message centre.
 */
public class AccountCentreTest extends AccountTestBase {

    @Test
    public void feedbackIsSentWithTheChosenContact() {
        // As Navigator.openFeedback opens it from the FAQ page's help.
        FeedbackActivity feedback = open(FeedbackActivity.class);
        View submit = feedback.findViewById(R.id.tv_submit);
        // The content is only spaces, yet submit stays enabled. Tapping it shows the empty-content
        // toast, so blank text is rejected when submitting rather than by disabling the button.
        type(feedback, R.id.ed_content, "   ");
        // The contact takes 30 characters: typing over a selection keeps what still fits.
        EditText contact = feedback.findViewById(R.id.ed_contact);
        // This is 29 characters. Replacing the 2-character "ab" with "1234" would make 31, so only
        // "123" fits and the text stays at the 30-character limit.
        contact.setText("ab" + "x".repeat(27));
        contact.getText().replace(0, 2, "1234");
        assertEquals("123" + "x".repeat(27), contact.getText().toString());
        type(feedback, R.id.ed_contact, "13800000001");
        assertTrue(submit.isEnabled());
        click(feedback, R.id.tv_submit);
        awaitToast(R.string.feedback_content_empty_tips);

        type(feedback, R.id.ed_content, "The download stops at 50%");
        ((AppCompatSpinner) feedback.findViewById(R.id.sp_contact_type)).setSelection(1);
        ((AppCompatSpinner) feedback.findViewById(R.id.sp_problem_type)).setSelection(2);
        // Idling lets the spinners' selection callbacks run before submit reads the chosen types.
        shadowOf(Looper.getMainLooper()).idle();
        click(feedback, R.id.tv_submit);
        idleUntil(feedback::isFinishing);
        JsonObject sent = server().area(ProfileArea.class).feedbacks().get(0);
        assertEquals(1, server().area(ProfileArea.class).feedbacks().size());
        assertEquals("The download stops at 50%", sent.get("content").getAsString());
        assertEquals("13800000001", sent.get("phone").getAsString());
        // Problem-type spinner position 2 arrives at the server as type 3.
        assertEquals(3, sent.get("type").getAsInt());
    }

    @Test
    public void messagesAreListedAndReportedRead() {
        login("player1", "secret1");
        // A nonzero unread count is stored first, so the later wait for 0 shows that opening the
        // list reset it.
        PreferenceUtil.getInstance(app).putInt("message_unread_cnt", 3);
        MessageCenterActivity messages = open(MessageCenterActivity.class);
        PullableListLayout list = find(messages.getWindow().getDecorView(), PullableListLayout.class);
        idleUntil(() -> list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list.getListView());
        assertEquals("Weekend top-up discount", text(first, R.id.system_message_title));

        idleUntil(() -> server().area(MessageArea.class).isRead(10001, "m1002"));
        idleUntil(() -> PreferenceUtil.getInstance(app).getInt("message_unread_cnt", -1) == 0);
        assertTrue(server().area(MessageArea.class).isRead(10001, "m1001"));
    }

    @Test
    public void personalCentreAsksForALoginThenShowsTheUsersGames() throws Exception {
        MainActivity main = open(MainActivity.class);
        ((CustomTabView) main.findViewById(R.id.home_bottom_tabs)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started-activity record is cleared, so next() sees only what the tap on tv_my_msg
        // opens.
        shadowOf(main).clearNextStartedActivities();
        // Before any login, the messages entry leads to phone login.
        click(main, R.id.tv_my_msg);
        PhoneLoginActivity login = next(main, PhoneLoginActivity.class);
        type(login, R.id.ed_register_phone, "13800000002");
        click(login, R.id.tv_get_code);
        type(login, R.id.ed_register_code, smsCode("13800000002", AccountArea.LOGIN_BUSINESS));
        click(login, R.id.tv_register);
        idleUntil(login::isFinishing);

        // player2 has paid a top-up in one game.
        idleUntil(() -> "10002".equals(text(main, R.id.tv_user_name)));
        idleUntil(() -> "Played 1 games".equals(text(main, R.id.tv_personal_recharge_game_count)));
        // More time is let pass since the first tap on tv_my_msg, so the lastClickTime check does
        // not take the second tap for a repeat.
        Thread.sleep(550);
        shadowOf(main).clearNextStartedActivities();
        // After the login, the same entry opens the message centre.
        click(main, R.id.tv_my_msg);
        assertEquals(MessageCenterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the text of the TextView with this id inside the given row view.
     */
    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
