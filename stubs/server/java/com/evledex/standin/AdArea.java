package com.evledex.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in server area "ads" (API_BASE): the splash cover (index/guild/startPageAd), the home popup
 * (popup/index) and the new-user award popup (popup/newUserAward). Data-file sections:
 * <pre>
 * "covers": [{"picture": "...", "urlType": 2, "appId": 1001, "url": "", "startDate": 0, "endDate": 0,
 *             "guildId": ""}]     // CoverTO; the active one with the latest startDate wins
 * "popups": [{"id": 1, "showType": 1, "picUrl": "...", "title": "...", "text": "...", "url": "...",
 *             "urlType": 1, "type": 1, "clientType": 0, "startDate": 0, "endDate": 0}]
 *                                 // IndexPopupAdvTO; the active one with the highest id wins
 * "newUserAward": {"id": 1, "indexPictureUrl": "...", "url": "...", "userCenterPictureUrl": "...",
 *             "newUserDays": 7}   // shown to devices first seen less than newUserDays ago
 * </pre>
 * A missing or empty entry is an empty start/end date; "guildId"/"clientType" empty or 0 match all.
 * A cover goes to the app as it is, and the app drops a stored cover once its endDate has passed (0
 * included), so covers carry a real endDate.
 */
public final class AdArea implements Area {

    private static final long DAY = 24L * 3600 * 1000;

    @Override
    public void install(final ServerState state, Routes routes) {
        routes.api("index/guild/startPageAd", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                JsonObject best = null;
                for (JsonElement element : state.array("covers")) {
                    JsonObject cover = element.getAsJsonObject();
                    if (!state.active(cover) || !ServerState.forGuild(cover, call.head("guildId"))) {
                        continue;
                    }
                    if (best == null || ServerState.number(cover, "startDate", 0) > ServerState.number(best, "startDate", 0)) {
                        best = cover;
                    }
                }
                return Reply.ok(best);
            }
        });
        routes.api("popup/index", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                int platform;
                try {
                    platform = Integer.parseInt(call.head("pf"));
                } catch (NumberFormatException e) {
                    platform = 0;
                }
                JsonObject best = null;
                for (JsonElement element : state.array("popups")) {
                    JsonObject popup = element.getAsJsonObject();
                    int clientType = ServerState.integer(popup, "clientType", 0);
                    if (!state.active(popup) || (clientType != 0 && clientType != platform)) {
                        continue;
                    }
                    if (best == null || ServerState.integer(popup, "id", 0) > ServerState.integer(best, "id", 0)) {
                        best = popup;
                    }
                }
                return Reply.ok(best);
            }
        });
        routes.api("popup/newUserAward", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                JsonObject award = state.section("newUserAward");
                long firstSeen = state.deviceFirstSeen(call.udid());
                long days = ServerState.number(award, "newUserDays", 7);
                if (award.size() == 0 || !state.active(award) || firstSeen < 0
                        || state.now() - firstSeen > days * DAY) {
                    return Reply.ok(null);
                }
                JsonObject to = new JsonObject();
                to.addProperty("id", ServerState.integer(award, "id", 1));
                to.addProperty("indexPictureUrl", ServerState.str(award, "indexPictureUrl", ""));
                to.addProperty("url", ServerState.str(award, "url", ""));
                to.addProperty("userCenterPictureUrl", ServerState.str(award, "userCenterPictureUrl", ""));
                return Reply.ok(to);
            }
        });
    }
}
