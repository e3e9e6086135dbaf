/*
 * Stand-in for the ipaynow payment plugin, which cannot be had. It opens no wallet: a payment ends as
 * cancelled by the user (respCode "02"), or failed ("01") when the order string names no order.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {

    /**
     * The respCode a payment of a named order ends with. Only a test may set it (for example to
     * "00"); nothing in the app does.
     */
    public static volatile String testRespCode = "02";

    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();

    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public IpaynowPlugin init(Activity activity) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    /**
     * Pays the order string (key=value pairs joined by '&', with mhtOrderNo naming the order). The
     * result reaches the receiver afterwards on the main thread.
     */
    public void pay(String orderInfo) {
        final ResponseParams params = new ResponseParams();
        params.respCode = orderInfo != null && orderInfo.contains("mhtOrderNo=") ? testRespCode : "01";
        final ReceivePayResult target = receiver;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onIpaynowTransResult(params);
                }
            }
        });
    }
}
