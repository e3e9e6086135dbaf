/*
 * Holds two groups of values: three fields Gson fills from the JSON keys "success", "challenge"
 * and "gt", and three geetest_ fields that have no annotation, so Gson maps them by their own
 * field names. Instances can also be passed between Android components as a Parcelable.
 * writeToParcel writes all six fields in a fixed order, and the Parcel constructor reads them back
 * in that same order.
 */
package com.evledex.accountshare;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Description:Gt用户实体
 * Gt相关字段从服务器传递过来的可能需要放在这里
 */

public class GtUserTO implements Parcelable {

    public static final int GT_CODE = 4000002;

    /**
     * With no SerializedName, the JSON key must match the field name exactly, for example
     * "geetest_challenge"; the same holds for the two fields below.
     */
    private String geetest_challenge;
    private String geetest_validate;
    private String geetest_seccode;

    @SerializedName("success")
    private int gtSuccess;

    @SerializedName("challenge")
    private String gtChallenge;

    @SerializedName("gt")
    private String gt;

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

    public GtUserTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout: the success int comes first, then the five strings. Any
        // change here must be mirrored in the Parcel constructor, or values land in the wrong
        // fields.
        dest.writeInt(this.gtSuccess);
        dest.writeString(this.gtChallenge);
        dest.writeString(this.gt);
        dest.writeString(this.geetest_challenge);
        dest.writeString(this.geetest_validate);
        dest.writeString(this.geetest_seccode);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. A string that was written as null comes back
     * as null.
     */
    protected GtUserTO(Parcel in) {
        this.gtSuccess = in.readInt();
        this.gtChallenge = in.readString();
        this.gt = in.readString();
        this.geetest_challenge = in.readString();
        this.geetest_validate = in.readString();
        this.geetest_seccode = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel. newArray only allocates the array,
     * so its elements start out null.
     */
    public static final Creator<GtUserTO> CREATOR = new Creator<GtUserTO>() {
        @Override
        public GtUserTO createFromParcel(Parcel source) {
            return new GtUserTO(source);
        }

        @Override
        public GtUserTO[] newArray(int size) {
            return new GtUserTO[size];
        }
    };
}
