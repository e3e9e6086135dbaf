package com.evledex.data.api.to;

import com.google.gson.annotations.SerializedName;

/**
 * <pre>
 *  Common part of every API reply: the result code and its message.
 *  Subclasses add the payload, usually under "data".
 * </pre>
 */
public class BaseResponse {

    /**
     * Only 200 counts as success.
     */
    public static final int CODE_SUCCESS = 200;

    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;

    public BaseResponse() {
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
