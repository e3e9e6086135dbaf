/*
 * Stand-in for the UnionPay payment plugin's PayActivity, which cannot be had. It shows no cashier:
 * it returns "pay_result" = "cancel" (or "fail" when no trade number came) and closes.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    /**
     * The result a payment with a trade number ends with. Only a test may set it (for example to
     * "success"); nothing in the app does.
     */
    public static volatile String testPayResult = "cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra("tn");
        Intent data = new Intent();
        data.putExtra("pay_result", tn == null || tn.length() == 0 ? "fail" : testPayResult);
        setResult(RESULT_OK, data);
        finish();
    }
}
