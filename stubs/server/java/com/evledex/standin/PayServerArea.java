package com.evledex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
 * test can make it). Replies carry "ret" (1 ok, -1 log in again), an optional URL-encoded "tip" and,
 * after a login, "token".</li>
 * <li>account.example/game/API, body with dealTime: enterGame, loginGame (telephone: data {uId, token,
 * msgcheck}, msgcheck "1" when the game has messages newer than the user's previous login),
 * onlineGame, logoutGame (leadTime). Replies carry respCode ("00" ok) and an optional URL-encoded
 * respMsg. Each call is kept in gameEvents().</li>
 * </ul>
 * Data-file section "payServer": {"merchant": "...", "messages": [{"gameId", "title", "msg", "time"}]}.
 */
public final class PayServerArea implements Area {

    public static final String PAY_HOST = "api.example";
    public static final String USER_HOST = "account.example";
    /** SMS business code of the pay login codes. */
    public static final String SMS_BUSINESS = "pay";
    private static final byte[] AES_KEY = "PayLibraryAesKey".getBytes(StandardCharsets.UTF_8);
    private static final long TIME_WINDOW = 5 * 60 * 1000L;

    /** A user of the pay server, known by phone. */
    public static final class PayUser {
        public String uId;
        public String phone;
        /** The pay login token (header "token"). */
        public String token;
        /** The token loginGame hands out (uIdToken). */
        public String gameToken;
        public long lastGameLogin;
    }

    private ServerState state;
    private String packageName;
    private String merchant;
    private JsonArray messages;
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
        String[] apis = {"checkToken", "smsCode", "confirm", "orderInfo", "payCB"};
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
        String[] games = {"enterGame", "loginGame", "onlineGame", "logoutGame"};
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
            try {
                state.sms.send(phone == null ? "" : phone.trim(), SMS_BUSINESS);
            } catch (ReplyException e) {
                return ret(0, ServerState.str(e.reply.json, "msg", ""));
            }
            return ret(1, "The verification code has been sent");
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
        ChargeArea.Order order = state.area(ChargeArea.class).orderByTradeNo(ServerState.str(body, "tn", ""));
        if (order == null) {
            return ret(0, "The order does not exist");
        }
        JsonObject reply = ret(1, null).json;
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
            reply.addProperty("payStatus", order.payStatus == ChargeArea.PAID ? 1 : 0);
        }
        return Reply.json(reply);
    }

    Reply gameApi(String api, JsonObject body) {
        JsonObject event = body.deepCopy();
        event.remove("sign");
        event.addProperty("api", api);
        gameEvents.add(event);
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
