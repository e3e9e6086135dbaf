package com.evledex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server part: the game catalogue, seeded from the "games" array of the data file. An
 * entry holds the fields of the app's ResourceTO as they are sent (id, name, resourceType,
 * iconUrl, categoryId, categoryName, outline, downloadCount, stars, publishDate, tagName, hasGift,
 * ...) plus "packages" [{"id", "packageName", "versionName", "versionCode"}] and an optional
 * "discount" {"status", "guildFirstRaito", "guildNormalRaito", "guildLimitRaito", "channelRatio",
 * ...}. resource(id) turns an entry into a ResourceTO: packageTOs get their download URL and the
 * size of the APK the server serves there, discountInfo gets the server time.
 */
public final class Catalogue {

    /** Host of the download URLs the server hands out (served by FileArea). */
    public static final String DOWNLOAD_HOST = "dl.gamecenter.example";

    private final ServerState state;
    private final Map<Long, JsonObject> games = new LinkedHashMap<>();

    Catalogue(ServerState state, JsonArray seed) {
        this.state = state;
        for (JsonElement element : seed) {
            JsonObject game = element.getAsJsonObject();
            games.put(game.get("id").getAsLong(), game);
        }
    }

    /** The data-file entry of a game, or null. */
    public JsonObject game(long id) {
        return games.get(id);
    }

    public Map<Long, JsonObject> games() {
        return games;
    }

    /** The game as the app's ResourceTO, or null if there is no such game. */
    public JsonObject resource(long id) {
        JsonObject game = games.get(id);
        if (game == null) {
            return null;
        }
        JsonObject resource = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : game.entrySet()) {
            if (!"packages".equals(entry.getKey()) && !"discount".equals(entry.getKey())) {
                resource.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        if (!resource.has("appId")) {
            resource.addProperty("appId", id);
        }
        String name = ServerState.str(game, "name", "");
        JsonArray packages = new JsonArray();
        JsonElement list = game.get("packages");
        if (list != null && list.isJsonArray()) {
            for (JsonElement element : list.getAsJsonArray()) {
                JsonObject pkg = element.getAsJsonObject();
                String packageName = ServerState.str(pkg, "packageName", "");
                int versionCode = ServerState.integer(pkg, "versionCode", 1);
                String versionName = ServerState.str(pkg, "versionName", String.valueOf(versionCode));
                JsonObject to = new JsonObject();
                to.addProperty("id", ServerState.number(pkg, "id", id));
                to.addProperty("name", ServerState.str(pkg, "name", name));
                to.addProperty("packageName", packageName);
                to.addProperty("versionName", versionName);
                to.addProperty("versionCode", versionCode);
                to.addProperty("downloadUrl", downloadUrl("game", packageName, versionCode));
                to.addProperty("downloadUrlSuffix", "apk");
                to.addProperty("fileSize", ApkMaker.apk(packageName, versionCode, versionName, name).length);
                to.addProperty("createdDate", ServerState.number(pkg, "createdDate",
                        ServerState.number(game, "publishDate", 0)));
                packages.add(to);
            }
        }
        resource.add("packageTOs", packages);
        JsonElement discount = game.get("discount");
        if (discount != null && discount.isJsonObject()) {
            JsonObject info = discount.getAsJsonObject().deepCopy();
            info.addProperty("appId", id);
            info.addProperty("serverTime", state.now());
            resource.add("discountInfo", info);
        }
        return resource;
    }

    /** Where the server serves an APK: https://dl.gamecenter.example/KIND/PACKAGE-VERSIONCODE.apk. */
    public static String downloadUrl(String kind, String packageName, int versionCode) {
        return "https://" + DOWNLOAD_HOST + "/" + kind + "/" + packageName + "-" + versionCode + ".apk";
    }

    /** The name and versionName of a game package, for serving its APK; null if unknown. */
    String[] findPackage(String packageName, int versionCode) {
        for (JsonObject game : games.values()) {
            JsonElement list = game.get("packages");
            if (list == null || !list.isJsonArray()) {
                continue;
            }
            for (JsonElement element : list.getAsJsonArray()) {
                JsonObject pkg = element.getAsJsonObject();
                if (packageName.equals(ServerState.str(pkg, "packageName", ""))
                        && versionCode == ServerState.integer(pkg, "versionCode", 1)) {
                    return new String[]{ServerState.str(game, "name", packageName),
                            ServerState.str(pkg, "versionName", String.valueOf(versionCode))};
                }
            }
        }
        return null;
    }
}
