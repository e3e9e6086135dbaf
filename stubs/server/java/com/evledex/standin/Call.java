package com.evledex.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: one decoded request, in the app's wire protocol
 * (com.evledex.data.api.request.EncryptedJsonRequest and ApiParams.buildRequestParams):
 * <ul>
 * <li>The URL is http://127.0.0.1:port/PATH, the port standing for the app's host
 * (com.evledex.net.ServerConfig).</li>
 * <li>Header "HEAD": the body cipher (Wire) of a JSON object holding the common parameters ss, pf,
 * version, versionCode, guildId, pushcid, appid, sov, di, udid, emu, language, local, sinfo, mid,
 * accessToken, xposed, stamp, sign, par_sig and User-Agent. Header "user_statistics" (optional) is
 * encrypted on its own; header VERSION_CODE is plain.</li>
 * <li>GET: the query is one parameter "data", the body cipher of the decoded query "a=1&b=2".
 * POST: the form body is one field "data", the body cipher of the URL-encoded form "a=1&b=x+y&".</li>
 * <li>par_sig = Wire.sign(10, [URL path, ss, pf, version, versionCode, guildId, pushcid, appid, sov,
 * di, udid, emu, sinfo, mid, accessToken] + the values of the path's required parameters), each
 * value cut to 100 characters. Like the app, the server takes the required parameter names of an
 * "enc/" path from the RequiredParams annotations of com.evledex.data.api.ApiConfig.</li>
 * </ul>
 * Requests without HEAD (multipart uploads, images, files, the pay library) are read as plain
 * query and form parameters, and head(name) then reads the plain request headers.
 */
public final class Call {

    private static final String[] SIGNED_HEAD = {"ss", "pf", "version", "versionCode", "guildId", "pushcid",
            "appid", "sov", "di", "udid", "emu", "sinfo", "mid", "accessToken"};

    final String method;
    final String host;
    final String path;
    final String rawPath;
    final Headers headers;
    final byte[] body;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, String> head = new HashMap<>();
    final boolean encrypted;
    final boolean headReadable;
    ServerState state;

    private Call(String host, HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        method = exchange.getRequestMethod();
        rawPath = uri.getPath() == null ? "/" : uri.getPath();
        this.host = host;
        path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
        headers = exchange.getRequestHeaders();
        body = readAll(exchange.getRequestBody());

        String headCipher = headers.getFirst("HEAD");
        encrypted = headCipher != null;
        boolean readable = false;
        if (encrypted) {
            String plain = Wire.decryptBody(headCipher);
            if (plain != null) {
                try {
                    JsonElement element = JsonParser.parseString(plain);
                    if (element.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                            JsonElement value = entry.getValue();
                            head.put(entry.getKey(), value.isJsonNull() ? null
                                    : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                        }
                        readable = true;
                    }
                } catch (RuntimeException e) {
                    readable = false;
                }
            }
        }
        headReadable = readable;

        Map<String, String> query = Wire.parseForm(uri.getRawQuery(), true);
        String contentType = headers.getFirst("Content-Type");
        Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                ? Wire.parseForm(new String(body, StandardCharsets.UTF_8), true)
                : Collections.<String, String>emptyMap();
        if (encrypted) {
            // GET carries the decoded query, POST the URL-encoded form (see the class comment).
            String queryData = query.remove("data");
            if (queryData != null) {
                params.putAll(Wire.parseForm(Wire.decryptBody(queryData), false));
            }
            Map<String, String> plainForm = new LinkedHashMap<>(form);
            String formData = plainForm.remove("data");
            if (formData != null) {
                params.putAll(Wire.parseForm(Wire.decryptBody(formData), true));
            }
            params.putAll(query);
            params.putAll(plainForm);
        } else {
            params.putAll(query);
            params.putAll(form);
        }
    }

    static Call read(String host, HttpExchange exchange) throws IOException {
        return new Call(host, exchange);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** True when HEAD decrypted and its par_sig matches what the app signs for this request. */
    boolean signatureValid() {
        if (!headReadable || head.get("par_sig") == null) {
            return false;
        }
        List<String> values = new ArrayList<>();
        values.add(rawPath);
        for (String name : SIGNED_HEAD) {
            String value = head.get(name);
            values.add(value == null ? "" : value);
        }
        if (path.startsWith("enc/")) {
            for (String name : RequiredParams.of(path.substring(4))) {
                String value = params.get(name);
                values.add(value == null ? "" : value);
            }
        }
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).length() > 100) {
                values.set(i, values.get(i).substring(0, 100));
            }
        }
        return Wire.sign(Wire.SIGN_VERSION, values).equals(head.get("par_sig"));
    }

    /** The original host of the app's URL, e.g. "api.gamecenter.example". */
    public String host() {
        return host;
    }

    /** The path after the host, e.g. "enc/system/init". */
    public String path() {
        return path;
    }

    public ServerState state() {
        return state;
    }

    /** The decrypted request parameters. */
    public Map<String, String> params() {
        return params;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String defaultValue) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public int intParam(String name, int defaultValue) {
        try {
            return Integer.parseInt(param(name, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A common parameter from HEAD, or for plain requests a request header. */
    public String head(String name) {
        if (encrypted) {
            return head.get(name);
        }
        return headers.getFirst(name);
    }

    /** A raw request header. */
    public String header(String name) {
        return headers.getFirst(name);
    }

    public byte[] body() {
        return body;
    }

    public String udid() {
        String udid = head("udid");
        return udid == null ? "" : udid;
    }

    /** The app's versionCode (HEAD "versionCode", else the plain VERSION_CODE header), or 0. */
    public int versionCode() {
        String value = head("versionCode");
        if (value == null) {
            value = headers.getFirst("VERSION_CODE");
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The logged-in account: HEAD mid + accessToken must match a token the server issued. */
    public Accounts.Account user() {
        return state.accounts.byToken(head("mid"), head("accessToken"));
    }

    /** Like user(), but answers 403 (ResponseTO.CODE_ERROR_TOKEN) when nobody is logged in. */
    public Accounts.Account requireUser() {
        Accounts.Account account = user();
        if (account == null) {
            throw new ReplyException(Reply.fail(403, "Your login has expired, please log in again"));
        }
        return account;
    }

    @Override
    public String toString() {
        return method + " " + host + "/" + path + " " + params;
    }
}
