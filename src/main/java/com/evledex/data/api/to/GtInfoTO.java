/*
 * Carries two groups of verification-challenge values. The first three fields are filled from the
 * server JSON keys success, challenge and gt. The three geetest_ fields are set through their
 * setters. All six are parceled in declaration order so the object can be handed between Android
 * components.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

//gt信息注册
public class GtInfoTO implements Parcelable {

    /**
     * Has the same value as GiftAccountSingleTO.CODE_NEED_GT_VEVIRY. Nothing in this class
     * compares against it.
     */
    public static final int GT_CODE = 4000002;

    /********极验验证码返回参数*****/
    @SerializedName("success")
    private int gtSuccess;
    @SerializedName("challenge")
    private String gtChallenge;
    @SerializedName("gt")
    private String gt;

    /********极验验证后返回的参数*****/
    private String geetest_challenge;
    /**
     * Like geetest_challenge above, this field and geetest_seccode have no SerializedName, so Gson
     * reads and writes them under their own field names, underscores included.
     */
    private String geetest_validate;
    private String geetest_seccode;

    public String getGeetest_challenge() {
        return geetest_challenge;
    }

    public void setGeetest_challenge(String geetest_challenge) {
        this.geetest_challenge = geetest_challenge;
    }

    public String getGeetest_validate() {
        return geetest_validate;
    }

    public void setGeetest_validate(String geetest_validate) {
        this.geetest_validate = geetest_validate;
    }

    public String getGeetest_seccode() {
        return geetest_seccode;
    }

    public void setGeetest_seccode(String geetest_seccode) {
        this.geetest_seccode = geetest_seccode;
    }

    /**
     * gtSuccess is an int taken from the JSON key success. Nothing in this class interprets its
     * value.
     */
    public int getGtSuccess() {
        return gtSuccess;
    }

    public void setGtSuccess(int gtSuccess) {
        this.gtSuccess = gtSuccess;
    }

    public String getGtChallenge() {
        return gtChallenge;
    }

    public void setGtChallenge(String gtChallenge) {
        this.gtChallenge = gtChallenge;
    }

    public String getGt() {
        return gt;
    }

    public void setGt(String gt) {
        this.gt = gt;
    }

    public GtInfoTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three server fields before the three geetest_ fields. The Parcel constructor
     * reads them back in this exact order, so both methods must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gtSuccess);
        dest.writeString(this.gtChallenge);
        dest.writeString(this.gt);
        dest.writeString(this.geetest_challenge);
        dest.writeString(this.geetest_validate);
        dest.writeString(this.geetest_seccode);
    }

    protected GtInfoTO(Parcel in) {
        this.gtSuccess = in.readInt();
        this.gtChallenge = in.readString();
        this.gt = in.readString();
        this.geetest_challenge = in.readString();
        this.geetest_validate = in.readString();
        this.geetest_seccode = in.readString();
    }

    public static final Creator<GtInfoTO> CREATOR = new Creator<GtInfoTO>() {
        @Override
        public GtInfoTO createFromParcel(Parcel source) {
            return new GtInfoTO(source);
        }

        @Override
        public GtInfoTO[] newArray(int size) {
            return new GtInfoTO[size];
        }
    };
}
