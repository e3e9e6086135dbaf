/*
 * Stand-in for the Geetest GT3 SDK's captcha parameters, read from the API1 JSON that the app got
 * from its own server: "gt" (captcha id), "challenge", "success" (1 = Geetest online, 0 = failback)
 * and optional "api_server" / "static_servers". The type parameter tells the page whether it runs
 * in failback ("offline") mode.
 */
package com.geetest.sdk.Bind;

import org.json.JSONObject;

public final class CaptchaParams {

    private final String captchaId;
    private final String challenge;
    private final String apiServer;
    private final String staticServers;
    private final boolean offline;

    public CaptchaParams(JSONObject api1) {
        captchaId = api1.optString("gt", "");
        challenge = api1.optString("challenge", "");
        apiServer = api1.optString("api_server", "");
        staticServers = api1.optString("static_servers", "static.geetest.com");
        offline = api1.optInt("success", 1) != 1;
    }

    public String getCaptchaId() {
        return captchaId;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getApiServer() {
        return apiServer;
    }

    public String getStaticServers() {
        return staticServers;
    }

    public String getTypeKey() {
        return "offline";
    }

    public String getTypeValue() {
        return String.valueOf(offline);
    }

    /**
     * Height over width in percent; 0 lets the page decide its height.
     */
    public int getAspectRatio() {
        return 0;
    }
}
