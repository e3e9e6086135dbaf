package com.evledex.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's backend servers (api., connect., servermsg.gamecenter.example and the
 * other hosts the app names): one HTTP server on 127.0.0.1 that speaks the app's wire protocol
 * (see Call and Wire) and keeps its state in memory (ServerState), seeded from
 * stubs/server/resources/standin/data.json. The endpoints live in Area classes listed in
 * standin/areas.txt.
 * <p>
 * start() starts it once per JVM: one listener on 127.0.0.1 for each host the app names (the hosts
 * of the routes and the "hosts" list of the data file; a host met later, e.g. in a reply URL, gets
 * its listener then), on ports counted up from the system property "evledex.server.port" (0, the
 * default, takes any free ports). For each host it sets the system property
 * "evledex.server.HOST" to http://127.0.0.1:PORT, which com.evledex.net.ServerConfig reads: call
 * it before the app's ApiConfig class is first used. reset() drops all state and reloads the data file; seed(json)
 * merges JSON into the data and rebuilds the state from it.
 */
public final class StandInServer {

    public static final String PORT_PROPERTY = "evledex.server.port";
    public static final String SERVER_PROPERTY = "evledex.server.";
    static final String DATA_RESOURCE = "standin/data.json";
    static final String AREAS_RESOURCE = "standin/areas.txt";

    private static final Object LOCK = new Object();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final Map<String, HttpServer> listeners = new LinkedHashMap<>();
    private static final Map<String, String> bases = new java.util.concurrent.ConcurrentHashMap<>();
    private static ExecutorService executor;
    private static int nextPort;
    private static String baseUrl;
    private static JsonObject data;
    private static ServerState state;
    private static Routes routes;

    private StandInServer() {
    }

