/*
 * Stand-in for the Geetest GT3 SDK's error texts: the message shown on the error panel when the
 * captcha page times out or can't be built.
 */
package com.geetest.sdk;

public final class ErrorMessages {

    public int getErrorMessageResId() {
        return R.string.gt3_error_timeout;
    }
}
