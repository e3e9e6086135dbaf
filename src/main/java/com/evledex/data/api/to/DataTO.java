/*
 * Generic response wrapper that adds a Gson-mapped "data" payload of any type to BaseResponse.
 */
package com.evledex.data.api.to;

import com.google.gson.annotations.SerializedName;

public final class DataTO<T> extends BaseResponse {

    @SerializedName("data")
    T data;

    public final T getData() {
        return data;
    }
}
