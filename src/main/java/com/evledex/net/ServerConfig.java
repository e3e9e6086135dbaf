package com.evledex.net;

/**
 * Where the app's servers are. By default each URL keeps the host the code names. A system property
 * "evledex.server.HOST" (for example evledex.server.api.gamecenter.example=http://127.0.0.1:8080) points
 * that host at another server: scheme, host and port are replaced, the path stays.
 */
public final class ServerConfig {

    private ServerConfig() {
    }

    public static String url(String url) {
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = url.indexOf('/', start + 3);
        if (end < 0) {
            end = url.length();
        }
        String server = System.getProperty("evledex.server." + url.substring(start + 3, end));
        if (server == null || server.length() == 0) {
            return url;
        }
        return server + url.substring(end);
    }

    /** Whether the setting points domain, or a host under it, at the server that url is on. */
    public static boolean serves(String url, String domain) {
        for (String name : System.getProperties().stringPropertyNames()) {
            String server = System.getProperty(name);
            if (name.startsWith("evledex.server.") && name.endsWith("." + domain) && server.length() > 0
                    && (url + "/").startsWith(server + "/")) {
                return true;
            }
        }
        return false;
    }
}
