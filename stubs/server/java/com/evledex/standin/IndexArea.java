package com.evledex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in server area "index" (API_BASE): the home page (index/modules with displayType 1) and the
 * game-module tab (displayType 2), built from the catalogue. Data-file sections:
 * <pre>
 * "modules": [{"id": 1, "displayType": 1, "name": "...", "subName": "...",
 *              "displayPlateType": "HORIZONTAL_ICON", "modulesGameType": "", "imgUrl": "...",
 *              "categoryId": 0, "games": [1001, 1002],
 *              "resourceId": 1001}]   // GameModuleTO, in this order; resourceId (optional) gives
 *                                     // the module's own resourceTO (single-game plates)
 * "banners": [{"id": 1, "displayType": 1, "title": "...", "picture": "...", "ngchannelId": 1001,
 *              "type": 5, "adUrlType": "game", "clickUrl": "", "guildId": "", "startDate": 0, "endDate": 0}]
 *                                                             // IndexAdvTO, active ones in order
 * </pre>
 * Each module's "games" become its page list of ResourceTOs (Catalogue.resource); unknown ids are
 * left out, and gameSize is the number of games listed.
 */
public final class IndexArea implements Area {

    @Override
    public void install(final ServerState state, Routes routes) {
        routes.api("index/modules", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                int displayType = call.intParam("displayType", -1);
                if (displayType < 0) {
                    return Reply.fail(400, "displayType is missing");
                }
                JsonObject page = new JsonObject();
                page.add("modules", modules(state, displayType));
                page.add("banners", banners(state, displayType, call.head("guildId")));
                return Reply.ok(page);
            }
        });
    }

    static JsonArray modules(ServerState state, int displayType) {
        JsonArray modules = new JsonArray();
        for (JsonElement element : state.array("modules")) {
            JsonObject module = element.getAsJsonObject();
            if (ServerState.integer(module, "displayType", 1) != displayType) {
                continue;
            }
            JsonObject to = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : module.entrySet()) {
                if (!"games".equals(entry.getKey()) && !"displayType".equals(entry.getKey())
                        && !"resourceId".equals(entry.getKey())) {
                    to.add(entry.getKey(), entry.getValue().deepCopy());
                }
            }
            JsonArray list = new JsonArray();
            JsonElement games = module.get("games");
            if (games != null && games.isJsonArray()) {
                for (JsonElement id : games.getAsJsonArray()) {
                    JsonObject resource = state.catalogue.resource(id.getAsLong());
                    if (resource != null) {
                        JsonObject item = new JsonObject();
                        item.add("resourceTO", resource);
                        list.add(item);
                    }
                }
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            to.add("page", page);
            to.addProperty("gameSize", list.size());
            if (module.has("resourceId")) {
                to.add("resourceTO", state.catalogue.resource(module.get("resourceId").getAsLong()));
            }
            modules.add(to);
        }
        return modules;
    }

    static JsonArray banners(ServerState state, int displayType, String guildId) {
        JsonArray banners = new JsonArray();
        for (JsonElement element : state.array("banners")) {
            JsonObject banner = element.getAsJsonObject();
            if (ServerState.integer(banner, "displayType", 1) != displayType || !state.active(banner)
                    || !ServerState.forGuild(banner, guildId)) {
                continue;
            }
            JsonObject to = banner.deepCopy();
            to.remove("displayType");
            banners.add(to);
        }
        return banners;
    }
}
