/*
 * Builds and sends the account requests: username login, phone and SMS login, username
 * registration, sending an SMS code, and reporting the push client id. Each request method fills a
 * string map with optional Geetest fields, real-name fields, an "info" value made by joining
 * credentials with "&" and passing them through DatabaseUtil.sdkEncrypt, and usually the app's
 * package signature, then posts it with TypedRequest. Plain login() uses loginCallback, which
 * stores the returned user in AccountSession and then calls reportClientId, which reads the mid
 * and token from that session.
 */
package com.evledex.account.guild;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.evledex.account.AccountSession;
import com.evledex.accountshare.AccountHelper;
import com.evledex.accountshare.UserTO;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.BaseResponse;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.GtInfoTO;
import com.evledex.data.api.to.IDCardTO;
import com.evledex.data.api.to.SmsNumTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.db.DatabaseUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录相关的便捷工具类
 */
public final class AccountLoginHelper {
    private Context context;

    public AccountLoginHelper(Context context) {
        this.context = context;
    }

    public final void login(String username, String password) {
        loginWithCredentials(username, null, password, null, null, null);
    }

    /**
     * A non-null listener replaces loginCallback, so that caller must store the user in
     * AccountSession itself.
     */
    public final void loginWithCredentials(String username, String email, String password, GtInfoTO
            geetest, IDCardTO info, ResponseListener<UserTO> listener) {
        Map<String, String> param = new HashMap<>();
        if (geetest != null) {
            param.put("geetest_challenge", geetest.getGeetest_challenge());
            param.put("geetest_validate", geetest.getGeetest_validate());
            param.put("geetest_seccode", geetest.getGeetest_seccode());
        }

        putRealNameInfo(info, param);

        // 密码为空时改用 email 的摘要作为第二段
        String token = "";
        if (TextUtils.isEmpty(password) && !TextUtils.isEmpty(email)) {
            token = AccountHelper.sha256Hex(email);
        }

        param.put("info", DatabaseUtil.sdkEncrypt(username + "&" + token
                + "&" + password));

        String signature = AccountHelper.getSignature(context);
        param.put("pkg_sig", signature);

        TypedRequest<UserTO> loginRequest = new TypedRequest<>(context,
                Uri.withAppendedPath(ApiConfig.CONNECT_BASE, ApiConfig.LOGIN.toString())
                        .toString(), param, UserTO.class, (byte) 0);
        loginRequest.addListener(listener == null ? loginCallback : listener);
        loginRequest.load();
    }

    /**
     * The listener is attached directly with no default, so a successful phone login only updates
     * AccountSession if the caller's listener does it. The real-name fields are added after "info"
     * and "pkg_sig", but map order does not matter.
     */
    public final void loginByPhone(String phone, String sms, IDCardTO info,
                                   ResponseListener<UserTO> listener) {
        Map<String, String> param = new HashMap<>();
        param.put("info", DatabaseUtil.sdkEncrypt(phone
                + "&" + sms));

        String signature = AccountHelper.getSignature(context);
        param.put("pkg_sig", signature);

        putRealNameInfo(info, param);

        TypedRequest<UserTO> loginRequest = new TypedRequest<>(context,
                Uri.withAppendedPath(ApiConfig.CONNECT_BASE, ApiConfig.LOGIN_PHONE.toString())
                        .toString(), param, UserTO.class, (byte) 0);
        loginRequest.addListener(listener);
        loginRequest.load();
    }

    /**
     * The password fills both the second and third "&" slots, so the info string has the same
     * three-part shape as the login one.
     */
    public final void register(String username, String password, GtInfoTO geetest, IDCardTO info,
                               ResponseListener<UserTO> listener) {
        Map<String, String> param = new HashMap<>();
        if (geetest != null) {
            param.put("geetest_challenge", geetest.getGeetest_challenge());
            param.put("geetest_validate", geetest.getGeetest_validate());
            param.put("geetest_seccode", geetest.getGeetest_seccode());
        }

        putRealNameInfo(info, param);

        param.put("info", DatabaseUtil.sdkEncrypt(
                username + "&" + password + "&" + password));

        String signature = AccountHelper.getSignature(context);
        param.put("pkg_sig", signature);

        // This uses the TypedRequest constructor without the trailing byte argument that the two
        // login requests pass.
        TypedRequest<UserTO> registerRequest = new TypedRequest<>(context,
                Uri.withAppendedPath(ApiConfig.CONNECT_BASE, ApiConfig.REGISTER_USERNAME.toString()).toString
                        (), param, UserTO.class);
        registerRequest.addListener(listener);
        registerRequest.load();
    }

    /**
     * A null info is replaced by ("0", "", ""), so all three real-name keys are always present in
     * the request.
     */
    private static void putRealNameInfo(IDCardTO info, Map<String, String> param) {
        if (info == null) {
            info = new IDCardTO("0", "", "");
        }
        param.put("realStatus", info.getRealStatus());
        param.put("realName", info.getRealName());
        param.put("idCard", info.getIdCard());
    }

    /**
     * Unlike the login and register requests, this one sends no package signature and no real-name
     * fields, and its URL comes from ApiUrls rather than CONNECT_BASE.
     */
    public final void sendSmsCode(String num, GtInfoTO geetest, LoginExpiredListener<DataTO<SmsNumTO>>
            listener) {
        Map<String, String> param = new HashMap<>();
        param.put("phone", num);
        if (geetest != null) {
            param.put("geetest_challenge", geetest.getGeetest_challenge());
            param.put("geetest_validate", geetest.getGeetest_validate());
            param.put("geetest_seccode", geetest.getGeetest_seccode());
        }
        param.put("businessCode", "10000");

        // A TypeToken is needed because the generic type DataTO<SmsNumTO> cannot be written as a
        // class literal.
        TypedRequest<DataTO<SmsNumTO>> smsRequest = new TypedRequest<>(context,
                ApiUrls.getSendSmsUrl(), param, new
                TypeToken<DataTO<SmsNumTO>>() {
                }.getType(), (byte) 0);
        smsRequest.addListener(listener);
        smsRequest.load();
    }

    /**
     * This is a field initializer, so it is set before the constructor body runs and is non-null
     * whenever login() uses it.
     */
    private ResponseListener<UserTO> loginCallback = new ResponseListener<UserTO>() {
        @Override
        public void onResponse(UserTO response) {
            // Only error code 200 is handled. setUser must run before reportClientId, because that
            // method reads the mid and token from AccountSession.
            if (response.getErrorCode() == 200) {
                AccountSession.setUser(response);
                reportClientId();
            }
        }

        // Network errors are ignored, so a failed default login has no visible effect.
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };
    /**
     * 上传个推id
     */
    public final void reportClientId() {
        // The request sends no parameters and has no listener, so its response is discarded.
        String pushId = PushManager.getInstance().getClientid(context);
        String url = ApiUrls.buildLoginUrl(pushId, AccountSession.getMid(), "",
                AccountSession.getToken());
        TypedRequest<BaseResponse> pushIdRequest = new TypedRequest<>(context, url, null,
                BaseResponse.class);
        pushIdRequest.load();
    }
}
