package com.evledex.standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server part: the SMS gateway. It issues a verification code per phone and business
 * code (10000 login, 10001/10002 phone binding, 10003 pay password), "sends" it by printing it to
 * the server log, and checks it once. Data-file section "sms":
 * {"ttlSeconds": 300, "resendSeconds": 60, "dailyLimit": 10, "codeLength": 6}.
 */
public final class SmsGateway {

    /** Outcome of check(). */
    public enum Check { OK, WRONG, EXPIRED }

    private static final class Sent {
        final String code;
        final long time;
        boolean used;

        Sent(String code, long time) {
            this.code = code;
            this.time = time;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final ServerState state;
    private final int ttlSeconds;
    private final int resendSeconds;
    private final int dailyLimit;
    private final int codeLength;
    private final Map<String, Sent> lastSent = new HashMap<>();
    private final Map<String, Integer> sentPerDay = new HashMap<>();
    private final List<String> messages = new ArrayList<>();

    SmsGateway(ServerState state, JsonObject config) {
        this.state = state;
        ttlSeconds = ServerState.integer(config, "ttlSeconds", 300);
        resendSeconds = ServerState.integer(config, "resendSeconds", 60);
        dailyLimit = ServerState.integer(config, "dailyLimit", 10);
        codeLength = ServerState.integer(config, "codeLength", 6);
    }

    /** True for an 11-digit mainland mobile number. */
    public static boolean validPhone(String phone) {
        return phone != null && phone.matches("1[3-9][0-9]{9}");
    }

    /**
     * Issues and sends a new code; returns how many more codes the phone may get today. Answers
     * (through ReplyException) 3038 for a bad number, 2012 while the last code is too fresh and
     * 2011 past the daily limit.
     */
    public int send(String phone, String business) {
        if (!validPhone(phone)) {
            throw new ReplyException(Reply.fail(3038, "Please enter a valid mobile phone number"));
        }
        long now = state.now();
        String key = phone + "|" + business;
        Sent last = lastSent.get(key);
        if (last != null && now - last.time < resendSeconds * 1000L) {
            long wait = (last.time + resendSeconds * 1000L - now + 999) / 1000;
            throw new ReplyException(Reply.fail(2012, "Please wait " + wait + " seconds before asking for a new code"));
        }
        String dayKey = phone + "|" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now));
        int count = sentPerDay.containsKey(dayKey) ? sentPerDay.get(dayKey) : 0;
        if (count >= dailyLimit) {
            throw new ReplyException(Reply.fail(2011, "This number has had " + dailyLimit
                    + " codes today, please try again tomorrow"));
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < codeLength; i++) {
            code.append(RANDOM.nextInt(10));
        }
        lastSent.put(key, new Sent(code.toString(), now));
        sentPerDay.put(dayKey, count + 1);
        String message = "to " + phone + ": your verification code is " + code + " (valid for "
                + (ttlSeconds / 60) + " minutes)";
        messages.add(message);
        System.out.println("[stand-in SMS gateway] " + message);
        return dailyLimit - count - 1;
    }

    /** Checks a code; a right code works once and only within its validity. */
    public Check check(String phone, String business, String code) {
        Check check = verify(phone, business, code);
        if (check == Check.OK) {
            lastSent.get(phone + "|" + business).used = true;
        }
        return check;
    }

    /** Like check, but leaves a right code unused (for a request that may still be refused). */
    public Check verify(String phone, String business, String code) {
        Sent sent = lastSent.get(phone + "|" + business);
        if (sent == null || sent.used || code == null || !sent.code.equals(code.trim())) {
            return Check.WRONG;
        }
        if (state.now() - sent.time > ttlSeconds * 1000L) {
            return Check.EXPIRED;
        }
        return Check.OK;
    }

    /** The last code issued to the phone for the business code, or null (for tests). */
    public String lastCode(String phone, String business) {
        Sent sent = lastSent.get(phone + "|" + business);
        return sent == null ? null : sent.code;
    }

    /** Every message "sent" so far, oldest first. */
    public List<String> messages() {
        return messages;
    }
}
