package com.evledex.data.api.to;

import com.google.gson.annotations.SerializedName;

/**
 * A game vendor shown among the search suggestions.
 */
public class VendorTO {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
