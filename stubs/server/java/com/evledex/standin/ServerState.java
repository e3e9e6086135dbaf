package com.evledex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server part: the in-memory state of one run, built from the data file
 * (stubs/server/resources/standin/data.json, plus whatever StandInServer.seed merged in). It holds
 * what several areas share (clock, accounts and SMS codes, the game catalogue, the devices seen);
 * each area keeps its own state in its Area object, reached with area(Class).
 */
public final class ServerState {

    private final JsonObject data;
    private long clockOffset;
    public final Accounts accounts;
    public final SmsGateway sms;
    public final Catalogue catalogue;
    private final Map<String, Long> devicesFirstSeen = new HashMap<>();
    private final Map<Class<?>, Area> areas = new HashMap<>();

    ServerState(JsonObject data) {
        this.data = data;
        this.accounts = new Accounts(this, array("accounts"));
        this.sms = new SmsGateway(this, section("sms"));
        this.catalogue = new Catalogue(this, array("games"));
    }

    /** The server clock in ms; tests may move it with advanceClock. */
    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** A top-level object of the data file, or an empty object. */
    public JsonObject section(String name) {
        JsonElement element = data.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /** A top-level array of the data file, or an empty array. */
    public JsonArray array(String name) {
        JsonElement element = data.get(name);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    /** Notes a device (by udid) the first time any signed request comes from it. */
    void seeDevice(String udid) {
        if (udid != null && !udid.isEmpty() && !devicesFirstSeen.containsKey(udid)) {
            devicesFirstSeen.put(udid, now());
        }
    }

    /** When the device first called this server, or -1 if never. */
    public long deviceFirstSeen(String udid) {
        Long time = devicesFirstSeen.get(udid);
        return time == null ? -1 : time;
    }

    void register(Area area) {
        areas.put(area.getClass(), area);
    }

    public <T extends Area> T area(Class<T> type) {
        Area area = areas.get(type);
        if (area == null) {
            throw new IllegalStateException("area not installed: " + type.getName());
        }
        return type.cast(area);
    }

    // ---- small JSON helpers for areas ----

    public static String str(JsonObject object, String name, String defaultValue) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? defaultValue : element.getAsString();
    }

    public static int integer(JsonObject object, String name, int defaultValue) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? defaultValue : element.getAsInt();
    }

    public static long number(JsonObject object, String name, long defaultValue) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? defaultValue : element.getAsLong();
    }

    /** True when the entry's "guildId" is empty or equals the caller's guildId (HEAD "guildId"). */
    public static boolean forGuild(JsonObject entry, String guildId) {
        String entryGuild = str(entry, "guildId", "");
        return entryGuild.isEmpty() || entryGuild.equals(guildId);
    }

    /** True when now lies in [startDate, endDate] of the object (a missing or 0 bound is open). */
    public boolean active(JsonObject object) {
        long start = number(object, "startDate", 0);
        long end = number(object, "endDate", 0);
        long now = now();
        return (start == 0 || start <= now) && (end == 0 || now <= end);
    }
}
