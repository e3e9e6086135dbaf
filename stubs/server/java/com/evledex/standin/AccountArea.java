package com.evledex.standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server area "accounts" on CONNECT_BASE: user-name login (api/user/login), registration
 * (api/user/regByUsername), SMS and e-mail codes (api/common/sendSms, api/common/sendEmail), phone
 * and e-mail login (api/user/loginPhone, api/user/loginEmail) and logout (api/user/logout); on
 * API_BASE the invite link (user/spreadUrl). Accounts, tokens and SMS codes live in ServerState (Accounts, SmsGateway);
 * e-mail codes and the captcha (Captcha) here. Data-file sections: "spread":
 * {"url": "https://api.example/invite?code={code}"} ({code} is the user's invite code,
 * {mid} the user id); "account": {"realNameMode": 0, "captcha": {...}} (see Captcha). Real-name mode 0 asks for no real name, 1 asks an account
 * without one once (3050, may be skipped: realStatus 1), 2 requires it (3049).
 * <p>
 * Login replies have the shape of UserTO with "code"/"msg" at the top level: 200 ok, 2001 no such
 * account, 2002 wrong password, 2003 wrong code, 2004 expired code, 2009 frozen account, 3001 bad
 * user name, 3002 user name taken, 3003 passwords differ, 3004 bad password, 3038 bad phone number,
 * 3049/3050 real name needed or not valid, 4000002 captcha needed, 400 unreadable "info".
 * Code requests answer 3039 for a phone bound to another account, 3040/3041 for a phone or e-mail
 * that is not the account's own, 2012 while the last code is too fresh.
 */
public final class AccountArea implements Area {

    /** businessCode of login codes (AccountLoginHelper.sendSmsCode). */
    public static final String LOGIN_BUSINESS = "10000";
    /** Binding a first phone (BindPhoneActivity without a bound phone). */
    public static final String BIND_BUSINESS = "10002";
    /** Changing the phone: the identity check on the old one and the new one. */
    public static final String CHANGE_BUSINESS = "10001";
    /** Recovering the pay password (identity check). */
    public static final String PAY_PASSWORD_BUSINESS = "10003";

    private static final long MAIL_TTL = 30 * 60 * 1000L;
    private static final long MAIL_RESEND = 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private ServerState state;
    private Captcha captcha;
    private int realNameMode;
    private final Map<String, String[]> mailCodes = new HashMap<>();

