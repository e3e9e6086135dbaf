package com.evledex.data.api.to;

import com.google.gson.annotations.SerializedName;

/**
 * One search suggestion: the name of a matching game.
 */
public class SearchResourceTO {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
