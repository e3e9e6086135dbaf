/*
 * Answers the app's browse requests from the shared catalogue, the "modules" array and this area's
 * "browse" data section. install keeps the state and section and registers nine endpoints. Each
 * endpoint hands its call to one method that builds the JSON reply, and several of those replies
 * are paged through ChargeArea.page. The detail reply combines several pieces: the catalogue
 * resource with its description, VIP prices scaled by the discount ratio, screenshots, a window of
 * up to three open-server entries judged against state.now(), and the caller's WelfareArea
 * activities and vouchers.
 */
package com.evledex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in server area "browse" (API_BASE): everything the app browses besides the home page
 * (IndexArea), all computed from the catalogue (ServerState.catalogue) and the request.
 * <ul>
 * <li>index/modules/games (modelId, pn, ps): a page of an index module's games (GameModuleMoreTO).</li>
 * <li>discover/list (modelId, pn, ps): a page of the catalogue games in the category of a discover
 * module (DiscoverMoreTo).</li>
 * <li>search/auto (key): up to 10 names of games whose name holds key; search/fuzzy (key, pn, ps):
 * a page of the games whose name, tag or category holds key, or with key "pname:PACKAGE" the game
 * with that package (SearchResultTO).</li>
 * <li>res/detail (appId): the game detail (ResGuildDetailTO): the game with its description, the
 * discount, the VIP prices with their discounted price, screenshots, the open servers around now,
 * and the red-packet activities and vouchers of WelfareArea; 404 for an unknown game.</li>
 * <li>res/memorabilia (appId): the game's open-server schedule (OpenServerTO), memorabiliaType 1
 * opened, 2 the latest opened, 3 coming.</li>
 * <li>system/customerService: the customer service contacts for the caller's guild.</li>
 * <li>user/myGames (pn, ps): the games the user has paid top-ups for (ChargeArea), latest first.</li>
 * <li>res/luckyMoneyResList (pn, ps): the catalogue games marked "hasWechatLuckyMoney".</li>
 * </ul>
 * Data-file section "browse":
 * <pre>
 * {"details": {"1001": {"description": "&lt;p&gt;...&lt;/p&gt;", "installNotes": "...",
 *               "prices": [{"itemsName": "60 crystals", "price": 6}],
 *               "screenshots": ["https://img.gamecenter.example/snap/1001-1.png"]}},
 *  "openServers": [{"appId": 1001, "info": "S1 Andromeda", "time": 1704067200000}],
 *  "discover": [{"id": 21, "name": "...", "categoryId": 3}],
 *  "customerService": [{"id": 1, "guildId": "", "qq": "...", "weixin": "...", "phone": "..."}]}
 * </pre>
 */
public final class BrowseArea implements Area {

    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");

    private ServerState state;
    private JsonObject section;

