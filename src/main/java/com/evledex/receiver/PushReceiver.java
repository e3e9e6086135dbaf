/*
 * Handles push broadcasts by an integer action code in the extras. A message payload is parsed
 * from JSON into a push message. For message type 1 it posts an unread-messages event, starts an
 * unread check and sets a new-message preference flag, then shows a system notification when the
 * extension JSON has pushShow equal to 1. A client-id broadcast instead sends a login request that
 * carries that id with the current session's mid and token. The context is kept in a field only
 * for the preference call.
 */
package com.evledex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import de.greenrobot.event.EventBus;

import com.evledex.account.AccountSession;
import com.evledex.account.UnreadMessageChecker;
import com.evledex.accountshare.core.ResTO;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.to.PushMessageTO;
import com.evledex.data.request.TypedRequest;
import com.evledex.d.model.UnreadMessagesEvent;
import com.evledex.util.JsonParser;
import com.evledex.util.NotificationHelper;
import com.evledex.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.d("push_msg", "msg onReceive");
        Bundle bd = intent.getExtras();
        if (bd == null) {
            return;
        }
        Log.d("push_msg", bd.toString());
        // getInt returns 0 when the key is absent, which falls to the default branch and does
        // nothing.
        switch (bd.getInt("action")) {
            case 10001:
                byte[] payload = bd.getByteArray("payload");

                if (payload != null) {
                    // Decoded with the platform default charset before being parsed.
                    String data = new String(payload);
                    Log.d("push_msg", data);
                    PushMessageTO pushMessageTO = JsonParser.getInstance().fromJson(data, PushMessageTO.class);

                    if (1 == pushMessageTO.getMsgType()) {
                        String extContent = pushMessageTO.getExtContent();
                        EventBus.getDefault().post(new UnreadMessagesEvent(true));
                        //检测有无未读消息
                        UnreadMessageChecker.checkUnreadMessages();
                        //标记有新的消息
                        PreferenceUtil.getInstance(PushReceiver.this.context).applyBoolean("has_new_message", true);
                        //检测是否要显示push消息（必须实体存在，且pushShow=1时才显示）
                        if (!TextUtils.isEmpty(extContent)) {
                            try {
                                JSONObject jsonObject = new JSONObject(extContent);
                                // optInt returns 0 when pushShow is missing or not a number, so
                                // only an explicit 1 shows the notification; a malformed
                                // extContent is logged and skipped without undoing the earlier
                                // steps.
                                int pushShow = jsonObject.optInt("pushShow");
                                if (pushShow == 1) {
                                    NotificationHelper.getInstance().showSystemMessage(
                                            pushMessageTO.getTitle(), pushMessageTO.getContent(), extContent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bd.getString("clientid");

                String loginURL = ApiUrls.buildLoginUrl(cid, AccountSession.getMid(),
                        "", AccountSession.getToken());

                TypedRequest<ResTO> req = new TypedRequest<ResTO>(context, loginURL, null,
                        ResTO.class);
                req.load();
                break;
            default:
                break;
        }
    }

}
