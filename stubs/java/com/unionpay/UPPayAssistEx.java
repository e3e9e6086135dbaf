/*
 * Stand-in for the UnionPay payment plugin's UPPayAssistEx, which cannot be had. It starts the
 * plugin's activity (com.unionpay.uppay.PayActivity, also a stand-in) for a result; that activity
 * answers "cancel" at once, or "fail" for an empty trade number.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    /**
     * Starts the payment of trade number tn; mode "00" is the production system. The result reaches
     * the caller's onActivityResult with the extra "pay_result". Returns 0 once the plugin is started.
     */
    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                    String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
        return 0;
    }
}
