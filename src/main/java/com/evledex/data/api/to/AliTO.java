package com.evledex.data.api.to;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the Alipay charge request: the order string to hand to the Alipay SDK, next to the
 * BaseResponse fields.
 */
public class AliTO extends BaseResponse {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
