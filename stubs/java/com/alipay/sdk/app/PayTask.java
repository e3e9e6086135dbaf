/*
 * Stand-in for the Alipay SDK's PayTask, which cannot be had. It opens no wallet: every payment ends
 * as cancelled by the user (resultStatus 6001), or failed (4000) when the order string is empty.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Pays an order string; pay is called on a worker thread and returns the result in Alipay's form:
 * resultStatus={..};memo={..};result={..}.
 */
public class PayTask {

    /**
     * The status a non-empty order ends with. Only a test may set it (for example to "9000" for a
     * paid order); nothing in the app does.
     */
    public static volatile String testResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (orderInfo == null || orderInfo.length() == 0) {
            return "resultStatus={4000};memo={order info is empty};result={}";
        }
        String status = testResultStatus;
        return "resultStatus={" + status + "};memo={" + ("9000".equals(status) ? "" : "user cancelled")
                + "};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
    }
}
