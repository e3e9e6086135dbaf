/*
 * Checks three start rules against a seeded StandInServer and the device from StartTestBase.
 * DatabaseUtil and Wire must each decrypt what the other encrypts. A CURRENT_CLIENT_INFO reply
 * must report whether the sent pksign matches the seeded releaseMd5. A failing check must leave
 * only a way to quit, and a later run without covers must leave the splash for MainActivity on its
 * own.
 */
package com.evledex.start;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.InitInfoTO;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.db.DatabaseUtil;
import com.evledex.standin.StandInServer;
import com.evledex.standin.Wire;
import com.evledex.ui.FirstActivity;
import com.evledex.ui.MainActivity;
import com.google.gson.reflect.TypeToken;

import com.android.volley.VolleyError;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the start rests on: the encrypted request round trip, the blocked-client branch, a
 * first run versus a later run.
 */
public class StartRulesTest extends StartTestBase {

    @Test
    public void requestsAndRepliesGoEncryptedThroughTheNativeCipher() {
        // The text mixes non-ASCII characters with '=', '&', '+' and spaces, which a form body or
        // a byte-wise cipher can mangle; both directions must return it unchanged.
        String text = "pksign=a1b2&name=Zhang San 张三&x=1+1";
        assertEquals(text, Wire.decryptBody(DatabaseUtil.encryptBody(text)));
        assertEquals(text, DatabaseUtil.decryptBody(Wire.encryptBody(text)));

        // The server reads the encrypted pksign and answers the package check in an encrypted reply.
        StandInServer.seed("{\"client\": {\"releaseMd5\": {\"100\": \"a1b2\"}}}");
        // One slot per request. The listeners fill the slots when the replies arrive, and
        // idleUntil polls until both are set.
        final DataTO<?>[] reply = new DataTO<?>[2];
        // a1b2 equals the releaseMd5 seeded under 100, the app's versionCode; a1b3 differs only in
        // its last character.
        String[] signs = {"a1b2", "a1b3"};
        for (int i = 0; i < 2; i++) {
            // The index is copied into a final local so the anonymous listener can capture it.
            final int n = i;
            TypedRequest<DataTO<InitInfoTO>> request = new TypedRequest<>(app,
                    ApiConfig.API_BASE + ApiConfig.CURRENT_CLIENT_INFO.toString(),
                    Collections.singletonMap("pksign", signs[i]), new TypeToken<DataTO<InitInfoTO>>() {
                    }.getType());
            request.addListener(new ResponseListener<DataTO<InitInfoTO>>() {
                @Override
                public void onResponse(DataTO<InitInfoTO> response) {
                    reply[n] = response;
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or parse error fails the test at once instead of leaving
                    // idleUntil to wait.
                    throw new AssertionError(error);
                }
            });
            request.load();
        }
        idleUntil(() -> reply[0] != null && reply[1] != null);
        // The matching sign yields 1 and the other yields 0.
        assertEquals(1, ((InitInfoTO) reply[0].getData()).getAuthPksign());
        assertEquals(0, ((InitInfoTO) reply[1].getData()).getAuthPksign());
    }

    @Test
    public void aCopyFailingThePackageCheckCanOnlyQuit() {
        // The seeded md5 is not the pksign the app sends, so the package check fails.
        StandInServer.seed("{\"client\": {\"releaseMd5\": {\"100\": \"0123456789abcdef0123456789abcdef\"}}}");
        laterRun();
        FirstActivity first = (FirstActivity) device.launch(device.launcherIntent());
        device.runUntil(() -> shownDialog() != null, 3000);
        Dialog gate = shownDialog();
        assertEquals("This copy of the app did not pass the package check. Please install the official version.",
                ((TextView) gate.findViewById(R.id.message)).getText().toString());
        // The positive button is hidden, so the negative button is the only way out.
        assertEquals(View.GONE, gate.findViewById(R.id.positive_button).getVisibility());
        // 3500 ms is well past the splash jump seen in aLaterRunShowsTheSplashAndGoesOnAlone, yet
        // FirstActivity must still be on top.
        device.run(3500);
        assertSame(first, device.top());
        // exitStatus traps System.exit. Status 0 is a plain quit, while a crash exits with 1, as
        // StartTest's crash test shows.
        assertEquals(0, exitStatus(() -> gate.findViewById(R.id.negative_button).performClick()));
    }

    @Test
    public void aLaterRunShowsTheSplashAndGoesOnAlone() {
        // With an empty cover list there is no ad image to load.
        StandInServer.seed("{\"covers\": []}");
        laterRun();
        FirstActivity first = (FirstActivity) device.launch(device.launcherIntent());
        assertSame(first, device.top());
        assertEquals(View.VISIBLE, first.findViewById(R.id.splash_layout).getVisibility());
        // viewpager belongs to the first-run guide, so it is absent on a later run.
        assertNull(first.findViewById(R.id.viewpager));
        // At 800 ms the splash is still up with no ad; by 1200 ms MainActivity is on top, so the
        // jump falls between those times.
        device.run(800);
        assertSame(first, device.top());
        assertNull(((ImageView) first.findViewById(R.id.ad_image)).getDrawable());
        device.run(400);
        assertTrue(device.top() instanceof MainActivity);
    }
}
