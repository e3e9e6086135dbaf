package com.evledex.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: the endpoint table. A request for http://127.0.0.1:port/PATH on the listener
 * of HOST (com.evledex.net.ServerConfig points each app host at its own listener) is looked up by
 * HOST and PATH; requests no endpoint claims go to the fallbacks in order (images, APK files, ...).
 */
public final class Routes {

    /** Host of ApiConfig.API_BASE. */
    public static final String API_HOST = "api.gamecenter.example";
    /** Host of ApiConfig.CONNECT_BASE. */
    public static final String CONNECT_HOST = "connect.gamecenter.example";
    /** Host of ApiConfig.SERVER_MSG_URL. */
    public static final String SERVER_MSG_HOST = "servermsg.gamecenter.example";

    static final class Route {
        final Endpoint endpoint;
        final boolean signed;

        Route(Endpoint endpoint, boolean signed) {
            this.endpoint = endpoint;
            this.signed = signed;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final List<Endpoint> fallbacks = new ArrayList<>();

    /**
     * Adds an endpoint for host + "/" + path. With signed set, the request must carry the app's
     * HEAD header with a valid par_sig (see Call).
     */
    public void add(String host, String path, boolean signed, Endpoint endpoint) {
        String key = host + "/" + path;
        if (routes.containsKey(key)) {
            throw new IllegalStateException("endpoint already registered: " + key);
        }
        routes.put(key, new Route(endpoint, signed));
    }

    /** An ApiConfig path on API_BASE, e.g. api("system/init", ...) for https://api.gamecenter.example/enc/system/init. */
    public void api(String path, Endpoint endpoint) {
        add(API_HOST, "enc/" + path, true, endpoint);
    }

    /** An ApiConfig path on CONNECT_BASE. */
    public void connect(String path, Endpoint endpoint) {
        add(CONNECT_HOST, "enc/" + path, true, endpoint);
    }

    /** Asked, in the order added, for any request no endpoint claims; returns null to pass. */
    public void fallback(Endpoint endpoint) {
        fallbacks.add(endpoint);
    }

    Route find(String host, String path) {
        return routes.get(host + "/" + path);
    }

    List<Endpoint> fallbacks() {
        return fallbacks;
    }

    /** The hosts that have endpoints. */
    java.util.Set<String> hosts() {
        java.util.Set<String> hosts = new java.util.LinkedHashSet<>();
        for (String key : routes.keySet()) {
            hosts.add(key.substring(0, key.indexOf('/')));
        }
        return hosts;
    }
}
