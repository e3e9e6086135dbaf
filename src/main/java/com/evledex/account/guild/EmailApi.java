package com.evledex.account.guild;

import android.content.Context;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.evledex.accountshare.AccountHelper;
import com.evledex.accountshare.UserTO;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.GtInfoTO;
import com.evledex.data.api.to.SmsNumTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.db.DatabaseUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the e-mail login: a code sent to the e-mail, then the login with e-mail, code and
 * password.
 */
public final class EmailApi {

    private final Context context;
    private TypedRequest<DataTO<SmsNumTO>> codeRequest;
    private TypedRequest<UserTO> loginRequest;

    public EmailApi(Context context) {
        this.context = context;
    }

    /**
     * Asks the server to mail a login code. geetest carries the captcha result after the server
     * asked for one (4000002), otherwise null.
     */
    public void sendCode(String email, GtInfoTO geetest,
                         LoginExpiredListener<DataTO<SmsNumTO>> listener) {
        Map<String, String> param = new HashMap<>();
        param.put("mail", email);
        if (geetest != null) {
            param.put("geetest_challenge", geetest.getGeetest_challenge());
            param.put("geetest_validate", geetest.getGeetest_validate());
            param.put("geetest_seccode", geetest.getGeetest_seccode());
        }
        param.put("businessCode", "10000");
        codeRequest = new TypedRequest<>(context,
                Uri.withAppendedPath(ApiConfig.CONNECT_BASE, ApiConfig.SEND_EMAIL.toString()).toString(),
                param, new TypeToken<DataTO<SmsNumTO>>() {
                }.getType(), (byte) 0);
        codeRequest.addListener(listener);
        codeRequest.load();
    }

    public void login(String email, String code, String password, ResponseListener<UserTO> listener) {
        Map<String, String> param = new HashMap<>();
        param.put("info", DatabaseUtil.sdkEncrypt(email + "&" + code + "&" + password));
        param.put("pkg_sig", AccountHelper.getSignature(context));
        loginRequest = new TypedRequest<>(context,
                Uri.withAppendedPath(ApiConfig.CONNECT_BASE, ApiConfig.LOGIN_EMAIL.toString()).toString(),
                param, UserTO.class, (byte) 0);
        loginRequest.addListener(listener);
        loginRequest.load();
    }

    /**
     * Drops the requests still on their way; their listeners hear nothing more.
     */
    public void release() {
        if (codeRequest != null) {
            codeRequest.cancel();
        }
        if (loginRequest != null) {
            loginRequest.cancel();
        }
    }
}