    @Override
    public void install(final ServerState state, Routes routes) {
        this.state = state;
        final JsonObject spread = state.section("spread");
        JsonObject config = state.section("account");
        realNameMode = ServerState.integer(config, "realNameMode", 0);
        captcha = new Captcha(state, config.has("captcha") ? config.getAsJsonObject("captcha") : new JsonObject());
        routes.connect("api/user/login", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return login(call);
            }
        });
        routes.connect("api/common/sendSms", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return sendSms(call);
            }
        });
        routes.connect("api/common/sendEmail", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return sendEmail(call);
            }
        });
        routes.connect("api/user/loginPhone", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return loginPhone(call);
            }
        });
        routes.connect("api/user/loginEmail", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return loginEmail(call);
            }
        });
        routes.connect("api/user/regByUsername", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return register(call);
            }
        });
        routes.connect("api/user/logout", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                // The app clears its session as it sends this, so mid and token come as params.
                Accounts.Account user = call.state().accounts.byToken(call.param("mid"),
                        call.param("accessToken"));
                (user == null ? call.requireUser() : user).token = null;
                return Reply.ok();
            }
        });
        routes.api("user/spreadUrl", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                Accounts.Account user = call.requireUser();
                String code = Wire.md5Hex("invite|" + user.mid).substring(0, 8);
                JsonObject to = new JsonObject();
                to.addProperty("spreadUrl", ServerState.str(spread, "url", "https://api.example/invite?code={code}")
                        .replace("{code}", code).replace("{mid}", String.valueOf(user.mid)));
                return Reply.ok(to);
            }
        });
    }

    /** The captcha rules, for other areas that demand a captcha too. */
    public Captcha captcha() {
        return captcha;
    }

    /** The last code mailed to the address for the business code, or null (for tests). */
    public String lastMailCode(String mail, String business) {
        String[] sent = mailCodes.get(mail.toLowerCase() + "|" + business);
        return sent == null ? null : sent[0];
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
        captcha.checkLogin(call, parts[0]);
        boolean ok = accounts.passwordMatches(account, parts[2]);
        if (!ok && parts[2].isEmpty() && !parts[1].isEmpty() && account.email != null) {
            ok = parts[1].equalsIgnoreCase(sha256Hex(account.email));
        }
        captcha.loginResult(parts[0], ok);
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
        Reply wrongCode = codeFailure(call.state().sms.verify(phone, LOGIN_BUSINESS, parts[1]));
        if (wrongCode != null) {
            return wrongCode;
        }
        Accounts accounts = call.state().accounts;
        Accounts.Account account = accounts.byPhone(phone);
        // Refused before the code is used up, so the same code works once the real name is given.
        Reply refused = refusal(call, account);
        if (refused != null) {
            return refused;
        }
        call.state().sms.check(phone, LOGIN_BUSINESS, parts[1]);
        if (account == null) {
            account = accounts.create("u" + phone, phone, null);
            account.nickname = "Player " + phone.substring(phone.length() - 4);
        }
        return loggedIn(call, account);
    }

    /** info = sdkEncrypt("email&code&password"): an account's address, the login code mailed to it, the password. */
    Reply loginEmail(Call call) {
        String info = Wire.sdkDecrypt(call.param("info"));
        if (info == null || info.split("&", -1).length < 3) {
            return Reply.fail(400, "The login request could not be read");
        }
        String[] parts = info.split("&", 3);
        Accounts.Account account = call.state().accounts.byEmail(parts[0].trim());
        if (account == null) {
            return Reply.fail(2001, "This account does not exist");
        }
        Reply wrongCode = codeFailure(checkCode(account.email, LOGIN_BUSINESS, parts[1], false));
        if (wrongCode != null) {
            return wrongCode;
        }
        if (!call.state().accounts.passwordMatches(account, parts[2])) {
            return Reply.fail(2002, "The e-mail address or password is wrong");
        }
        checkCode(account.email, LOGIN_BUSINESS, parts[1], true);
        return loggedIn(call, account);
    }

    /** info = sdkEncrypt("username&password&password again"); the new account is logged in. */
    Reply register(Call call) {
        String info = Wire.sdkDecrypt(call.param("info"));
        if (info == null || info.split("&", -1).length < 3) {
            return Reply.fail(400, "The registration request could not be read");
        }
        String[] parts = info.split("&", 3);
        String username = parts[0].trim();
        if (!username.matches("[A-Za-z][A-Za-z0-9_]{3,15}")) {
            return Reply.fail(3001, "A user name has 4 to 16 letters, digits or underscores and starts with a letter");
        }
        if (call.state().accounts.byUsername(username) != null) {
            return Reply.fail(3002, "This user name is taken");
        }
        if (!validPassword(parts[1])) {
            return Reply.fail(3004, "The password must have 6 to 16 characters");
        }
        if (!parts[1].equals(parts[2])) {
            return Reply.fail(3003, "The two passwords differ");
        }
        captcha.checkRegistration(call);
        Reply refused = refusal(call, null);
        if (refused != null) {
            return refused;
        }
        captcha.registered(call);
        return loggedIn(call, call.state().accounts.create(username, null, parts[1]));
    }

    Reply sendSms(Call call) {
        String phone = call.param("phone", "").trim();
        String business = call.param("businessCode", LOGIN_BUSINESS);
        if (!SmsGateway.validPhone(phone)) {
            return Reply.fail(3038, "Please enter a valid mobile phone number");
        }
        if (!LOGIN_BUSINESS.equals(business)) {
            Accounts.Account user = call.requireUser();
            Accounts.Account owner = call.state().accounts.byPhone(phone);
            if (BIND_BUSINESS.equals(business) || CHANGE_BUSINESS.equals(business)) {
                if (owner != null && (owner != user || BIND_BUSINESS.equals(business))) {
                    return Reply.fail(3039, "This phone number is already bound to an account");
                }
            } else if (PAY_PASSWORD_BUSINESS.equals(business)) {
                if (owner != user) {
                    return Reply.fail(3040, "This is not the phone number of your account");
                }
            } else {
                return Reply.fail(400, "Unknown business code " + business);
            }
        }
        captcha.checkCodeRequest(call);
        int left = call.state().sms.send(phone, business);
        captcha.codeSent(call);
        JsonObject num = new JsonObject();
        num.addProperty("num", left);
        return Reply.ok(num);
    }

    /** A code to the account's own e-mail address, for the identity check or (10000) the e-mail login. */
    Reply sendEmail(Call call) {
        String mail = call.param("mail", "").trim();
        String business = call.param("businessCode", CHANGE_BUSINESS);
        if (LOGIN_BUSINESS.equals(business)) {
            if (call.state().accounts.byEmail(mail) == null) {
                return Reply.fail(2001, "No account has this e-mail address");
            }
        } else {
            Accounts.Account user = call.requireUser();
            if (user.email == null || !user.email.equalsIgnoreCase(mail)) {
                return Reply.fail(3041, "This is not the e-mail address of your account");
            }
        }
        String key = mail.toLowerCase() + "|" + business;
        String[] last = mailCodes.get(key);
        long now = state.now();
        if (last != null && now - Long.parseLong(last[1]) < MAIL_RESEND) {
            return Reply.fail(2012, "Please wait a minute before asking for a new code");
        }
        captcha.checkCodeRequest(call);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(RANDOM.nextInt(10));
        }
        mailCodes.put(key, new String[]{code.toString(), String.valueOf(now), "0"});
        System.out.println("[stand-in mail] to " + mail + ": your verification code is " + code);
        captcha.codeSent(call);
        return Reply.ok(new JsonObject());
    }

    /**
     * Checks a code sent to contact (a phone number or an e-mail address) for the business code;
     * with use set a right code is used up.
     */
    public SmsGateway.Check checkCode(String contact, String business, String code, boolean use) {
        if (contact == null || !contact.contains("@")) {
            return use ? state.sms.check(contact, business, code) : state.sms.verify(contact, business, code);
        }
        String[] sent = mailCodes.get(contact.toLowerCase() + "|" + business);
        if (sent == null || "1".equals(sent[2]) || code == null || !sent[0].equals(code.trim())) {
            return SmsGateway.Check.WRONG;
        }
        if (state.now() - Long.parseLong(sent[1]) > MAIL_TTL) {
            return SmsGateway.Check.EXPIRED;
        }
        if (use) {
            sent[2] = "1";
        }
        return SmsGateway.Check.OK;
    }

    /** The reply for a failed code check, or null when it passed. */
    public static Reply codeFailure(SmsGateway.Check check) {
        if (check == SmsGateway.Check.EXPIRED) {
            return Reply.fail(2004, "The verification code has expired, please get a new one");
        }
        if (check != SmsGateway.Check.OK) {
            return Reply.fail(2003, "The verification code is wrong");
        }
        return null;
    }

    /** 6 to 16 characters. */
    public static boolean validPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    /** Why the account (null: one about to be made) may not log in now, or null. */
    private Reply refusal(Call call, Accounts.Account account) {
        if (account != null && account.frozen) {
            return Reply.fail(2009, "This account has been frozen");
        }
        if (realNameMode == 0 || account != null && (account.realName != null
                || account.data.has("realNameSkipped"))) {
            return null;
        }
        int code = realNameMode == 1 ? 3050 : 3049;
        String name = call.param("realName", "").trim();
        String idCard = call.param("idCard", "").trim();
        if ("1".equals(call.param("realStatus", "0"))) {
            return realNameMode == 1 ? null
                    : Reply.fail(code, "Real-name registration is required for this account");
        }
        if (name.isEmpty() && idCard.isEmpty()) {
            return Reply.fail(code, "Please register your real name first");
        }
        if (name.length() < 2 || !validIdCard(idCard)) {
            return Reply.fail(code, "The name or ID number is not valid");
        }
        return null;
    }

    private Reply loggedIn(Call call, Accounts.Account account) {
        Reply refused = refusal(call, account);
        if (refused != null) {
            return refused;
        }
        if (realNameMode != 0 && account.realName == null) {
            if ("1".equals(call.param("realStatus", "0"))) {
                account.data.addProperty("realNameSkipped", true);
            } else {
                account.realName = call.param("realName", "").trim();
                account.idCard = call.param("idCard", "").trim().toUpperCase();
            }
        }
        long previous = account.lastLoginTime;
        call.state().accounts.startSession(account);
        account.lastLoginTime = call.state().now();
        return Reply.json(call.state().accounts.userJson(account, previous));
    }

    /**
     * An 18-character resident ID number: 17 digits and a check character (digit or X) that
     * matches the weighted sum of the others (GB 11643), with a real birth date at 7..14.
     */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.setLenient(false);
        date.clear();
        date.set(year, month - 1, day);
        try {
            date.getTime();
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (year < 1900) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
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
