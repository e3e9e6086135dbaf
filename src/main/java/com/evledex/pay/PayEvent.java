package com.evledex.pay;

/**
 * Posted on the EventBus when a payment made in the web pay pages has gone through.
 */
public class PayEvent {

    /**
     * A payment went through for an app that is not known here: lists reload.
     */
    public static final int CODE_RELOAD = 1999;
    /**
     * App appId was charged with amount: lists update that app's items in place.
     */
    public static final int CODE_CHARGED = 2000;

    public final int code;
    public final long appId;
    public final float amount;

    public PayEvent(int code, long appId, float amount) {
        this.code = code;
        this.appId = appId;
        this.amount = amount;
    }
}
