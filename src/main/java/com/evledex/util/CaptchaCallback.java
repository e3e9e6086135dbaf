/*
 * Receives the Geetest captcha outcome for one gift claim and, when it succeeds, sends the claim
 * again with the solved challenge, validate and seccode values. Any other outcome calls c() on the
 * captcha object instead.
 */
package com.evledex.util;

import android.text.TextUtils;

import com.evledex.data.api.to.GiftTO;
import com.evledex.ui.widget.geetest.GeetestResult;

import org.json.JSONException;
import org.json.JSONObject;

final class CaptchaCallback extends com.geetest.sdk.Bind.b_2 {
    final com.geetest.sdk.Bind.c captchaUtil;
    final GiftTO giftTO;

    CaptchaCallback(com.geetest.sdk.Bind.c captchaUtil, GiftTO giftTO) {
        this.captchaUtil = captchaUtil;
        this.giftTO = giftTO;
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public void a(boolean status, String result) {
        // A false status or a null or empty result goes straight to c(). A result that lacks any
        // of the three keys throws in getString and also ends in c(), so b() runs only once all
        // three values were read.
        if (status && !TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                GeetestResult geetestResult = new GeetestResult();
                geetestResult.setChallenge(json.getString(
                        "geetest_challenge"));
                geetestResult.setValidate(json.getString(
                        "geetest_validate"));
                geetestResult.setSeccode(json.getString(
                        "geetest_seccode"));
                captchaUtil.b();
                // b() is called before the claim is resent, and the new grabGift call may start
                // another captcha round with a fresh CaptchaCallback.
                GiftGrabHelper.grabGift(ActivityTracker.getCurrentActivity(),
                        giftTO, geetestResult);
            } catch (JSONException e) {
                captchaUtil.c();
                e.printStackTrace();
            }
        } else {
            captchaUtil.c();
        }
    }
}
