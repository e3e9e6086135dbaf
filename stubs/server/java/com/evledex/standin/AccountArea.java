package com.evledex.standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in server area "accounts": user-name login (api/user/login), SMS codes
 * (api/common/sendSms) and phone login (api/user/loginPhone) on CONNECT_BASE, and the invite link
 * (user/spreadUrl) on API_BASE. Accounts, tokens and SMS codes live in ServerState (Accounts,
 * SmsGateway). Data-file section "spread": {"url": "https://www.gamecenter.example/invite?code={code}"}
 * ({code} is the user's invite code, {mid} the user id).
 * <p>
 * Login replies have the shape of UserTO with "code"/"msg" at the top level: 200 ok, 2001 no such
 * account, 2002 wrong password, 2003 wrong SMS code, 2004 expired SMS code, 2009 frozen account,
 * 3038 bad phone number, 400 unreadable "info".
 */
public final class AccountArea implements Area {

    /** businessCode of login codes (AccountLoginHelper.sendSmsCode). */
    public static final String LOGIN_BUSINESS = "10000";

    @Override
    public void install(final ServerState state, Routes routes) {
        final JsonObject spread = state.section("spread");
        routes.connect("api/user/login", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return login(call);
            }
        });
        routes.connect("api/common/sendSms", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                int left = state.sms.send(call.param("phone", "").trim(), call.param("businessCode", LOGIN_BUSINESS));
                JsonObject num = new JsonObject();
                num.addProperty("num", left);
                return Reply.ok(num);
            }
        });
        routes.connect("api/user/loginPhone", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return loginPhone(call);
            }
        });
        routes.api("user/spreadUrl", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                Accounts.Account user = call.requireUser();
                String code = Wire.md5Hex("invite|" + user.mid).substring(0, 8);
                JsonObject to = new JsonObject();
                to.addProperty("spreadUrl", ServerState.str(spread, "url", "https://www.gamecenter.example/invite?code={code}")
                        .replace("{code}", code).replace("{mid}", String.valueOf(user.mid)));
                return Reply.ok(to);
            }
        });
    }

    /** info = sdkEncrypt("user&token&password"); token is sha256Hex(email) when logging in by e-mail. */
    Reply login(Call call) {
        String info = Wire.sdkDecrypt(call.param("info"));
        if (info == null || info.split("&", -1).length < 3) {
            return Reply.fail(400, "The login request could not be read");
        }
        String[] parts = info.split("&", 3);
        Accounts accounts = call.state().accounts;
        Accounts.Account account = accounts.byUsername(parts[0]);
        if (account == null) {
            account = accounts.byPhone(parts[0]);
        }
        if (account == null) {
            return Reply.fail(2001, "This account does not exist");
        }
        boolean ok = accounts.passwordMatches(account, parts[2]);
        if (!ok && parts[2].isEmpty() && !parts[1].isEmpty() && account.email != null) {
            ok = parts[1].equalsIgnoreCase(sha256Hex(account.email));
        }
        if (!ok) {
            return Reply.fail(2002, "The user name or password is wrong");
        }
        return loggedIn(call, account);
    }

    /** info = sdkEncrypt("phone&sms"); a phone without an account gets a new one. */
    Reply loginPhone(Call call) {
        String info = Wire.sdkDecrypt(call.param("info"));
        if (info == null || !info.contains("&")) {
            return Reply.fail(400, "The login request could not be read");
        }
        String[] parts = info.split("&", 2);
        String phone = parts[0].trim();
        if (!SmsGateway.validPhone(phone)) {
            return Reply.fail(3038, "Please enter a valid mobile phone number");
        }
        SmsGateway.Check check = call.state().sms.check(phone, LOGIN_BUSINESS, parts[1]);
        if (check == SmsGateway.Check.EXPIRED) {
            return Reply.fail(2004, "The verification code has expired, please get a new one");
        }
        if (check != SmsGateway.Check.OK) {
            return Reply.fail(2003, "The verification code is wrong");
        }
        Accounts accounts = call.state().accounts;
        Accounts.Account account = accounts.byPhone(phone);
        if (account == null) {
            account = accounts.create("u" + phone, phone, null);
            account.nickname = "Player " + phone.substring(phone.length() - 4);
        }
        return loggedIn(call, account);
    }

    private Reply loggedIn(Call call, Accounts.Account account) {
        if (account.frozen) {
            return Reply.fail(2009, "This account has been frozen");
        }
        String realName = call.param("realName", "");
        String idCard = call.param("idCard", "");
        if (!realName.isEmpty() && !idCard.isEmpty()) {
            account.realName = realName;
            account.idCard = idCard;
        }
        long previous = account.lastLoginTime;
        call.state().accounts.startSession(account);
        account.lastLoginTime = call.state().now();
        return Reply.json(call.state().accounts.userJson(account, previous));
    }

    /** Upper-case hex SHA-256, as AccountHelper.sha256Hex. */
    static String sha256Hex(String text) {
        try {
            return Wire.hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                    .toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
