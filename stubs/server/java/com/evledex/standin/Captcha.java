package com.evledex.standin;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server part: the Geetest captcha as the app's server uses it. When a request needs a
 * captcha the server answers code 4000002 with the API1 data {"success": 1, "challenge", "gt"} that
 * the app hands to the captcha dialog; the app then repeats the request with geetest_challenge,
 * geetest_validate and geetest_seccode. A result passes when the challenge is one this server
 * issued and not used yet, geetest_validate = md5hex(gt + "geetest" + challenge) and
 * geetest_seccode = geetest_validate + "|jordan" (what the captcha page returns once solved).
 * <p>
 * Data-file section "account" / "captcha": {"gt": "...", "freeCodes": 3, "freeRegistrations": 1,
 * "failedLogins": 3}: a device may ask for freeCodes SMS/e-mail codes and make freeRegistrations
 * registrations a day without a captcha, and an account name needs one after failedLogins wrong
 * passwords in a row.
 */
public final class Captcha {

    /** The reply code that asks the app for a captcha (GtInfoTO.GT_CODE). */
    public static final int CODE = 4000002;

    private final ServerState state;
    private final String gt;
    private final int freeCodes;
    private final int freeRegistrations;
    private final int failedLogins;
    private final Set<String> open = new HashSet<>();
    private String lastChallenge;
    private final Map<String, Integer> used = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();

    Captcha(ServerState state, JsonObject config) {
        this.state = state;
        gt = ServerState.str(config, "gt", "c9c4facd1a6feeb80802222cbb74ca8e");
        freeCodes = ServerState.integer(config, "freeCodes", 3);
        freeRegistrations = ServerState.integer(config, "freeRegistrations", 1);
        failedLogins = ServerState.integer(config, "failedLogins", 3);
    }

    /** The reply that demands a captcha, with a new challenge. */
    public Reply demand() {
        String challenge = Accounts.randomHex();
        open.add(challenge);
        lastChallenge = challenge;
        JsonObject data = new JsonObject();
        data.addProperty("success", 1);
        data.addProperty("challenge", challenge);
        data.addProperty("gt", gt);
        return Reply.fail(CODE, "Please complete the captcha first", data);
    }

    /** The challenge of the last demand, or null (for tests). */
    public String lastChallenge() {
        return lastChallenge;
    }

    /** True when the request carries a passing result for an open challenge; uses the challenge. */
    public boolean passed(Call call) {
        String challenge = call.param("geetest_challenge", "");
        if (!open.remove(challenge)) {
            return false;
        }
        String validate = Wire.md5Hex(gt + "geetest" + challenge);
        return validate.equals(call.param("geetest_validate", ""))
                && (validate + "|jordan").equals(call.param("geetest_seccode", ""));
    }

    /**
     * Throws the captcha demand when the calling device had its free SMS/e-mail codes for today
     * and the request carries no passing result.
     */
    public void checkCodeRequest(Call call) {
        require(call, "code", freeCodes);
    }

    /** Counts a code sent to the calling device. */
    public void codeSent(Call call) {
        count(call, "code");
    }

    /** The same for registrations. */
    public void checkRegistration(Call call) {
        require(call, "register", freeRegistrations);
    }

    public void registered(Call call) {
        count(call, "register");
    }

    private void require(Call call, String kind, int free) {
        Integer count = used.get(key(call, kind));
        if ((count == null ? 0 : count) >= free && !passed(call)) {
            throw new ReplyException(demand());
        }
    }

    private void count(Call call, String kind) {
        String key = key(call, kind);
        used.put(key, used.containsKey(key) ? used.get(key) + 1 : 1);
    }

    private String key(Call call, String kind) {
        return kind + "|" + call.udid() + "|"
                + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(state.now()));
    }

    /** Throws the captcha demand when the name had too many wrong passwords and none was passed. */
    public void checkLogin(Call call, String name) {
        Integer count = failures.get(name.toLowerCase(Locale.US));
        if (count != null && count >= failedLogins && !passed(call)) {
            throw new ReplyException(demand());
        }
    }

    /** Notes the outcome of a password check for the name. */
    public void loginResult(String name, boolean ok) {
        String key = name.toLowerCase(Locale.US);
        if (ok) {
            failures.remove(key);
        } else {
            failures.put(key, failures.containsKey(key) ? failures.get(key) + 1 : 1);
        }
    }
}
