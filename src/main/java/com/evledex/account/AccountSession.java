package com.evledex.account;

import android.content.Context;
import android.net.Uri;

import com.evledex.accountshare.AccountHelper;
import com.evledex.accountshare.UserDatabase;
import com.evledex.accountshare.UserTO;
import com.evledex.d.model.LogoutEvent;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.BaseResponse;
import com.evledex.data.request.TypedRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The logged-in user. It is kept in UserDatabase, so the login survives a restart: restoreUser
 * takes the account that logged in last, and the app then logs in again with its user name and
 * the encrypted credentials the server handed out.
 */
public final class AccountSession {

    private static volatile UserTO user;

    private AccountSession() {
    }

    /**
     * Loads the account that logged in last; runs after UserDatabase.init.
     */
    public static void restoreUser() {
        List<UserTO> users = UserDatabase.getUsers();
        if (!users.isEmpty()) {
            user = users.get(0);
        }
    }

    /**
     * Makes this the logged-in user and stores it.
     */
    public static void setUser(UserTO userTO) {
        user = userTO;
        UserDatabase.saveUser(userTO);
    }

    public static UserTO getUser() {
        return user;
    }

    public static boolean isLoggedIn() {
        return user != null;
    }

    /**
     * Tells the server to end the login (ApiConfig.LOGOUT; its mid and token ride along, as the
     * request goes out after they are cleared here), then forgets the user, here and in the store,
     * and tells the app with a LogoutEvent.
     */
    public static void logout(Context context) {
        UserTO current = user;
        if (current != null) {
            Map<String, String> params = new HashMap<>();
            params.put("pkg_sig", AccountHelper.getSignature(context));
            params.put("mid", getMidString());
            params.put("accessToken", getToken());
            new TypedRequest<BaseResponse>(context, Uri.withAppendedPath(ApiConfig.CONNECT_BASE,
                    ApiConfig.LOGOUT.toString()).toString(), params, BaseResponse.class, (byte) 0).load();
            UserDatabase.deleteUser(current.getMid());
        }
        user = null;
        EventBus.getDefault().post(new LogoutEvent());
    }

    /**
     * 0 when nobody is logged in.
     */
    public static long getMid() {
        UserTO current = user;
        return current == null ? 0 : current.getMid();
    }

    /**
     * Empty when nobody is logged in.
     */
    public static String getMidString() {
        UserTO current = user;
        return current == null ? "" : String.valueOf(current.getMid());
    }

    /**
     * Never null: empty when nobody is logged in.
     */
    public static String getToken() {
        UserTO current = user;
        if (current == null || current.getToken() == null) {
            return "";
        }
        return current.getToken();
    }

    public static String getUserName() {
        UserTO current = user;
        return current == null ? null : current.getUserName();
    }

    public static String getNickName() {
        UserTO current = user;
        return current == null ? null : current.getNickName();
    }

    public static void setNickName(String nickName) {
        UserTO current = user;
        if (current != null) {
            current.setNickName(nickName);
        }
    }

    /**
     * The credentials the server returned at login ("emi"), sent in place of the password to
     * log in again without asking the user.
     */
    public static String getEncryptedCredentials() {
        UserTO current = user;
        return current == null ? null : current.getEncryptedStr();
    }
}
