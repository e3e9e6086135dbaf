package com.evledex.pay;

import android.text.TextUtils;

/**
 * The result string Alipay's PayTask returns, such as
 * resultStatus={9000};memo={};result={...}. resultStatus 9000 means paid, 8000 still being
 * confirmed, 6001 cancelled by the user; any other value is a failure.
 */
public class PayResult {

    public String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                String value = part.substring("resultStatus=".length());
                int start = value.indexOf('{');
                int end = value.lastIndexOf('}');
                resultStatus = start >= 0 && end > start ? value.substring(start + 1, end) : value;
            }
        }
    }
}
