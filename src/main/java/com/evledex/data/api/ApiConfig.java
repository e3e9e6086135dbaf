/*
 * Holds the server base addresses and the relative endpoint paths the client calls, with most
 * paths tagged through RequiredParams with the request parameter names they need. ApiParams reads
 * those tags by reflection when it loads and keys them by each path's string form. One instance is
 * built on the first getInstance call. That call also fetches the ApiParams singleton and gives it
 * a new Volley request queue, so ApiConfig must exist before anything relies on
 * ApiParams.getVolleyQueue. Endpoint paths carry no host, so callers join them to one of the
 * bases.
 */
package com.evledex.data.api;

import com.evledex.net.ServerConfig;

import android.content.Context;
import android.net.Uri;

import com.android.volley.toolbox.Volley;

public class ApiConfig {
    /**
     * ApiParams.buildRequestParams compares full request URLs against this base's string form, and
     * only URLs starting with it get the flushed statistics log attached.
     */
    public static final Uri API_BASE = Uri.parse(ServerConfig.url("https://api.gamecenter.example/enc/"));
    public static final Uri CONNECT_BASE = Uri.parse(ServerConfig.url("https://connect.gamecenter.example/enc/"));
    /**
     * getRequiredParams only resolves URLs whose path begins with an enc/ segment, so addresses
     * built on this base, such as SET_MESSAGE_READ_URL, get null from it.
     */
    public static final Uri SERVER_MSG_URL = Uri.parse(ServerConfig.url("http://servermsg.gamecenter.example/annserver"));
    /**
     * Created lazily in getInstance and never reset, so the Context from the first call is kept
     * for the rest of the process.
     */
    private static ApiConfig instance = null;
    private final Context context;
    private final ApiParams params;
    /**
     * ApiParams stores these names under the key "search/auto", the Uri's toString, and not under
     * a full URL. Unannotated fields such as SYSTEM_UPGRADE_CLIENT get no entry, so lookups for
     * them return null.
     */
    @RequiredParams(names = {"key"})
    public static final Uri SEARCH_AUTO = Uri.parse("search/auto");
    @RequiredParams(names = {"key", "pn", "ps"})
    public static final Uri SEARCH_FUZZY = Uri.parse("search/fuzzy");
    @RequiredParams(names = {"key", "pn", "ps"})
    public static final Uri SEARCH_DISCOUNT_FUZZY = Uri.parse("search/discount");
    @RequiredParams(names = {"appId"})
    public static final Uri OPEN_SERVER = Uri.parse("res/memorabilia");
    @RequiredParams(names = {"qq", "weixin", "email", "phone", "content"})
    public static final Uri PERSONAL_FEEDBACK = Uri.parse("system/addFeedback");
    @RequiredParams(names = {"pksign"})
    public static final Uri CURRENT_CLIENT_INFO = Uri.parse("system/init");
    public static final Uri SYSTEM_UPGRADE_CLIENT = Uri.parse("system/getUpgradClient");
    @RequiredParams(names = {"ps", "pn", "discount"})
    public static final Uri USER_ORDERS = Uri.parse("user/orders");
    @RequiredParams(names = {"ps", "pn"})
    public static final Uri USER_MY_GAMES = Uri.parse("user/myGames");
    @RequiredParams(names = {"ps", "pn"})
    public static final Uri USER_MY_GAMES_BALANCE = Uri.parse("user/gameMoneyList");
    @RequiredParams(names = {"appId"})
    public static final Uri PAY_IS_FIRST_CHARGE = Uri.parse("user/isCharged");
    /**
     * PAY_CHARGE_GUILD and PAY_CHARGE_ALI parse the same path, and only the second is annotated. A
     * lookup on that path therefore returns PAY_CHARGE_ALI's seven names whichever constant the
     * caller used.
     */
    public static final Uri PAY_CHARGE_GUILD = Uri.parse("api/user/guildPayV190");
    @RequiredParams(names = {"pay_app_id", "amount", "red_pocket_amount", "pc_id", "pkg_sig", "order_id", "order_id_md5"})
    public static final Uri PAY_CHARGE_ALI = Uri.parse("api/user/guildPayV190");
    public static final Uri ORDER_RESULT = Uri.parse("order/getResult.do");
    @RequiredParams(names = {"phone"})
    public static final Uri SEND_SMS = Uri.parse("api/common/sendSms");
    @RequiredParams(names = {"mail"})
    public static final Uri SEND_EMAIL = Uri.parse("api/common/sendEmail");
    @RequiredParams(names = {"info", "pkg_sig", "realStatus", "idCard", "realName"})
    public static final Uri LOGIN = Uri.parse("api/user/login");
    @RequiredParams(names = {"pkg_sig"})
    public static final Uri LOGOUT = Uri.parse("api/user/logout");
    @RequiredParams(names = {"info", "pkg_sig", "realStatus", "idCard", "realName"})
    public static final Uri LOGIN_PHONE = Uri.parse("api/user/loginPhone");
    @RequiredParams(names = {"info", "pkg_sig"})
    public static final Uri LOGIN_EMAIL = Uri.parse("api/user/loginEmail");
    @RequiredParams(names = {"pn", "ps"})
    public static final Uri MINE_GIFT = Uri.parse("gift/getMyItems");
    @RequiredParams(names = {"ps", "pn"})
    public static final Uri MINE_RED_PACKET = Uri.parse("user/balanceOrder");
    @RequiredParams(names = {"ps", "pn"})
    public static final Uri MINE_BALANCE = Uri.parse("user/balanceRecord");
    public static final Uri USER_INFO = Uri.parse("api/user/info");
    @RequiredParams(names = {"attribute", "value"})
    public static final Uri MODIFY_INFO = Uri.parse("api/user/update");
    @RequiredParams(names = {"pn", "ps"})
    public static final Uri LUCKY_MONEY_RES_LIST = Uri.parse("res/luckyMoneyResList");
    public static final Uri LUCKY_MONEY_BALANCE = Uri.parse("user/luckyMoneyBalance");
    @RequiredParams(names = {"amount"})
    public static final Uri WITHDRAWALS = Uri.parse("user/withdrawals");
    @RequiredParams(names = {"attribute", "oldPwd", "newPwd"})
    public static final Uri UPDATE_PASSWORD = Uri.parse("api/user/updatePassword");
    @RequiredParams(names = {"contact", "validate"})
    public static final Uri VALIDATE_IDENTITY = Uri.parse("api/user/validate");
    @RequiredParams(names = {"phone", "validate"})
    public static final Uri API_BIND_PHONE = Uri.parse("api/user/bandPhone");
    @RequiredParams(names = {"oldContact", "oldValidate", "phone", "validate"})
    public static final Uri API_REBIND_PHONE = Uri.parse("api/user/upBandPhone");
    @RequiredParams(names = {"oldContact", "oldValidate", "pwd"})
    public static final Uri FOUND_PAY_PSW = Uri.parse("api/user/foundPwd");
    /**
     * Same path as LUCKY_MONEY_BALANCE, and neither carries an annotation, so both resolve to no
     * required names.
     */
    public static final Uri LUCKY_MONEY_BALANCE_ALT = Uri.parse("user/luckyMoneyBalance");
    @RequiredParams(names = {"pn", "ps", "distinctRefId", "sort", "appId"})
    public static final Uri RES_GIFT_LIST = Uri.parse("gift/getSaleSettingList");
    @RequiredParams(names = {"id"})
    public static final Uri GIFT_DETAIL = Uri.parse("gift/getSaleSettingDetail");
    @RequiredParams(names = {"id", "geetest_challenge", "geetest_validate", "geetest_seccode"})
    public static final Uri GIFT_GRAB = Uri.parse("gift/grab");
    public static final Uri CUSTOMER_SERVICE = Uri.parse("system/customerService");
    @RequiredParams(names = {"osName", "version", "device", "info"})
    public static final Uri SYSTEM_CRASH_LOG = Uri.parse("system/reportCrashLog");
    @RequiredParams(names = {"type", "ps", "pn"})
    public static final Uri COUPON_LIST = Uri.parse("user/voucherList");
    @RequiredParams(names = {"voucherId"})
    public static final Uri COUPON_DETAIL = Uri.parse("user/voucherDetail");
    @RequiredParams(names = {"missionId"})
    public static final Uri TASK_PROGRESS = Uri.parse("redEnvelope/missionProgressInfo");
    @RequiredParams(names = {"missionId"})
    public static final Uri TASK_DETAIL = Uri.parse("redEnvelope/missionDetail");
    /**
     * Shares its path with TASK_PROGRESS. Both list only missionId, so the single table entry ends
     * up the same whichever field the scan stores last.
     */
    @RequiredParams(names = {"missionId"})
    public static final Uri TASK_DETAIL_PLATFORM = Uri.parse("redEnvelope/missionProgressInfo"); //平台
    @RequiredParams(names = {"activityId"})
    public static final Uri ACTIVITY_REGISTER_NEW = Uri.parse("redEnvelope/assignActivity");
    @RequiredParams(names = {"activityId"})
    public static final Uri ACTIVITY_REGISTER = Uri.parse("redEnvelope/activityRegister");
    public static final Uri PUSH_CLIENT_ID = Uri.parse("api/push/clientId");
    public static final Uri USER_SYSTEM_MESSAGE = Uri.parse("api/user/getUserSystemMessage");
    public static final Uri SPREAD_URL = Uri.parse("user/spreadUrl");
    public static final Uri SIGN_INFO = Uri.parse("user/signInfo");
    public static final Uri SIGN_IN = Uri.parse("user/signIn");
    public static final Uri NEW_USER_AWARD_POPUP = Uri.parse("popup/newUserAward");
    public static final Uri POPUP_INDEX = Uri.parse("popup/index");
    public static final Uri START_PAGE_AD = Uri.parse("index/guild/startPageAd");

