package com.evledex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in server part: the user accounts, seeded from the "accounts" array of the data file, with
 * the tokens the server issues at login; a token expires after "tokenTtlSeconds" of the data
 * file's "account" section (default 7 days). Data-file entry:
 * {"mid": 10001, "username": "player1", "password": "secret1", "phone": "13800000001",
 * "email": "player1@example.com", "nickname": "Player One", "createdDate": 1700000000000,
 * "payPassword": "", "frozen": false}. Other areas may keep further fields of an entry in
 * Account.data.
 */
public final class Accounts {

    /** One account. Fields are public so areas can read and change them. */
    public static final class Account {
        public long mid;
        public String username;
        public String password;
        public String payPassword;
        public String phone;
        public String email;
        public String nickname;
        public String realName;
        public String idCard;
        public boolean frozen;
        public long createdDate;
        public long lastLoginTime;
        /** access_token of the current login, refreshToken with it; tokenTime is when it was issued. */
        public String token;
        public long tokenTime;
        public String refreshToken;
        /** The "emi" credential: the app logs in again silently with it as the password. */
        public String credential;
        /** The data-file entry (or an empty object), for fields other areas keep. */
        public JsonObject data;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final ServerState state;
    private final List<Account> accounts = new ArrayList<>();

    Accounts(ServerState state, JsonArray seed) {
        this.state = state;
        for (JsonElement element : seed) {
            JsonObject entry = element.getAsJsonObject();
            Account account = new Account();
            account.mid = ServerState.number(entry, "mid", 0);
            account.username = ServerState.str(entry, "username", null);
            account.password = ServerState.str(entry, "password", null);
            account.payPassword = ServerState.str(entry, "payPassword", null);
            account.phone = ServerState.str(entry, "phone", null);
            account.email = ServerState.str(entry, "email", null);
            account.nickname = ServerState.str(entry, "nickname", account.username);
            account.realName = ServerState.str(entry, "realName", null);
            account.idCard = ServerState.str(entry, "idCard", null);
            account.frozen = entry.has("frozen") && entry.get("frozen").getAsBoolean();
            account.createdDate = ServerState.number(entry, "createdDate", state.now());
            account.data = entry;
            accounts.add(account);
        }
    }

    public List<Account> all() {
        return accounts;
    }

    public Account byMid(long mid) {
        for (Account account : accounts) {
            if (account.mid == mid) {
                return account;
            }
        }
        return null;
    }

    public Account byUsername(String username) {
        for (Account account : accounts) {
            if (username != null && username.equalsIgnoreCase(account.username)) {
                return account;
            }
        }
        return null;
    }

    public Account byPhone(String phone) {
        for (Account account : accounts) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    public Account byEmail(String email) {
        for (Account account : accounts) {
            if (email != null && email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose current, unexpired access token this is, when mid matches too. */
    public Account byToken(String mid, String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        long ttl = ServerState.number(state.section("account"), "tokenTtlSeconds", 7 * 24 * 3600) * 1000L;
        for (Account account : accounts) {
            if (token.equals(account.token) && String.valueOf(account.mid).equals(mid)) {
                return state.now() - account.tokenTime > ttl ? null : account;
            }
        }
        return null;
    }

    /** A new account with the next free mid. */
    public Account create(String username, String phone, String password) {
        long mid = 10001;
        for (Account account : accounts) {
            mid = Math.max(mid, account.mid + 1);
        }
        Account account = new Account();
        account.mid = mid;
        account.username = username;
        account.phone = phone;
        account.password = password;
        account.nickname = username;
        account.createdDate = state.now();
        account.data = new JsonObject();
        accounts.add(account);
        return account;
    }

    /** Starts a login: new access and refresh tokens; the emi credential is kept once issued. */
    public void startSession(Account account) {
        account.token = randomHex();
        account.tokenTime = state.now();
        account.refreshToken = randomHex();
        if (account.credential == null) {
            account.credential = randomHex();
        }
    }

    /** True when secret is the account's password or its emi credential. */
    public boolean passwordMatches(Account account, String secret) {
        if (secret == null || secret.isEmpty()) {
            return false;
        }
        return secret.equals(account.password) || secret.equals(account.credential);
    }

    static String randomHex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return Wire.hex(bytes);
    }

    /**
     * The account in the shape of com.evledex.accountshare.UserTO, with the reply code at the top
     * level ("code"/"msg", like every other reply). lastLoginTime is the login before this one.
     */
    public JsonObject userJson(Account account, long previousLogin) {
        JsonObject user = Reply.envelope(Reply.CODE_OK, "ok");
        user.addProperty("mid", account.mid);
        user.addProperty("username", account.username);
        user.addProperty("nickname", account.nickname);
        user.addProperty("access_token", account.token);
        user.addProperty("refresh_token", account.refreshToken);
        user.addProperty("emi", account.credential);
        user.addProperty("avatar", "http://tools.service.example/userhead/get?mid=" + account.mid + "&size=large");
        user.addProperty("securityNum", account.phone == null ? "" : account.phone);
        user.addProperty("primaryEmail", account.email == null ? "" : account.email);
        // The app shows a password as set when its flag is not empty.
        user.addProperty("loginPassword", account.password == null || account.password.isEmpty() ? "" : "1");
        user.addProperty("payPassword", account.payPassword == null || account.payPassword.isEmpty() ? "" : "1");
        user.addProperty("created_date", account.createdDate);
        user.addProperty("lastLoginTime", previousLogin);
        user.addProperty("last_login_time", previousLogin <= 0 ? ""
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(previousLogin)));
        return user;
    }
}
