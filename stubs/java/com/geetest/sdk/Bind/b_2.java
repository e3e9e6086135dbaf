/*
 * Stand-in for the Geetest GT3 SDK's bind listener, under its shipped name. The app subclasses it
 * for each captcha run:
 *   a()                    whether the app supplies the API1 data itself (through c.a(JSONObject));
 *   a(boolean ok, String)  the captcha result; on success the JSON holds geetest_challenge,
 *                          geetest_validate and geetest_seccode.
 */
package com.geetest.sdk.Bind;

public abstract class b_2 {

    public abstract boolean a();

    public abstract void a(boolean ok, String result);
}
