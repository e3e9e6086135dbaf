package com.evledex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in server area "pay server": the server of the pay library (pay.winner.cn.paylibrary,
 * request.ServerRequest). Every request is a POST of a JSON body whose last field "sign" is the
 * lower-case MD5 hex of the body before it + "&key=" + the app's package name (data-file
 * client.packageName).
 * <ul>
 * <li>api.example/checkTime: {"time": server time in ms}.</li>
 * <li>api.example/serverAPI/API, body with time (within 5 minutes of the server clock), channelId,
 * appId and header "token" (the pay login): checkToken (ret 1, or -2 without a valid token); smsCode
 * (phone AES-encrypted as ParamUtils.encrypt; the code goes through the SMS gateway under business
 * "pay"); confirm (phone, loginCode: ret 1 with a new token); orderInfo (tn: the order ChargeArea handed
 * to cloud flash pay: ret 1, orderDesc, mname, data {m, om, orderStatus}); payCB (tn, resCode: records
 * what the payment plugin reported, ret 1 with payStatus 1 only when the order is paid, which only a
 * test can make it); bindCard (card, did: the order's trade number): a card new to the user is bound to
 * it and answered with the bank's page (tokenPay 0, orderId, html), a card bound before pays by token
 * through the UnionPay plugin (tokenPay 2, tn); bindCB (tn, resCode): records what the plugin
 * reported for that order; cardPay (tn, card "number;card"): the user's bound card only, and the charge
 * never completes, so the order stays as it is (payCB tells). The payment password (hash: ParamUtils
 * .encrypt of "accountId;digits"), kept per user: setPassword (none set yet), verify, update (origHash
 * the old one), close (the password, then none is set), forgetCode (phone encrypted: the user's own; the
 * code goes through the SMS gateway under business "payPassword") and forget (code, hash). Replies
 * carry "ret" (1 ok, -1 log in again), an optional URL-encoded "tip" and, after a login, "token".</li>
 * <li>account.example/game/API, body with dealTime: enterGame, loginGame (telephone: data {uId, token,
 * msgcheck}, msgcheck "1" when the game has messages newer than the user's previous login),
 * onlineGame, logoutGame (leadTime); getSDKGift (uId, gameId: the game's gifts, data [{giftname, gameId,
 * btime, etime, giftexplain}]); getSDKMassage (uId, page, size: the messages of the games the user logged
 * in to, newest first, data [{title, msg, time}]). Replies carry respCode ("00" ok) and an optional
 * URL-encoded respMsg. Each call is kept in gameEvents().</li>
 * </ul>
 * Data-file section "payServer": {"merchant": "...", "messages": [{"gameId", "title", "msg", "time"}],
 * "gifts": [{"gameId", "giftname", "giftexplain", "btime", "etime"}]}.
 */
public final class PayServerArea implements Area {

    public static final String PAY_HOST = "api.example";
    public static final String USER_HOST = "account.example";
    /** SMS business code of the pay login codes. */
    public static final String SMS_BUSINESS = "pay";
    /** SMS business code of the codes that reset a payment password. */
    public static final String PASSWORD_SMS = "payPassword";
    private static final byte[] AES_KEY = "PayLibraryAesKey".getBytes(StandardCharsets.UTF_8);
    private static final long TIME_WINDOW = 5 * 60 * 1000L;
    /** The requests of the payment password dialog. */
    private static final List<String> PASSWORD_APIS = Arrays.asList("setPassword", "verify", "update", "close",
            "forgetCode", "forget");

    /** A user of the pay server, known by phone. */
    public static final class PayUser {
        public String uId;
        public String phone;
        /** The pay login token (header "token"). */
        public String token;
        /** The token loginGame hands out (uIdToken). */
        public String gameToken;
        public long lastGameLogin;
        /** The games the user logged in to (loginGame gameId). */
        public final Set<String> games = new LinkedHashSet<>();
        /** The bank card number bound to the user, or null. */
        public String card;
        /** The payment password, decrypted ("accountId;digits"), or null while none is set. */
        public String password;
    }

    private ServerState state;
    private String packageName;
    private String merchant;
    private JsonArray messages;
    private JsonArray gifts;
    private final Map<String, PayUser> users = new LinkedHashMap<>();
    private final List<JsonObject> gameEvents = new ArrayList<>();
    private int outage;

