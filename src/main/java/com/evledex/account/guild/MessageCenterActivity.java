package com.evledex.account.guild;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evledex.R;
import com.evledex.account.UnreadMessageChecker;
import com.evledex.adapter.PagedListAdapter;
import com.evledex.adapter.SystemMessageAdapter;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.Pageable;
import com.evledex.data.api.to.PullItemTO;
import com.evledex.data.api.to.PullSystemMessageTO;
import com.evledex.data.api.to.ResponseTO;
import com.evledex.data.request.PageParamsProvider;
import com.evledex.data.request.PagedRequest;
import com.evledex.data.request.ParamsProvider;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.ui.BaseDragListActivity;
import com.evledex.util.NotificationHelper;
import com.evledex.util.PreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's system messages from the message server, page by page. Opening it clears the
 * new-message flag and the message notifications; every unread message shown is then reported
 * read, and the unread count is checked again.
 */
public class MessageCenterActivity extends BaseDragListActivity {

    private SystemMessageAdapter messageAdapter;
    private PageParamsProvider<PullSystemMessageTO> pageParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_message_center);
        PreferenceUtil.getInstance(this).applyBoolean("has_new_message", false);
        NotificationHelper.getInstance().cancelMessageNotifications();
    }

    @Override
    protected PagedRequest<? extends Pageable<?>, ?> createDataSource() {
        final PagedRequest<PullSystemMessageTO, PullItemTO> request = new PagedRequest<>(this,
                Uri.withAppendedPath(ApiConfig.SERVER_MSG_URL, ApiConfig.USER_SYSTEM_MESSAGE.toString()).toString(),
                ApiUrls.buildPageParams(true), PullSystemMessageTO.class);
        request.addListener(new ResponseListener<PullSystemMessageTO>() {
            @Override
            public void onResponse(PullSystemMessageTO response) {
                if (response == null || response.getList() == null) {
                    return;
                }
                if (pageParams.isFirstPage(request.getParams())) {
                    messageAdapter.clearItems();
                }
                messageAdapter.addMessages(response.getList());
                markRead(response.getList());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        return request;
    }

    @Override
    protected ParamsProvider<? extends Pageable<?>> createDataLoader() {
        pageParams = new PageParamsProvider<>();
        return pageParams;
    }

    @Override
    protected PagedListAdapter<? extends Pageable<?>, ?> createListAdapter() {
        messageAdapter = new SystemMessageAdapter(this);
        return messageAdapter;
    }

    /**
     * Reports the unread messages of a page read (ids joined by commas), then lets the unread
     * count follow.
     */
    private void markRead(List<PullItemTO> messages) {
        StringBuilder ids = new StringBuilder();
        for (PullItemTO message : messages) {
            if (message.getIsRead() != 1) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(message.getObjId());
            }
        }
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("objIds", ids.toString());
        TypedRequest<ResponseTO> request = new TypedRequest<>(this, ApiConfig.SET_MESSAGE_READ_URL, params,
                ResponseTO.class);
        request.addListener(new ResponseListener<ResponseTO>() {
            @Override
            public void onResponse(ResponseTO response) {
                UnreadMessageChecker.checkUnreadMessages();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.load();
    }
}
