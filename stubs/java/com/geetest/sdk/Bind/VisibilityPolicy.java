/*
 * Stand-in for the Geetest GT3 SDK's setting that decides whether the loading, success and error
 * panels (and their shadow) are shown. The SDK default shows them, and nothing here changes it.
 */
package com.geetest.sdk.Bind;

public final class VisibilityPolicy {

    public boolean isVisible() {
        return true;
    }
}
