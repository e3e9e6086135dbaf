package com.evledex.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server part: one reply. JSON replies are rewritten (every http(s) URL in them points at
 * the stand-in) and encrypted with the body cipher when the request came encrypted, which is what
 * EncryptedJsonRequest expects; other replies are sent as they are.
 */
public final class Reply {

    public static final int CODE_OK = 200;

    final int status;
    final JsonObject json;
    final String contentType;
    final byte[] bytes;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, JsonObject json, String contentType, byte[] bytes) {
        this.status = status;
        this.json = json;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    /** {"code":200,"msg":"ok","data":data}, the shape of DataTO and PagedDataTO. */
    public static Reply ok(JsonElement data) {
        JsonObject object = envelope(CODE_OK, "ok");
        if (data != null) {
            object.add("data", data);
        }
        return new Reply(200, object, null, null);
    }

    /** {"code":200,"msg":"ok"}, the shape of ResponseTO/BaseResponse. */
    public static Reply ok() {
        return ok(null);
    }

    /** {"code":code,"msg":msg}. */
    public static Reply fail(int code, String msg) {
        return new Reply(200, envelope(code, msg), null, null);
    }

    /** {"code":code,"msg":msg,"data":data}, e.g. a captcha challenge with its code. */
    public static Reply fail(int code, String msg, JsonElement data) {
        JsonObject object = envelope(code, msg);
        if (data != null) {
            object.add("data", data);
        }
        return new Reply(200, object, null, null);
    }

    /** A JSON reply of any shape (e.g. UserTO, whose fields sit at the top level). */
    public static Reply json(JsonObject object) {
        return new Reply(200, object, null, null);
    }

    public static Reply bytes(String contentType, byte[] bytes) {
        return new Reply(200, null, contentType, bytes);
    }

    /** Bytes with another HTTP status, e.g. 206 for a range. */
    public static Reply bytes(int status, String contentType, byte[] bytes) {
        return new Reply(status, null, contentType, bytes);
    }

    /** Adds a response header; returns this reply. */
    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public static Reply status(int status, String text) {
        return new Reply(status, null, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject envelope(int code, String msg) {
        JsonObject object = new JsonObject();
        object.addProperty("code", code);
        object.addProperty("msg", msg);
        return object;
    }

    /** The JSON code of this reply, or the HTTP status for non-JSON replies. */
    public int code() {
        if (json != null && json.has("code") && json.get("code").isJsonPrimitive()) {
            return json.get("code").getAsInt();
        }
        return status;
    }
}
