/*
 * Response wrapper whose "data" field Gson fills with a list of ProfitTO entries.
 */
package com.evledex.data.api.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ProfitListTO extends BaseResponse {

    @SerializedName("data")
    private List<ProfitTO> data;

    public final List<ProfitTO> getData() {
        return data;
    }
}
