/*
 * Stand-in for the ipaynow payment plugin's ReceivePayResult, which cannot be had.
 */
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

/**
 * Receives the result of IpaynowPlugin.pay on the main thread.
 */
public interface ReceivePayResult {

    void onIpaynowTransResult(ResponseParams responseParams);
}
