package com.evledex.data.api.to;

import com.google.gson.annotations.SerializedName;

/**
 * Data of the send-SMS-code reply. On success "num" tells how many codes may still be sent; when
 * the server asks for a captcha first (code 4000002) the inherited GtInfoTO fields carry the
 * challenge instead.
 */
public class SmsNumTO extends GtInfoTO {

    @SerializedName("num")
    private String num;

    public String getNum() {
        return num;
    }
}
