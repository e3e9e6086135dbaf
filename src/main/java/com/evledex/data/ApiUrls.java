package com.evledex.data;

import android.content.Context;
import android.net.Uri;

import com.evledex.SygApp;
import com.evledex.accountshare.AccountHelper;
import com.evledex.data.api.ApiConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Full URLs of the API endpoints in ApiConfig, and the params several requests share. Paths under
 * "api/" live on CONNECT_BASE, the others on API_BASE.
 */
public final class ApiUrls {

    private ApiUrls() {
    }

    private static String api(Uri path) {
        return Uri.withAppendedPath(ApiConfig.API_BASE, path.toString()).toString();
    }

    private static String connect(Uri path) {
        return Uri.withAppendedPath(ApiConfig.CONNECT_BASE, path.toString()).toString();
    }

    /**
     * A new mutable map; with paging, the first page ("pn" 1) of the default page size ("ps").
     */
    public static Map<String, String> buildPageParams(boolean paging) {
        Map<String, String> params = new HashMap<>();
        if (paging) {
            params.put("pn", "1");
            params.put("ps", String.valueOf(SygApp.getDefaultPageSize()));
        }
        return params;
    }

    /**
     * Registers the push client id of this device for the member; the params ride in the query.
     */
    public static String buildLoginUrl(String clientId, long mid, String deviceToken,
                                       String accessToken) {
        return Uri.parse(connect(ApiConfig.PUSH_CLIENT_ID)).buildUpon()
                .appendQueryParameter("clientId", clientId)
                .appendQueryParameter("mid", String.valueOf(mid))
                .appendQueryParameter("deviceToken", deviceToken)
                .appendQueryParameter("accessToken", accessToken)
                .build().toString();
    }

    /**
     * The web charge page of an order, for channels without an in-app SDK. The query holds the
     * params of PAY_CHARGE_ALI, which shares this path, in its order.
     */
    public static String buildPayUrl(Context context, int payChannelId, String amount,
                                     String redPocketAmount, long appId, String orderId,
                                     String orderIdMd5) {
        return Uri.parse(connect(ApiConfig.PAY_CHARGE_GUILD)).buildUpon()
                .appendQueryParameter("pay_app_id", String.valueOf(appId))
                .appendQueryParameter("amount", amount)
                .appendQueryParameter("red_pocket_amount", redPocketAmount)
                .appendQueryParameter("pc_id", String.valueOf(payChannelId))
                .appendQueryParameter("pkg_sig", AccountHelper.getSignature(context))
                .appendQueryParameter("order_id", orderId)
                .appendQueryParameter("order_id_md5", orderIdMd5)
                .build().toString();
    }

    public static String getActivityRegisterNewUrl() {
        return api(ApiConfig.ACTIVITY_REGISTER_NEW);
    }

    public static String getActivityRegisterUrl() {
        return api(ApiConfig.ACTIVITY_REGISTER);
    }

    public static String getAppInfoUrl() {
        return api(ApiConfig.SYSTEM_UPGRADE_CLIENT);
    }

    /**
     * Customer service contacts.
     */
    public static String getConfigUrl() {
        return api(ApiConfig.CUSTOMER_SERVICE);
    }

    public static String getCustomGiftUrl() {
        return api(ApiConfig.CUSTOM_GIFT);
    }

    public static String getIndexModulesUrl() {
        return api(ApiConfig.INDEX_MODULES);
    }

    public static String getPayChargeAliUrl() {
        return connect(ApiConfig.PAY_CHARGE_ALI);
    }

    /**
     * The new-user award popup.
     */
    public static String getPushUrl() {
        return api(ApiConfig.NEW_USER_AWARD_POPUP);
    }

    public static String getResDetailUrl() {
        return api(ApiConfig.RES_DETAIL);
    }

    public static String getResGiftListUrl() {
        return api(ApiConfig.RES_GIFT_LIST);
    }

    public static String getSendSmsUrl() {
        return connect(ApiConfig.SEND_SMS);
    }

    public static String getUserGamesUrl() {
        return api(ApiConfig.USER_MY_GAMES);
    }

    public static String getUserOrdersUrl() {
        return api(ApiConfig.USER_ORDERS);
    }
}
