/*
 * Stand-in for the Geetest GT3 SDK's captcha helper, under its shipped name. It drives
 * GeetestDialog, the SDK's dialog:
 *   c(Context)              helper for one screen;
 *   a(JSONObject)           the API1 data from the app's server: success, challenge, gt, new_captcha;
 *   a(Context, b_2)         shows the dialog and loads the captcha; the listener gets the result;
 *   b()                     the app's server accepted the result: success animation, then close;
 *   c()                     the check failed: close;
 *   a()                     cancel a running captcha without a result.
 * The captcha page itself is played by the GT3GtWebView stand-in (see there for the result rule).
 */
package com.geetest.sdk.Bind;

import android.content.Context;

import org.json.JSONObject;

public class c {

    private static final int TIMEOUT = 10000;

    private Context context;
    private JSONObject api1;
    private GeetestDialog dialog;
    private b_2 listener;

    public c(Context context) {
        this.context = context;
    }

    public void a(JSONObject api1) {
        this.api1 = api1;
    }

    public void a(Context context, b_2 listener) {
        this.context = context;
        this.listener = listener;
        // Without app-supplied API1 data there is nothing to load: no captcha server is known here.
        if (!listener.a() || api1 == null) {
            listener.a(false, null);
            return;
        }
        closeDialog();
        final b_2 current = listener;
        dialog = new GeetestDialog(this.context);
        dialog.setCallback(new GeetestDialog.DialogCallback() {
            @Override
            public void onResult(String errorCode, Boolean judge) {
                Logger.log("GT3", "result code=" + errorCode + " ok=" + judge);
            }

            @Override
            public void onVerify(boolean judge, String result) {
                if (c.this.listener == current) {
                    current.a(judge, result);
                }
            }

            @Override
            public void onClose() {
                Logger.log("GT3", "closed by user");
            }
        });
        dialog.show();
        dialog.loadCaptcha(new CaptchaParams(api1), TIMEOUT, null);
    }

    public void b() {
        if (dialog != null && dialog.isShowing()) {
            dialog.showSuccess();
        }
    }

    public void c() {
        closeDialog();
    }

    public void a() {
        listener = null;
        closeDialog();
    }

    private void closeDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
