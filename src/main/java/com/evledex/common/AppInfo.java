package com.evledex.common;

import com.evledex.net.NetConfig;

/**
 * Fixed facts about this client that go along with its requests.
 */
public final class AppInfo {

    /**
     * User-Agent of the API requests: the platform http.agent plus " Syg/" and the app version.
     */
    public static final String USER_AGENT = NetConfig.userAgent;

    private AppInfo() {
    }
}