    /**
     * Starts the server unless it runs already; returns the address of the API host's listener,
     * http://127.0.0.1:PORT.
     */
    public static String start() {
        synchronized (LOCK) {
            if (executor != null) {
                return baseUrl;
            }
            nextPort = Integer.getInteger(PORT_PROPERTY, 0);
            executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "stand-in-server");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            data = loadData();
            rebuild();
            for (String host : routes.hosts()) {
                base(host);
            }
            for (JsonElement host : data.has("hosts") ? data.getAsJsonArray("hosts") : new JsonArray()) {
                base(host.getAsString());
            }
            baseUrl = base(Routes.API_HOST);
            System.out.println("[stand-in] server at " + bases);
            return baseUrl;
        }
    }

    /**
     * The address of the listener for host, http://127.0.0.1:PORT; the listener is started (and
     * the system property evledex.server.HOST set) on first use.
     */
    static String base(final String host) {
        String base = bases.get(host);
        if (base != null) {
            return base;
        }
        synchronized (LOCK) {
            base = bases.get(host);
            if (base != null) {
                return base;
            }
            HttpServer server;
            int port = nextPort == 0 ? 0 : nextPort++;
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server cannot listen on port " + port, e);
            }
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(host, exchange);
                }
            });
            server.setExecutor(executor);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            listeners.put(host, server);
            bases.put(host, base);
            System.setProperty(SERVER_PROPERTY + host, base);
            return base;
        }
    }

    /** Stops the server; a later start() starts a new one. */
    public static void stop() {
        synchronized (LOCK) {
            if (executor != null) {
                for (Map.Entry<String, HttpServer> listener : listeners.entrySet()) {
                    listener.getValue().stop(0);
                    System.clearProperty(SERVER_PROPERTY + listener.getKey());
                }
                listeners.clear();
                bases.clear();
                executor.shutdownNow();
                executor = null;
                state = null;
                routes = null;
            }
        }
    }

    /** The address of the API host's listener (starts the server if needed). */
    public static String baseUrl() {
        return start();
    }

    /** Drops all state (accounts' tokens, SMS codes, stored logs, ...) and reloads the data file. */
    public static void reset() {
        synchronized (LOCK) {
            start();
            data = loadData();
            rebuild();
        }
    }

    /**
     * Merges json into the current data (objects key by key, anything else replaced, null
     * removes) and rebuilds all state from it, e.g.
     * seed("{\"client\":{\"latest\":{\"versionCode\":101,\"versionName\":\"1.0.1\"}}}").
     */
    public static void seed(String json) {
        synchronized (LOCK) {
            start();
            merge(data, JsonParser.parseString(json).getAsJsonObject());
            rebuild();
        }
    }

    /** The current state. */
    public static ServerState state() {
        synchronized (LOCK) {
            start();
            return state;
        }
    }

    /** An installed area, e.g. area(SystemArea.class).crashLogs(). */
    public static <T extends Area> T area(Class<T> type) {
        return state().area(type);
    }

    private static void rebuild() {
        ServerState newState = new ServerState(data.deepCopy());
        Routes newRoutes = new Routes();
        for (Area area : loadAreas()) {
            newState.register(area);
            area.install(newState, newRoutes);
        }
        state = newState;
        routes = newRoutes;
    }

    private static JsonObject loadData() {
        InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(DATA_RESOURCE);
        if (in == null) {
            throw new IllegalStateException("stand-in data file not on the class path: " + DATA_RESOURCE);
        }
        try {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    private static List<Area> loadAreas() {
        // A class loader may list the same file twice (Robolectric's sandbox does), so names are
        // collected once each.
        Set<String> names = new LinkedHashSet<>();
        ClassLoader loader = StandInServer.class.getClassLoader();
        List<Area> areas = new ArrayList<>();
        try {
            Enumeration<URL> lists = loader.getResources(AREAS_RESOURCE);
            while (lists.hasMoreElements()) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(lists.nextElement().openStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        names.add(line);
                    }
                }
                reader.close();
            }
            for (String name : names) {
                areas.add((Area) Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the stand-in areas", e);
        }
        return areas;
    }

    private static void merge(JsonObject target, JsonObject patch) {
        for (Map.Entry<String, JsonElement> entry : patch.entrySet()) {
            JsonElement value = entry.getValue();
            JsonElement old = target.get(entry.getKey());
            if (value.isJsonNull()) {
                target.remove(entry.getKey());
            } else if (value.isJsonObject() && old != null && old.isJsonObject()) {
                merge(old.getAsJsonObject(), value.getAsJsonObject());
            } else {
                target.add(entry.getKey(), value.deepCopy());
            }
        }
    }

    private static void serve(String host, HttpExchange exchange) throws IOException {
        Reply reply;
        Call call = null;
        try {
            call = Call.read(host, exchange);
            synchronized (LOCK) {
                call.state = state;
                reply = dispatch(call, routes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.status(500, "stand-in server error: " + e);
        }
        byte[] bytes;
        String contentType;
        if (reply.json != null) {
            String text = GSON.toJson(rewrite(reply.json));
            if (call != null && call.encrypted) {
                bytes = Wire.encryptBody(text).getBytes(StandardCharsets.UTF_8);
                contentType = "text/plain; charset=UTF-8";
            } else {
                bytes = text.getBytes(StandardCharsets.UTF_8);
                contentType = "application/json; charset=UTF-8";
            }
        } else {
            bytes = reply.bytes;
            contentType = reply.contentType;
        }
        System.out.println("[stand-in] " + exchange.getRequestMethod() + " "
                + (call == null ? host + exchange.getRequestURI().getPath() : call.host + "/" + call.path)
                + " -> " + reply.status + (reply.json != null ? " code " + reply.code() : ""));
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head || bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        if (!head) {
            out.write(bytes);
        }
        out.close();
    }

    private static Reply dispatch(Call call, Routes routes) throws IOException {
        try {
            Routes.Route route = routes.find(call.host, call.path);
            if (route != null) {
                if (route.signed) {
                    if (!call.encrypted) {
                        return Reply.status(400, "missing HEAD header");
                    }
                    if (!call.signatureValid()) {
                        return Reply.fail(400, "The request signature is not valid");
                    }
                    call.state.seeDevice(call.udid());
                }
                return route.endpoint.handle(call);
            }
            for (Endpoint fallback : routes.fallbacks()) {
                Reply reply = fallback.handle(call);
                if (reply != null) {
                    return reply;
                }
            }
            return Reply.status(404, "not found: " + call.host + "/" + call.path);
        } catch (ReplyException e) {
            return e.reply;
        }
    }

    /** A copy of element with every http(s) URL string pointing at the stand-in. */
    static JsonElement rewrite(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), rewrite(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(rewrite(item));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            String rewritten = Wire.rewrite(text);
            return rewritten.equals(text) ? element : new JsonPrimitive(rewritten);
        }
        return element;
    }

    /** Runs the server alone: prints its address and serves until the process is stopped. */
    public static void main(String[] args) {
        start();
        for (Map.Entry<String, String> base : bases.entrySet()) {
            System.out.println("[stand-in] " + SERVER_PROPERTY + base.getKey() + "=" + base.getValue());
        }
        System.out.println("[stand-in] serving (Ctrl-C to stop)");
    }
}
