/*
 * Stand-in for the ipaynow payment plugin's ResponseParams, which cannot be had.
 */
package com.ipaynow.plugin.manager.route.dto;

/**
 * Result of a payment: respCode "00" paid, "01" failed, "02" cancelled, "03" unknown.
 */
public class ResponseParams {

    public String respCode;
}