    @Override
    public void install(ServerState state, Routes routes) {
        this.state = state;
        packageName = ServerState.str(state.section("client"), "packageName", "com.evledex");
        JsonObject section = state.section("payServer");
        merchant = ServerState.str(section, "merchant", "");
        messages = section.has("messages") ? section.getAsJsonArray("messages") : new JsonArray();
        gifts = section.has("gifts") ? section.getAsJsonArray("gifts") : new JsonArray();

        routes.add(PAY_HOST, "checkTime", false, new Endpoint() {
            @Override
            public Reply handle(Call call) throws IOException {
                JsonObject body = body(call);
                if (body == null) {
                    return ret(0, "The request signature is not valid");
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("time", state.now());
                return Reply.json(reply);
            }
        });
        List<String> apis = new ArrayList<>(Arrays.asList("checkToken", "smsCode", "confirm", "orderInfo", "payCB",
                "bindCard", "bindCB", "cardPay"));
        apis.addAll(PASSWORD_APIS);
        for (final String api : apis) {
            routes.add(PAY_HOST, "serverAPI/" + api, false, new Endpoint() {
                @Override
                public Reply handle(Call call) throws IOException {
                    JsonObject body = body(call);
                    if (body == null) {
                        return ret(0, "The request signature is not valid");
                    }
                    if (Math.abs(ServerState.number(body, "time", 0) - state.now()) > TIME_WINDOW) {
                        return ret(0, "The phone's clock is wrong, please set the time and try again");
                    }
                    return payApi(api, body, findByToken(call.header("token")));
                }
            });
        }
        String[] games = {"enterGame", "loginGame", "onlineGame", "logoutGame", "getSDKGift", "getSDKMassage"};
        for (final String api : games) {
            routes.add(USER_HOST, "game/" + api, false, new Endpoint() {
                @Override
                public Reply handle(Call call) throws IOException {
                    JsonObject body = body(call);
                    if (body == null) {
                        return resp("01", "The request signature is not valid");
                    }
                    return gameApi(api, body);
                }
            });
        }
    }

    /**
     * The signed JSON body, or null when the signature does not match. While an outage is set the
     * connection is dropped instead (the server "fails").
     */
    private JsonObject body(Call call) throws IOException {
        if (outage > 0) {
            outage--;
            throw new IOException("pay server outage");
        }
        String text = new String(call.body(), StandardCharsets.UTF_8).trim();
        int at = text.lastIndexOf(",\"sign\":\"");
        if (at < 0 || !text.endsWith("\"}")) {
            return null;
        }
        String sign = text.substring(at + ",\"sign\":\"".length(), text.length() - 2);
        if (!Wire.md5Hex(text.substring(0, at) + "}&key=" + packageName).equals(sign)) {
            return null;
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    Reply payApi(String api, JsonObject body, PayUser user) {
        if ("checkToken".equals(api)) {
            if (user == null) {
                return ret(-2, "Please log in with your phone number");
            }
            JsonObject reply = ret(1, null).json;
            reply.add("data", userData(user));
            return Reply.json(reply);
        }
        if ("smsCode".equals(api)) {
            String phone = decrypt(ServerState.str(body, "phone", ""));
            return sendCode(phone == null ? "" : phone.trim(), SMS_BUSINESS);
        }
        if ("confirm".equals(api)) {
            String phone = ServerState.str(body, "phone", "").trim();
            SmsGateway.Check check = state.sms.check(phone, SMS_BUSINESS, ServerState.str(body, "loginCode", ""));
            if (check == SmsGateway.Check.EXPIRED) {
                return ret(0, "The verification code has expired, please get a new one");
            }
            if (check != SmsGateway.Check.OK) {
                return ret(0, "The verification code is wrong");
            }
            PayUser login = users.get(phone);
            if (login == null) {
                login = new PayUser();
                login.uId = String.valueOf(800001 + users.size());
                login.phone = phone;
                users.put(phone, login);
            }
            login.token = Accounts.randomHex();
            JsonObject reply = ret(1, null).json;
            reply.addProperty("token", login.token);
            reply.add("data", userData(login));
            return Reply.json(reply);
        }
        if (user == null) {
            return ret(-1, "Please log in again");
        }
        if (PASSWORD_APIS.contains(api)) {
            return password(api, body, user);
        }
        // bindCard names the order "did".
        ChargeArea.Order order = state.area(ChargeArea.class).orderByTradeNo(
                ServerState.str(body, "bindCard".equals(api) ? "did" : "tn", ""));
        if (order == null) {
            return ret(0, "The order does not exist");
        }
        if ("bindCard".equals(api)) {
            return bindCard(body, user, order.tradeNo);
        }
        JsonObject reply = ret(1, null).json;
        if ("cardPay".equals(api)) {
            // Only the bound card pays, and the bank never completes the charge here.
            return ServerState.str(body, "card", "").equals(user.card + ";card") ? Reply.json(reply)
                    : ret(0, "Please bind this bank card first");
        }
        if ("orderInfo".equals(api)) {
            reply.addProperty("orderDesc", ServerState.str(state.catalogue.game(order.appId), "name", "")
                    + " top-up " + ChargeArea.format(order.amount) + " yuan");
            reply.addProperty("mname", merchant);
            JsonObject data = new JsonObject();
            data.addProperty("m", ChargeArea.format(order.chargeAmount));
            data.addProperty("om", ChargeArea.format(order.amount));
            data.addProperty("orderStatus", order.payStatus == ChargeArea.PAID ? 1 : 0);
            reply.add("data", data);
        } else {
            order.reportedResult = ServerState.integer(body, "resCode", 0);
            if ("payCB".equals(api)) {
                reply.addProperty("payStatus", order.payStatus == ChargeArea.PAID ? 1 : 0);
            }
        }
        return Reply.json(reply);
    }

    /**
     * A card new to the user is bound to it, and the bank's page says so (its button hands the card
     * back to the library); a card bound before pays the order by its token through UnionPay.
     */
    private Reply bindCard(JsonObject body, PayUser user, String tradeNo) {
        String card = ServerState.str(body, "card", "");
        if (!card.matches("\\d{13,19}")) {
            return ret(0, "The bank card number is not valid");
        }
        JsonObject reply = ret(1, null).json;
        if (card.equals(user.card)) {
            reply.addProperty("tokenPay", 2);
            reply.addProperty("tn", tradeNo);
            return Reply.json(reply);
        }
        user.card = card;
        reply.addProperty("tokenPay", 0);
        reply.addProperty("orderId", tradeNo);
        reply.addProperty("html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Bank card</title></head>"
                + "<body><h1>Bank card bound</h1><p id=\"card\">Card ending " + card.substring(card.length() - 4)
                + " is bound to " + user.phone + "</p><button onclick=\"MyShare.Finish(1)\">Continue to pay</button>"
                + "<button onclick=\"MyShare.Finish(0)\">Cancel</button></body></html>");
        return Reply.json(reply);
    }

    /** The payment password of the user: set, verified, changed, closed, or reset by an SMS code. */
    private Reply password(String api, JsonObject body, PayUser user) {
        if ("forgetCode".equals(api)) {
            if (!user.phone.equals(decrypt(ServerState.str(body, "phone", "")))) {
                return ret(0, "Use the phone number you logged in with");
            }
            return sendCode(user.phone, PASSWORD_SMS);
        }
        String hash = decrypt(ServerState.str(body, "hash", ""));
        if (hash == null) {
            return ret(0, "The payment password is not valid");
        }
        if ("setPassword".equals(api) && user.password != null) {
            return ret(0, "A payment password is already set");
        }
        if ("forget".equals(api)) {
            SmsGateway.Check check = state.sms.check(user.phone, PASSWORD_SMS, ServerState.str(body, "code", ""));
            if (check != SmsGateway.Check.OK) {
                return ret(0, check == SmsGateway.Check.EXPIRED ? "The verification code has expired, please get a new one"
                        : "The verification code is wrong");
            }
        } else if (!"setPassword".equals(api)) {
            String old = "update".equals(api) ? decrypt(ServerState.str(body, "origHash", "")) : hash;
            if (user.password == null || !user.password.equals(old)) {
                return ret(0, user.password == null ? "No payment password is set" : "The payment password is wrong");
            }
            if ("verify".equals(api)) {
                return ret(1, null);
            }
        }
        user.password = "close".equals(api) ? null : hash;
        return ret(1, "The payment password is " + ("close".equals(api) ? "turned off"
                : "update".equals(api) ? "changed" : "forget".equals(api) ? "reset" : "set"));
    }

    private Reply sendCode(String phone, String business) {
        try {
            state.sms.send(phone, business);
        } catch (ReplyException e) {
            return ret(0, ServerState.str(e.reply.json, "msg", ""));
        }
        return ret(1, "The verification code has been sent");
    }

    Reply gameApi(String api, JsonObject body) {
        JsonObject event = body.deepCopy();
        event.remove("sign");
        event.addProperty("api", api);
        gameEvents.add(event);
        if (api.startsWith("getSDK")) {
            return sdkList(api, body);
        }
        if (!"loginGame".equals(api)) {
            return resp("00", null);
        }
        PayUser user = users.get(ServerState.str(body, "telephone", ""));
        if (user == null) {
            return resp("02", "This phone number has not logged in to the pay service");
        }
        String gameId = ServerState.str(body, "gameId", "");
        boolean newMessages = false;
        for (JsonElement element : messages) {
            JsonObject message = element.getAsJsonObject();
            newMessages |= gameId.equals(ServerState.str(message, "gameId", ""))
                    && ServerState.number(message, "time", 0) > user.lastGameLogin;
        }
        user.games.add(gameId);
        user.gameToken = Accounts.randomHex();
        user.lastGameLogin = state.now();
        JsonObject data = new JsonObject();
        data.addProperty("uId", user.uId);
        data.addProperty("token", user.gameToken);
        data.addProperty("msgcheck", newMessages ? "1" : "0");
        JsonObject reply = resp("00", null).json;
        reply.add("data", data);
        return Reply.json(reply);
    }

    /** The gifts of the game asked for, or the messages of the games the user logged in to, newest first. */
    private Reply sdkList(String api, JsonObject body) {
        PayUser user = null;
        for (PayUser each : users.values()) {
            user = each.uId.equals(ServerState.str(body, "uId", "")) ? each : user;
        }
        if (user == null) {
            return resp("02", "Please log in to the pay service");
        }
        JsonArray data = new JsonArray();
        if ("getSDKGift".equals(api)) {
            for (JsonElement gift : gifts) {
                if (ServerState.str(body, "gameId", "").equals(ServerState.str(gift.getAsJsonObject(), "gameId", null))) {
                    data.add(gift.deepCopy());
                }
            }
        } else {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement message : messages) {
                if (user.games.contains(ServerState.str(message.getAsJsonObject(), "gameId", ""))) {
                    list.add(message.getAsJsonObject());
                }
            }
            list.sort((a, b) -> Long.compare(ServerState.number(b, "time", 0), ServerState.number(a, "time", 0)));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            int size = Math.max(1, ServerState.integer(body, "size", 20));
            int from = (Math.max(1, ServerState.integer(body, "page", 1)) - 1) * size;
            for (JsonObject message : list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))) {
                JsonObject to = new JsonObject();
                to.addProperty("title", ServerState.str(message, "title", ""));
                to.addProperty("msg", ServerState.str(message, "msg", ""));
                to.addProperty("time", format.format(new Date(ServerState.number(message, "time", 0))));
                data.add(to);
            }
        }
        JsonObject reply = resp("00", null).json;
        reply.add("data", data);
        return Reply.json(reply);
    }

    private static JsonObject userData(PayUser user) {
        JsonObject data = new JsonObject();
        data.addProperty("uId", user.uId);
        data.addProperty("phone", user.phone);
        return data;
    }

    private PayUser findByToken(String token) {
        for (PayUser user : users.values()) {
            if (token != null && !token.isEmpty() && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    private static Reply ret(int ret, String tip) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", ret);
        if (tip != null) {
            reply.addProperty("tip", encode(tip));
        }
        return Reply.json(reply);
    }

    private static Reply resp(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("respCode", code);
        if (msg != null) {
            reply.addProperty("respMsg", encode(msg));
        }
        return Reply.json(reply);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reverse of ParamUtils.encrypt (AES/ECB/PKCS5, Base64), or null when it does not decrypt. */
    static String decrypt(String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The calls made to account.example so far, oldest first (the body without sign, plus "api"). */
    public List<JsonObject> gameEvents() {
        return gameEvents;
    }

    /** The pay user of a phone, or null. */
    public PayUser user(String phone) {
        return users.get(phone);
    }

    /** For tests: the next requests to the pay server are dropped without a reply. */
    public void outage(int requests) {
        outage = requests;
    }
}
