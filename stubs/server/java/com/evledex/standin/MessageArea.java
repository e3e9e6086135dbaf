package com.evledex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server area "messages" on the message server (ApiConfig.SERVER_MSG_URL): the logged-in
 * user's system messages, newest first, page by page (annserver/api/user/getUserSystemMessage,
 * params pn/ps), and marking them read (annserver/api/user/setUserSystemMessageRead, param objIds
 * = ids joined by commas). Replies have the shape of PullSystemMessageTO: {"code", "desc",
 * "res": {"pageNo", "pageSize", "totalCount", "totalPage", "firstResult", "datas": [PullItemTO]}}.
 * Data-file section "messages": [{"objId": "m1", "title": "...", "contentHTML": "...",
 * "startTime": 1700000000000, "mids": [10001]}] (no "mids": for everyone; a message shows from
 * its startTime on).
 */
public final class MessageArea implements Area {

    private static final String PATH = "annserver/api/user/";

    private ServerState state;
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<Long, Set<String>> read = new HashMap<>();

    @Override
    public void install(ServerState state, Routes routes) {
        this.state = state;
        for (JsonElement element : state.array("messages")) {
            messages.add(element.getAsJsonObject());
        }
        Collections.sort(messages, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(ServerState.number(b, "startTime", 0), ServerState.number(a, "startTime", 0));
            }
        });
        routes.add(Routes.SERVER_MSG_HOST, PATH + "getUserSystemMessage", true, new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return page(call);
            }
        });
        routes.add(Routes.SERVER_MSG_HOST, PATH + "setUserSystemMessageRead", true, new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return markRead(call);
            }
        });
    }

    /** True when the member has read the message. */
    public boolean isRead(long mid, String objId) {
        Set<String> ids = read.get(mid);
        return ids != null && ids.contains(objId);
    }

    private List<JsonObject> visible(long mid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : messages) {
            JsonArray mids = message.has("mids") ? message.getAsJsonArray("mids") : null;
            boolean forUser = mids == null || mids.size() == 0;
            for (int i = 0; mids != null && i < mids.size(); i++) {
                forUser |= mids.get(i).getAsLong() == mid;
            }
            if (forUser && ServerState.number(message, "startTime", 0) <= state.now()) {
                list.add(message);
            }
        }
        return list;
    }

    private Reply page(Call call) {
        Accounts.Account user = call.requireUser();
        List<JsonObject> list = visible(user.mid);
        int pageSize = Math.max(1, call.intParam("ps", 20));
        int pageNo = Math.max(1, call.intParam("pn", 1));
        int first = (pageNo - 1) * pageSize;
        JsonArray datas = new JsonArray();
        for (int i = first; i < Math.min(list.size(), first + pageSize); i++) {
            JsonObject message = list.get(i);
            String objId = ServerState.str(message, "objId", "");
            JsonObject body = new JsonObject();
            body.addProperty("objId", objId);
            body.addProperty("title", ServerState.str(message, "title", ""));
            body.addProperty("contentHTML", ServerState.str(message, "contentHTML", ""));
            body.addProperty("contentTXT", ServerState.str(message, "contentTXT", ""));
            body.addProperty("startTime", ServerState.number(message, "startTime", 0));
            body.addProperty("createTime", ServerState.number(message, "startTime", 0));
            JsonObject item = new JsonObject();
            item.addProperty("isDelete", 0);
            item.addProperty("isRead", isRead(user.mid, objId) ? 1 : 0);
            item.addProperty("mid", user.mid);
            item.addProperty("objId", objId);
            item.add("systemMessage", body);
            datas.add(item);
        }
        JsonObject res = new JsonObject();
        res.addProperty("firstResult", first);
        res.addProperty("pageNo", pageNo);
        res.addProperty("pageSize", pageSize);
        res.addProperty("totalCount", list.size());
        res.addProperty("totalPage", (list.size() + pageSize - 1) / pageSize);
        res.add("datas", datas);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", Reply.CODE_OK);
        reply.addProperty("desc", "ok");
        reply.add("res", res);
        return Reply.json(reply);
    }

    private Reply markRead(Call call) {
        Accounts.Account user = call.requireUser();
        Set<String> own = new HashSet<>();
        for (JsonObject message : visible(user.mid)) {
            own.add(ServerState.str(message, "objId", ""));
        }
        Set<String> ids = read.get(user.mid);
        if (ids == null) {
            ids = new HashSet<>();
            read.put(user.mid, ids);
        }
        int marked = 0;
        for (String objId : call.param("objIds", "").split(",")) {
            if (own.contains(objId.trim())) {
                ids.add(objId.trim());
                marked++;
            }
        }
        if (marked == 0) {
            return Reply.fail(404, "No such message");
        }
        return Reply.ok();
    }
}