    @Override
    public void install(final ServerState state, Routes routes) {
        this.state = state;
        this.section = state.section("browse");
        routes.api("index/modules/games", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return moduleGames(call);
            }
        });
        routes.api("discover/list", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return discoverList(call);
            }
        });
        routes.api("search/auto", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return searchAuto(call);
            }
        });
        routes.api("search/fuzzy", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return searchFuzzy(call);
            }
        });
        routes.api("res/detail", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return detail(call);
            }
        });
        routes.api("res/memorabilia", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return Reply.ok(openServers(call.intParam("appId", -1)));
            }
        });
        routes.api("system/customerService", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return customerService(call);
            }
        });
        routes.api("user/myGames", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return myGames(call);
            }
        });
        routes.api("res/luckyMoneyResList", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return luckyMoneyGames(call);
            }
        });
    }

    Reply moduleGames(Call call) {
        int id = call.intParam("modelId", -1);
        for (JsonElement element : state.array("modules")) {
            JsonObject module = element.getAsJsonObject();
            if (ServerState.integer(module, "id", 0) != id) {
                continue;
            }
            List<JsonElement> items = new ArrayList<>();
            for (JsonElement game : array(module, "games")) {
                JsonObject resource = state.catalogue.resource(game.getAsLong());
                if (resource != null) {
                    items.add(wrap(resource));
                }
            }
            return Reply.ok(ChargeArea.page(items, call));
        }
        return Reply.fail(404, "This module does not exist");
    }

    Reply discoverList(Call call) {
        int id = call.intParam("modelId", -1);
        for (JsonElement element : array(section, "discover")) {
            JsonObject module = element.getAsJsonObject();
            if (ServerState.integer(module, "id", 0) != id) {
                continue;
            }
            int categoryId = ServerState.integer(module, "categoryId", 0);
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject game : state.catalogue.games().values()) {
                if (ServerState.integer(game, "categoryId", 0) == categoryId) {
                    JsonObject item = wrap(state.catalogue.resource(game.get("id").getAsLong()));
                    item.addProperty("adIconUrl", ServerState.str(game, "iconUrl", ""));
                    items.add(item);
                }
            }
            return Reply.ok(ChargeArea.page(items, call));
        }
        return Reply.fail(404, "This module does not exist");
    }

    Reply searchAuto(Call call) {
        String key = lower(call.param("key", "").trim());
        JsonArray names = new JsonArray();
        if (!key.isEmpty()) {
            for (JsonObject game : state.catalogue.games().values()) {
                String name = ServerState.str(game, "name", "");
                if (names.size() < 10 && lower(name).contains(key)) {
                    JsonObject to = new JsonObject();
                    to.addProperty("name", name);
                    names.add(to);
                }
            }
        }
        return Reply.ok(names);
    }

    Reply searchFuzzy(Call call) {
        String key = call.param("key", "").trim();
        List<JsonElement> found = new ArrayList<>();
        if (key.startsWith("pname:")) {
            String packageName = key.substring("pname:".length());
            for (JsonObject game : state.catalogue.games().values()) {
                for (JsonElement pkg : array(game, "packages")) {
                    if (packageName.equals(ServerState.str(pkg.getAsJsonObject(), "packageName", null))) {
                        found.add(state.catalogue.resource(game.get("id").getAsLong()));
                        break;
                    }
                }
            }
        } else if (!key.isEmpty()) {
            String lowerKey = lower(key);
            for (JsonObject game : state.catalogue.games().values()) {
                if (lower(ServerState.str(game, "name", "")).contains(lowerKey)
                        || lower(ServerState.str(game, "tagName", "")).contains(lowerKey)
                        || lower(ServerState.str(game, "categoryName", "")).contains(lowerKey)) {
                    found.add(state.catalogue.resource(game.get("id").getAsLong()));
                }
            }
        }
        return Reply.ok(ChargeArea.page(found, call));
    }

    Reply detail(Call call) {
        long appId = call.intParam("appId", -1);
        JsonObject resource = state.catalogue.resource(appId);
        if (resource == null) {
            return Reply.fail(404, "This game does not exist");
        }
        JsonObject info = details(appId);
        resource.addProperty("description", ServerState.str(info, "description", ""));
        resource.addProperty("installNotes", ServerState.str(info, "installNotes", ""));

        JsonObject detail = new JsonObject();
        detail.add("resourceTO", resource);
        JsonElement discount = resource.get("discountInfo");
        if (discount != null) {
            detail.add("discountInfo", discount.deepCopy());
        }
        String gameName = ServerState.str(resource, "name", "");
        float ratio = discount == null ? 1f : discount.getAsJsonObject().get("guildNormalRaito").getAsFloat();
        JsonArray prices = new JsonArray();
        int index = 0;
        for (JsonElement element : array(info, "prices")) {
            JsonObject price = element.getAsJsonObject();
            int amount = ServerState.integer(price, "price", 0);
            JsonObject to = new JsonObject();
            to.addProperty("id", appId * 100 + ++index);
            to.addProperty("gameName", gameName);
            to.addProperty("priceType", ServerState.integer(price, "priceType", 1));
            to.addProperty("itemsName", ServerState.str(price, "itemsName", ""));
            to.addProperty("price", amount);
            to.addProperty("disCountPrice", Math.round(amount * ratio * 100) / 100.0);
            prices.add(to);
        }
        detail.add("itemsPriceTOs", prices);

        JsonArray snaps = new JsonArray();
        for (JsonElement url : array(info, "screenshots")) {
            JsonObject media = new JsonObject();
            media.addProperty("urlImg", url.getAsString());
            snaps.add(media);
        }
        JsonObject snapShots = new JsonObject();
        snapShots.addProperty("categoryCount", snaps.size() > 0 ? 1 : 0);
        snapShots.addProperty("mediaType", 1);
        snapShots.add("list", snaps);
        detail.add("snapShotAndVideos", snapShots);

        detail.add("netMemorabiliaDetailTOList", openServersNow(appId));
        welfare(call, appId, detail);
        return Reply.ok(detail);
    }

    /** The red-packet activities and vouchers of the game, as WelfareArea shows them to the caller. */
    private void welfare(Call call, long appId, JsonObject detail) {
        WelfareArea welfare = state.area(WelfareArea.class);
        Accounts.Account user = call.user();
        WelfareArea.Wallet wallet = user == null ? null : welfare.wallet(user.mid);
        JsonObject data = state.section("welfare");
        JsonArray regular = new JsonArray();
        JsonArray guild = new JsonArray();
        for (JsonElement element : array(data, "activities")) {
            JsonObject activity = element.getAsJsonObject();
            if (ServerState.number(activity, "appId", 0) == appId) {
                boolean isGuild = activity.has("guild") && activity.get("guild").getAsBoolean();
                (isGuild ? guild : regular).add(welfare.activityTO(activity, wallet));
            }
        }
        JsonArray rewards = new JsonArray();
        for (JsonElement element : array(data, "voucherRewards")) {
            JsonObject reward = element.getAsJsonObject();
            if (ServerState.number(reward, "appId", 0) == appId) {
                rewards.add(welfare.rewardTO(reward, wallet));
            }
        }
        detail.add("redBagActivityTO", regular);
        detail.add("guildRedBagActivityTOs", guild);
        detail.add("guildGameVoucherRewards", rewards);
    }

    /** The whole schedule of a game, in time order. */
    JsonArray openServers(long appId) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement element : array(section, "openServers")) {
            JsonObject entry = element.getAsJsonObject();
            if (ServerState.number(entry, "appId", 0) == appId) {
                entries.add(entry);
            }
        }
        Collections.sort(entries, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(ServerState.number(a, "time", 0), ServerState.number(b, "time", 0));
            }
        });
        long now = state.now();
        int latest = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (ServerState.number(entries.get(i), "time", 0) <= now) {
                latest = i;
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
        format.setTimeZone(ZONE);
        JsonArray list = new JsonArray();
        for (int i = 0; i < entries.size(); i++) {
            JsonObject entry = entries.get(i);
            long time = ServerState.number(entry, "time", 0);
            JsonObject to = new JsonObject();
            to.addProperty("id", i + 1);
            to.addProperty("info", ServerState.str(entry, "info", ""));
            to.addProperty("activityTime", time);
            to.addProperty("activityTimeFormat", format.format(new Date(time)));
            to.addProperty("memorabiliaType", i < latest ? 1 : i == latest ? 2 : 3);
            list.add(to);
        }
        return list;
    }

    /** Three entries of the schedule for the detail page: the latest opened server and the next ones. */
    private JsonArray openServersNow(long appId) {
        JsonArray all = openServers(appId);
        int start = 0;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getAsJsonObject().get("memorabiliaType").getAsInt() == 2) {
                start = i;
            }
        }
        start = Math.max(0, Math.min(start, all.size() - 3));
        JsonArray list = new JsonArray();
        for (int i = start; i < all.size() && list.size() < 3; i++) {
            list.add(all.get(i));
        }
        return list;
    }

    Reply customerService(Call call) {
        String guildId = call.head("guildId");
        for (JsonElement element : array(section, "customerService")) {
            JsonObject entry = element.getAsJsonObject();
            if (ServerState.forGuild(entry, guildId)) {
                JsonObject to = entry.deepCopy();
                String id = ServerState.str(entry, "guildId", "");
                to.addProperty("guildId", id.isEmpty() ? 0 : Integer.parseInt(id));
                return Reply.ok(to);
            }
        }
        return Reply.ok(null);
    }

    Reply myGames(Call call) {
        Accounts.Account user = call.requireUser();
        List<ChargeArea.Order> orders = state.area(ChargeArea.class).orders();
        Set<Long> appIds = new LinkedHashSet<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            ChargeArea.Order order = orders.get(i);
            if (order.mid == user.mid && order.payStatus == ChargeArea.PAID) {
                appIds.add(order.appId);
            }
        }
        List<JsonElement> games = new ArrayList<>();
        for (Long appId : appIds) {
            JsonObject resource = state.catalogue.resource(appId);
            if (resource != null) {
                games.add(resource);
            }
        }
        return Reply.ok(ChargeArea.page(games, call));
    }

    Reply luckyMoneyGames(Call call) {
        List<JsonElement> games = new ArrayList<>();
        for (JsonObject game : state.catalogue.games().values()) {
            if (game.has("hasWechatLuckyMoney") && game.get("hasWechatLuckyMoney").getAsBoolean()) {
                games.add(state.catalogue.resource(game.get("id").getAsLong()));
            }
        }
        return Reply.ok(ChargeArea.page(games, call));
    }

    private JsonObject details(long appId) {
        JsonObject details = section.has("details") ? section.getAsJsonObject("details") : new JsonObject();
        JsonElement info = details.get(String.valueOf(appId));
        return info != null && info.isJsonObject() ? info.getAsJsonObject() : new JsonObject();
    }

    /** A list entry of the kind {"resourceTO": {...}} (GameResourceTO, ModuleTo). */
    private static JsonObject wrap(JsonObject resource) {
        JsonObject item = new JsonObject();
        item.add("resourceTO", resource);
        return item;
    }

    private static JsonArray array(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static String lower(String text) {
        return text.toLowerCase(Locale.ROOT);
    }
}
