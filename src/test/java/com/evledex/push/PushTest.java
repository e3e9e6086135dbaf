package com.evledex.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evledex.AppTestBase;
import com.evledex.account.AccountSession;
import com.evledex.account.guild.AccountLoginHelper;
import com.evledex.standin.PushArea;
import com.evledex.standin.StandInServer;
import com.evledex.util.PreferenceUtil;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages and the push client id, delivered to PushReceiver the way the Getui SDK does:
 * a broadcast to the app with the int extra "action".
 */
public class PushTest extends AppTestBase {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandInServer.reset();
        AccountSession.logout(app);
    }

    private void deliver(Bundle extras) {
        // The action is built from the package name, and setPackage limits delivery to this app's
        // own receivers.
        app.sendBroadcast(new Intent("com.igexin.sdk.action." + app.getPackageName())
                .setPackage(app.getPackageName()).putExtras(extras));
        // Without this idle the broadcast would stay queued and the assertions that follow deliver
        // would run before the receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void deliverMessage(String title, String content, String extContent) {
        JsonObject message = new JsonObject();
        message.addProperty("msgType", 1);
        message.addProperty("title", title);
        message.addProperty("content", content);
        message.addProperty("extContent", extContent);
        Bundle extras = new Bundle();
        // This form uses action 10001 and carries the message JSON as bytes under "payload"; the
        // client id form uses 10002 with a "clientid" string instead.
        extras.putInt("action", 10001);
        extras.putByteArray("payload", message.toString().getBytes());
        deliver(extras);
    }

    private void logIn(String username, String password, final long mid) {
        new AccountLoginHelper(app).login(username, password);
        // Login completes asynchronously, so the helper polls until the session's mid matches, for
        // example 10001 for player1.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountSession.getMid() == mid;
            }
        });
    }

    /**
     * With a null clientId, any registration stored for the mid satisfies the condition; otherwise
     * its "clientId" field must equal the given id, so "cid-4f2a9e" only matches after the later
     * upload.
     */
    private static Callable<Boolean> registered(final long mid, final String clientId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject registration = StandInServer.area(PushArea.class).registration(mid);
                return registration != null
                        && (clientId == null || clientId.equals(registration.get("clientId").getAsString()));
            }
        };
    }

    @Test
    public void pushedMessageFlagsNewMessagesAndNotifiesOnlyWhenAsked() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        logIn("player1", "secret1", 10001);
        // Zeroing the count first means reaching 3 below proves a fresh fetch rather than a
        // leftover value.
        PreferenceUtil.getInstance(app).putInt("message_unread_cnt", 0);
        deliverMessage("Gift week", "New gifts are in", "{\"pushShow\":1}");
        // Checked right after delivery, so the receiver sets this flag synchronously.
        assertTrue(PreferenceUtil.getInstance(app).getBoolean("has_new_message", false));
        // The badge count is fetched anew: player1 has three unread system messages.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceUtil.getInstance(app).getInt("message_unread_cnt", 0) == 3;
            }
        });
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // pushShow 1 in extContent produced exactly one notification, with the pushed title and
        // content.
        assertEquals(1, shown.size());
        assertEquals("Gift week", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New gifts are in", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        deliverMessage("Quiet", "Not for the status bar", "{\"pushShow\":0}");
        // The second message has pushShow 0, so the count stays at 1.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void clientIdFromTheSdkIsRegisteredForTheUser() {
        logIn("player1", "secret1", 10001);
        // The login itself reports the SDK's id; wait for it so the next one is the latest.
        idleUntil(registered(10001, null));
        Bundle extras = new Bundle();
        extras.putInt("action", 10002);
        extras.putString("clientid", "cid-4f2a9e");
        deliver(extras);
        idleUntil(registered(10001, "cid-4f2a9e"));
    }

    @Test
    public void loginReportsThePushClientId() {
        // As MainActivity does on start; the id comes before anybody has logged in.
        PushManager.getInstance().initialize(app);
        // The SDK's initialization is posted to the main looper; idling lets it run before the id
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        String clientId = PushManager.getInstance().getClientid(app);
        logIn("player2", "secret2", 10002);
        // The id read before anyone logged in must reach the server under player2's mid.
        idleUntil(registered(10002, clientId));
    }
}
