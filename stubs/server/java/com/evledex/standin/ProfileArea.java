/*
 * Serves a logged-in user's profile requests: install binds each route to a private handler, and
 * most handlers take the caller from requireUser and answer Reply.ok or the first non-null failure
 * from a chain of checks. The feedback handler and the avatar upload find the user themselves.
 * validate is the first of two calls: it stores one Identity per member id, replacing any earlier
 * one. changePhone or recoverPayPassword later accept that Identity through identityFailure and
 * remove it only when they succeed. Uploaded avatars and feedback are kept only in this object's
 * map and list, and userhead/get falls back to FileArea.image for a member with no upload.
 */
package com.evledex.standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server area "profile": the logged-in user's own data on CONNECT_BASE: info
 * (api/user/info), nickname (api/user/update, attribute 2), passwords (api/user/updatePassword,
 * attribute 5 login / 4 pay, the current one checked when set), the identity check
 * (api/user/validate), phone binding (api/user/bandPhone, api/user/upBandPhone) and the pay
 * password recovery (api/user/foundPwd); the avatar upload (multipart,
 * tools.service.portal.example/userhead/upload) and the avatars (tools.service.example/userhead/get);
 * feedback (system/addFeedback on API_BASE), kept in feedbacks().
 * <p>
 * A passed identity check (a code sent to the account's phone or e-mail, business 10001 to change
 * the phone, 10003 to recover the pay password) is remembered for 30 minutes; the change or the
 * recovery must name the same contact and code. Codes: 2003/2004 wrong or expired code, 3004 bad
 * new password, 3005 bad nickname, 3032 wrong current password, 3038 bad phone, 3039 phone bound to
 * another account, 3040 not the account's contact, 3042 identity not verified, 3043 a phone is
 * bound already, 3006/3007 bad feedback content/contact.
 */
public final class ProfileArea implements Area {

    private static final long IDENTITY_TTL = 30 * 60 * 1000L;

    /** A passed identity check. */
    private static final class Identity {
        final String contact;
        final String code;
        final String business;
        final long time;

        Identity(String contact, String code, String business, long time) {
            this.contact = contact;
            this.code = code;
            this.business = business;
            this.time = time;
        }
    }

    private ServerState state;
    private final Map<Long, Identity> identities = new HashMap<>();
    private final Map<Long, byte[]> avatars = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();

