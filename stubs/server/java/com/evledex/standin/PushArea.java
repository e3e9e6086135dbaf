package com.evledex.standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server area "push" (CONNECT_BASE): the registration of the Getui client id
 * (api/push/clientId, built by ApiUrls.buildLoginUrl). The request carries clientId, mid,
 * deviceToken and accessToken; mid and accessToken must name a session the server issued. Each
 * user has one registration, the latest one wins. No data-file section.
 */
public final class PushArea implements Area {

    private final Map<Long, JsonObject> registrations = new HashMap<>();

    @Override
    public void install(ServerState state, Routes routes) {
        routes.connect("api/push/clientId", new Endpoint() {
            @Override
            public Reply handle(Call call) {
                return register(call);
            }
        });
    }

    Reply register(Call call) {
        Accounts.Account user = call.state().accounts.byToken(call.param("mid"), call.param("accessToken"));
        if (user == null) {
            return Reply.fail(403, "Your login has expired, please log in again");
        }
        String clientId = call.param("clientId", "").trim();
        if (clientId.isEmpty()) {
            return Reply.fail(400, "The push client id is missing");
        }
        JsonObject registration = new JsonObject();
        registration.addProperty("clientId", clientId);
        registration.addProperty("deviceToken", call.param("deviceToken", ""));
        registration.addProperty("udid", call.udid());
        registration.addProperty("time", call.state().now());
        synchronized (registrations) {
            registrations.put(user.mid, registration);
        }
        return Reply.ok();
    }

    /** The user's latest registration (clientId, deviceToken, udid, time), or null. */
    public JsonObject registration(long mid) {
        synchronized (registrations) {
            return registrations.get(mid);
        }
    }
}
