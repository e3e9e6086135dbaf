/*
 * Holds the three strings of a verification result, a challenge, a validate value and a seccode,
 * which Gson reads and writes under the JSON keys named in each field's annotation.
 */
package com.evledex.ui.widget.geetest;

import com.google.gson.annotations.SerializedName;

public final class GeetestResult {
    /**
     * Gson matches each field to the annotated key and not the field name, so renaming a field
     * keeps the JSON format.
     */
    @SerializedName("geetest_challenge")
    private String challenge;
    @SerializedName("geetest_validate")
    private String validate;
    @SerializedName("geetest_seccode")
    private String seccode;

    public final String getChallenge() {
        return challenge;
    }

    public final void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public final String getValidate() {
        return validate;
    }

    public final void setValidate(String validate) {
        this.validate = validate;
    }

    public final String getSeccode() {
        return seccode;
    }

    public final void setSeccode(String seccode) {
        this.seccode = seccode;
    }
}