    /**
     * A String already joined to the message server base, so callers use it as a complete address
     * instead of appending it to a base. Without an annotation it has no required-names entry.
     */
    public static final String SET_MESSAGE_READ_URL = Uri.withAppendedPath(SERVER_MSG_URL, "api/user/setUserSystemMessageRead").toString();
    @RequiredParams(names = {"appId"})
    public static final Uri RES_DETAIL = Uri.parse("res/detail");
    public static final Uri WELFARE_AREA_LIST = Uri.parse("res/welfareAreaList");
    @RequiredParams(names = {"appId", "receiveType", "qkId"})
    public static final Uri GET_VOUCHER = Uri.parse("res/receiveVoucher");
    @RequiredParams(names = {"info", "pkg_sig", "realStatus", "idCard", "realName"})
    public static final Uri REGISTER_USERNAME = Uri.parse("api/user/regByUsername");
    public static final Uri DISCOVER_INDEX = Uri.parse("discover/index");
    @RequiredParams(names = {"displayType"})
    public static final Uri INDEX_MODULES = Uri.parse("index/modules");
    @RequiredParams(names = {"modelId", "pn", "ps"})
    public static final Uri INDEX_MODULES_GAMES = Uri.parse("index/modules/games");
    @RequiredParams(names = {"modelId", "pn", "ps"})
    public static final Uri DISCOVER_MORE = Uri.parse("discover/list");
    public static final Uri GUILD_PAY_ORDER_ID = Uri.parse("api/user/guildPayOrderId");
    public static final Uri CLEAR_RED_ENVELOPE_CACHE = Uri.parse("api/user/clearRedEnvelopeCache");
    @RequiredParams(names = {"idcard", "name"})
    public static final Uri CONFIG_REAL_NAME_SUBMIT = Uri.parse("realName/userSubmit");
    public static final Uri REAL_NAME = Uri.parse("realName");
    @RequiredParams(names = {"appId", "pn", "ps"})
    public static final Uri CUSTOM_GIFT = Uri.parse("gift/guildGiftList"); //定制礼包
    @RequiredParams(names = {"giftId"})
    public static final Uri APPLY_CUSTOM_GIFT = Uri.parse("gift/applyGuildGift");

    /**
     * ApiParams.getInstance must run before setVolleyQueue. If ApiParams already existed, that
     * instance is reused with its original Context, and only the queue is set from this one.
     */
    private ApiConfig(Context context) {
        this.context = context;
        params = ApiParams.getInstance(this.context);
        params.setVolleyQueue(Volley.newRequestQueue(context));
    }

    /**
     * Synchronized so two first calls racing on different threads cannot build two ApiParams
     * queues. Later calls ignore the Context they pass.
     */
    public static synchronized ApiConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ApiConfig(context);
            return instance;
        }
        return instance;
    }

    /**
     * Returns the same shared object that ApiParams.getInstance hands out.
     */
    public final ApiParams getParams() {
        return params;
    }

}
