package com.evledex.account;

import android.content.Context;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.evledex.SygApp;
import com.evledex.d.model.UnreadMessagesEvent;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.PullItemTO;
import com.evledex.data.api.to.PullSystemMessageTO;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.util.PreferenceUtil;

import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Asks the message server for the user's system messages and counts the unread ones. The count
 * is kept in the preference "message_unread_cnt" (the personal centre shows it) and a
 * UnreadMessagesEvent tells whether the personal tab gets its badge.
 */
public final class UnreadMessageChecker {

    private UnreadMessageChecker() {
    }

    public static void checkUnreadMessages() {
        final Context context = SygApp.getInstance();
        // Without a user there is nobody to have messages.
        if (!AccountSession.isLoggedIn()) {
            publishUnreadCount(context, 0);
            return;
        }
        String url = Uri.withAppendedPath(ApiConfig.SERVER_MSG_URL,
                ApiConfig.USER_SYSTEM_MESSAGE.toString()).toString();
        Map<String, String> params = ApiUrls.buildPageParams(true);
        TypedRequest<PullSystemMessageTO> request = new TypedRequest<>(context, url, params,
                PullSystemMessageTO.class);
        request.addListener(new ResponseListener<PullSystemMessageTO>() {
            @Override
            public void onResponse(PullSystemMessageTO response) {
                if (response == null || response.getCode() != 200) {
                    return;
                }
                int unread = 0;
                List<PullItemTO> messages = response.getList();
                if (messages != null) {
                    for (PullItemTO message : messages) {
                        if (message.getIsRead() != 1) {
                            unread++;
                        }
                    }
                }
                publishUnreadCount(context, unread);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.load();
    }

    private static void publishUnreadCount(Context context, int unread) {
        PreferenceUtil.getInstance(context).putInt("message_unread_cnt", unread);
        EventBus.getDefault().post(new UnreadMessagesEvent(unread > 0));
    }
}
