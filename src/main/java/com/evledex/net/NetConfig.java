/*
 * Holds a User-Agent built once from the http.agent system property plus " Syg/" and
 * SygApp.versionName.
 */
package com.evledex.net;

import com.evledex.SygApp;

public interface NetConfig {
    String userAgent = System.getProperties().getProperty("http.agent") + " Syg/" + SygApp.versionName;
}
