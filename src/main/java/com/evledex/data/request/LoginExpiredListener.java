package com.evledex.data.request;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.evledex.data.api.to.BaseResponse;
import com.evledex.data.api.to.ResponseTO;
import com.evledex.util.ActivityTracker;
import com.evledex.util.SystemUtil;

/**
 * Listener for requests that need a login. A reply with code 403 means the login token has
 * expired; the login check then asks the user to log in again. Subclasses call super.onResponse
 * before handling the reply themselves.
 */
public class LoginExpiredListener<T extends BaseResponse> implements ResponseListener<T> {

    private final Context context;

    public LoginExpiredListener(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(T response) {
        if (response != null && response.getCode() == ResponseTO.CODE_ERROR_TOKEN) {
            // The dialog needs an activity; an application context falls back to the one in front.
            Activity activity = context instanceof Activity ? (Activity) context
                    : ActivityTracker.getCurrentActivity();
            SystemUtil.checkLoginToken(activity);
        }
    }

    /**
     * Network errors carry no login state, so there is nothing to check here.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