    @Override
    public void install(final ServerState state, Routes routes) {
        this.state = state;
        routes.connect("api/user/info", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(info(call.requireUser()));
            }
        });
        routes.connect("api/user/update", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return update(call);
            }
        });
        routes.connect("api/user/updatePassword", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return updatePassword(call);
            }
        });
        routes.connect("api/user/validate", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return validate(call);
            }
        });
        routes.connect("api/user/bandPhone", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return bindPhone(call);
            }
        });
        routes.connect("api/user/upBandPhone", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return changePhone(call);
            }
        });
        routes.connect("api/user/foundPwd", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return recoverPayPassword(call);
            }
        });
        routes.add("tools.service.portal.example", "userhead/upload", false, new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return uploadAvatar(call);
            }
        });
        routes.add("tools.service.example", "userhead/get", false, new Endpoint() {
            @Override
            public Reply handle(Call call) {
                byte[] avatar = avatars.get(parseMid(call.param("mid")));
                return avatar != null ? Reply.bytes("image/jpeg", avatar) : FileArea.image(call);
            }
        });
        routes.api("system/addFeedback", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return addFeedback(call);
            }
        });
    }

    /** Feedback received so far, oldest first. */
    public List<JsonObject> feedbacks() {
        return feedbacks;
    }

    /** The uploaded avatar of the member, or null. */
    public byte[] avatar(long mid) {
        return avatars.get(mid);
    }

    /** PersonalInfoTO; a password flag is empty while that password is not set. */
    private JsonObject info(Accounts.Account user) {
        JsonObject user2 = state.accounts.userJson(user, user.lastLoginTime);
        JsonObject info = new JsonObject();
        for (String key : new String[]{"username", "nickname", "avatar", "loginPassword", "payPassword",
                "securityNum", "primaryEmail"}) {
            info.add(key, user2.get(key));
        }
        return info;
    }

    private Reply update(Call call) {
        Accounts.Account user = call.requireUser();
        if (!"2".equals(call.param("attribute"))) {
            return Reply.fail(400, "Only the nickname can be changed here");
        }
        String nickname = call.param("value", "").trim();
        if (nickname.isEmpty() || nickname.length() > 16) {
            return Reply.fail(3005, "A nickname has 1 to 16 characters");
        }
        user.nickname = nickname;
        return Reply.ok();
    }

    private Reply updatePassword(Call call) {
        Accounts.Account user = call.requireUser();
        String attribute = call.param("attribute", "");
        if (!"5".equals(attribute) && !"4".equals(attribute)) {
            return Reply.fail(400, "Unknown password type " + attribute);
        }
        boolean login = "5".equals(attribute);
        String current = login ? user.password : user.payPassword;
        if (current != null && !current.isEmpty() && !current.equals(call.param("oldPwd", ""))) {
            return Reply.fail(3032, "The current password is wrong");
        }
        String newPassword = call.param("newPwd", "");
        if (!AccountArea.validPassword(newPassword)) {
            return Reply.fail(3004, "The new password must have 6 to 16 characters");
        }
        if (login) {
            user.password = newPassword;
        } else {
            user.payPassword = newPassword;
        }
        return Reply.ok();
    }

    /** Checks a code sent to the account's own phone or e-mail and remembers the pass. */
    private Reply validate(Call call) {
        Accounts.Account user = call.requireUser();
        String contact = call.param("contact", "").trim();
        String code = call.param("validate", "").trim();
        if (!contact.equals(user.phone) && (user.email == null || !contact.equalsIgnoreCase(user.email))) {
            return Reply.fail(3040, "This is not a contact of your account");
        }
        AccountArea accounts = state.area(AccountArea.class);
        SmsGateway.Check result = SmsGateway.Check.WRONG;
        for (String business : new String[]{AccountArea.CHANGE_BUSINESS, AccountArea.PAY_PASSWORD_BUSINESS}) {
            SmsGateway.Check check = accounts.checkCode(contact, business, code, true);
            if (check == SmsGateway.Check.OK) {
                identities.put(user.mid, new Identity(contact, code, business, state.now()));
                return Reply.ok();
            }
            if (check == SmsGateway.Check.EXPIRED) {
                result = check;
            }
        }
        return AccountArea.codeFailure(result);
    }

    /** Null when the request names the identity check the user passed for the business. */
    private Reply identityFailure(Call call, Accounts.Account user, String business) {
        Identity identity = identities.get(user.mid);
        if (identity == null || !identity.business.equals(business)
                || !identity.contact.equalsIgnoreCase(call.param("oldContact", "").trim())
                || !identity.code.equals(call.param("oldValidate", "").trim())
                || state.now() - identity.time > IDENTITY_TTL) {
            return Reply.fail(3042, "Please verify your identity again");
        }
        return null;
    }

    /** The reply when phone can't be the user's new phone, or null. */
    private Reply phoneFailure(Accounts.Account user, String phone) {
        if (!SmsGateway.validPhone(phone)) {
            return Reply.fail(3038, "Please enter a valid mobile phone number");
        }
        Accounts.Account owner = state.accounts.byPhone(phone);
        if (owner != null && owner != user) {
            return Reply.fail(3039, "This phone number is already bound to an account");
        }
        return null;
    }

    private Reply bindPhone(Call call) {
        Accounts.Account user = call.requireUser();
        if (user.phone != null && !user.phone.isEmpty()) {
            return Reply.fail(3043, "A phone number is bound already; change it instead");
        }
        String phone = call.param("phone", "").trim();
        Reply failure = phoneFailure(user, phone);
        if (failure == null) {
            failure = AccountArea.codeFailure(state.sms.check(phone, AccountArea.BIND_BUSINESS,
                    call.param("validate", "")));
        }
        if (failure != null) {
            return failure;
        }
        user.phone = phone;
        return Reply.ok();
    }

    private Reply changePhone(Call call) {
        Accounts.Account user = call.requireUser();
        Reply failure = identityFailure(call, user, AccountArea.CHANGE_BUSINESS);
        String phone = call.param("phone", "").trim();
        if (failure == null) {
            failure = phoneFailure(user, phone);
        }
        if (failure == null) {
            failure = AccountArea.codeFailure(state.sms.check(phone, AccountArea.CHANGE_BUSINESS,
                    call.param("validate", "")));
        }
        if (failure != null) {
            return failure;
        }
        identities.remove(user.mid);
        user.phone = phone;
        return Reply.ok();
    }

    private Reply recoverPayPassword(Call call) {
        Accounts.Account user = call.requireUser();
        Reply failure = identityFailure(call, user, AccountArea.PAY_PASSWORD_BUSINESS);
        if (failure != null) {
            return failure;
        }
        String password = call.param("pwd", "");
        if (!AccountArea.validPassword(password)) {
            return Reply.fail(3004, "The new password must have 6 to 16 characters");
        }
        identities.remove(user.mid);
        user.payPassword = password;
        return Reply.ok();
    }

    /** Multipart fields mid, access_token and file (a JPEG or PNG). */
    private Reply uploadAvatar(Call call) {
        Map<String, byte[]> parts = multipart(call);
        Accounts.Account user = state.accounts.byToken(text(parts.get("mid")), text(parts.get("access_token")));
        if (user == null) {
            return Reply.fail(403, "Your login has expired, please log in again");
        }
        byte[] file = parts.get("file");
        boolean jpeg = file != null && file.length > 3 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8;
        boolean png = file != null && file.length > 8 && (file[0] & 0xff) == 0x89 && file[1] == 'P'
                && file[2] == 'N' && file[3] == 'G';
        if (!jpeg && !png) {
            return Reply.fail(400, "The file is not a JPEG or PNG picture");
        }
        avatars.put(user.mid, file);
        return Reply.ok();
    }

    private Reply addFeedback(Call call) {
        String content = call.param("content", "").trim();
        if (content.isEmpty() || content.length() > 1000) {
            return Reply.fail(3006, "Please describe the problem in 1 to 1000 characters");
        }
        JsonObject feedback = new JsonObject();
        boolean contact = false;
        for (String name : new String[]{"qq", "weixin", "email", "phone"}) {
            String value = call.param(name, "").trim();
            if (value.length() > 30) {
                return Reply.fail(3007, "A contact has at most 30 characters");
            }
            contact |= !value.isEmpty();
            feedback.addProperty(name, value);
        }
        if (!contact) {
            return Reply.fail(3007, "Please tell us how to contact you");
        }
        Accounts.Account user = call.user();
        feedback.addProperty("mid", user == null ? 0 : user.mid);
        feedback.addProperty("type", call.intParam("feedBackType", 0));
        feedback.addProperty("content", content);
        feedback.addProperty("time", state.now());
        feedbacks.add(feedback);
        return Reply.ok();
    }

    private static long parseMid(String mid) {
        try {
            return Long.parseLong(mid == null ? "" : mid.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(Call call) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = call.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] body = call.body();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0 || headerStart > body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                // The content ends with the CRLF before the next delimiter.
                parts.put(name, Arrays.copyOfRange(body, headerEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
