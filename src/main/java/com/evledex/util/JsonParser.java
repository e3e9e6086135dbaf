package com.evledex.util;

import com.google.gson.Gson;

import java.util.Map;

/**
 * One shared Gson for the app's plain JSON: push payloads, download replies and request headers.
 */
public final class JsonParser {

    private static JsonParser instance;

    private final Gson gson = new Gson();

    private JsonParser() {
    }

    public static synchronized JsonParser getInstance() {
        if (instance == null) {
            instance = new JsonParser();
        }
        return instance;
    }

    /**
     * Null for a null or empty text; malformed JSON throws Gson's JsonSyntaxException.
     */
    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * A JSON object of the map's entries, e.g. {"a":"1"}.
     */
    public String toJson(Map<?, ?> map) {
        return gson.toJson(map);
    }
}
