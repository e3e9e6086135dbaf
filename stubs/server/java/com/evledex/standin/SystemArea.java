package com.evledex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server area "system" (API_BASE): the start configuration (system/init), the app's own
 * upgrade (system/getUpgradClient) and crash reports (system/reportCrashLog). Data-file section
 * "client":
 * <pre>
 * {"packageName": "com.evledex", "appName": "...", "iconUrl": "...",
 *  "latest": {"versionCode": 100, "versionName": "1.0.0", "upgradeInfo": "..."},
 *  "minVersionCode": 90,          // older clients get status 2 (must update)
 *  "forceBelowVersionCode": 90,   // older clients get isForceUpgrade
 *  "releaseMd5": {"100": "..."},  // APK MD5 of published builds; another pksign fails (authPksign 0)
 *  "bizType": 1, "signConfigStatus": 1, "usernameRegStatus": 1, "emailRegStatus": 0,
 *  "faqUrl": "...", "checkUdidList": []}
 * </pre>
 * The upgrade APK is served by FileArea at Catalogue.downloadUrl("client", packageName, versionCode).
 */
public final class SystemArea implements Area {

    private JsonObject client;
    private final List<JsonObject> crashLogs = new ArrayList<>();

    @Override
    public void install(ServerState state, Routes routes) {
        client = state.section("client");
        routes.api("system/init", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return init(call);
            }
        });
        routes.api("system/getUpgradClient", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(versionInfo(call));
            }
        });
        routes.api("system/reportCrashLog", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return reportCrashLog(call);
            }
        });
    }

    /** InitInfoTO: status 1 = supported, 2 = too old (update offered); authPksign 1 = package check passed. */
    Reply init(Call call) {
        int versionCode = call.versionCode();
        int status = versionCode >= ServerState.integer(client, "minVersionCode", 0) ? 1 : 2;
        String pksign = call.param("pksign", "");
        JsonObject releases = client.has("releaseMd5") ? client.getAsJsonObject("releaseMd5") : new JsonObject();
        String released = ServerState.str(releases, String.valueOf(versionCode), null);
        int authPksign = released == null || released.equalsIgnoreCase(pksign) ? 1 : 0;

        JsonObject info = new JsonObject();
        info.addProperty("status", status);
        info.addProperty("authPksign", authPksign);
        if (status == 2) {
            info.add("upgradVersion", versionInfo(call));
        }
        info.addProperty("bizType", ServerState.integer(client, "bizType", 1));
        info.addProperty("signConfigStatus", ServerState.integer(client, "signConfigStatus", 1));
        info.addProperty("emailRegStatus", ServerState.integer(client, "emailRegStatus", 0));
        info.addProperty("usernameRegStatus", ServerState.integer(client, "usernameRegStatus", 1));
        info.addProperty("faqUrl", ServerState.str(client, "faqUrl", ""));
        JsonElement udids = client.get("checkUdidList");
        info.add("checkUdidList", udids != null && udids.isJsonArray() ? udids.deepCopy() : new JsonArray());

        JsonObject reply = Reply.envelope(Reply.CODE_OK, "ok");
        if (authPksign != 1) {
            reply.addProperty("msg", "This copy of the app did not pass the package check."
                    + " Please install the official version.");
        } else if (status == 2) {
            reply.addProperty("msg", "This version is no longer supported. Please update to version "
                    + ServerState.str(latest(), "versionName", "") + ".");
        }
        reply.add("data", info);
        return Reply.json(reply);
    }

    private JsonObject latest() {
        return client.has("latest") ? client.getAsJsonObject("latest") : new JsonObject();
    }

    /** VersionInfoTO of the latest client; isForceUpgrade depends on the caller's versionCode. */
    JsonObject versionInfo(Call call) {
        JsonObject latest = latest();
        String packageName = ServerState.str(client, "packageName", "com.evledex");
        String appName = ServerState.str(client, "appName", packageName);
        int versionCode = ServerState.integer(latest, "versionCode", 1);
        String versionName = ServerState.str(latest, "versionName", String.valueOf(versionCode));
        JsonObject info = new JsonObject();
        info.addProperty("appName", appName);
        info.addProperty("packageName", packageName);
        info.addProperty("versionCode", versionCode);
        info.addProperty("versionName", versionName);
        info.addProperty("upgradeInfo", ServerState.str(latest, "upgradeInfo", ""));
        info.addProperty("url", Catalogue.downloadUrl("client", packageName, versionCode));
        info.addProperty("fileSize", ApkMaker.apk(packageName, versionCode, versionName, appName).length);
        info.addProperty("iconUrl", ServerState.str(client, "iconUrl", ""));
        info.addProperty("isForceUpgrade", call.versionCode() < ServerState.integer(client, "forceBelowVersionCode", 0));
        return info;
    }

    /** The client's package, name and latest version, for serving the upgrade APK; null if no match. */
    String[] clientPackage(String packageName, int versionCode) {
        JsonObject latest = latest();
        if (!packageName.equals(ServerState.str(client, "packageName", "com.evledex"))
                || versionCode != ServerState.integer(latest, "versionCode", 1)) {
            return null;
        }
        return new String[]{ServerState.str(client, "appName", packageName),
                ServerState.str(latest, "versionName", String.valueOf(versionCode))};
    }

    Reply reportCrashLog(Call call) {
        String info = call.param("info", "");
        if (info.trim().isEmpty()) {
            return Reply.fail(400, "The crash report is empty");
        }
        JsonObject log = new JsonObject();
        log.addProperty("osName", call.param("osName", ""));
        log.addProperty("version", call.param("version", ""));
        log.addProperty("device", call.param("device", ""));
        log.addProperty("info", info);
        log.addProperty("udid", call.udid());
        log.addProperty("time", call.state().now());
        crashLogs.add(log);
        System.out.println("[stand-in] crash report from " + log.get("device").getAsString()
                + " (" + info.length() + " characters)");
        return Reply.ok();
    }

    /** The crash reports received so far, oldest first. */
    public List<JsonObject> crashLogs() {
        return crashLogs;
    }
}
