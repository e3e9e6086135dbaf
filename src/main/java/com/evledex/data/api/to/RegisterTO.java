/*
 * Holds a server reply made of a numeric code, a desc text and three more values (challenge, gt,
 * success), which Gson fills from JSON and Android can pass between components as a Parcelable. A
 * Parcel stores values without names, so writeToParcel and the Parcel constructor must handle the
 * five fields in the same order and with the same types.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RegisterTO implements Parcelable {

    @SerializedName("code")
    private int code;
    @SerializedName("desc")
    private String desc;
    private String challenge;
    private String gt;
    private int    success;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getGt() {
        return gt;
    }

    public int getSuccess() {
        return success;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setGt(String gt) {
        this.gt = gt;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public RegisterTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.desc);
        dest.writeString(this.challenge);
        dest.writeString(this.gt);
        dest.writeInt(this.success);
    }

    /**
     * Reached through CREATOR and reads values in write order, so a new field has to be added at
     * the same position here and in writeToParcel.
     */
    protected RegisterTO(Parcel in) {
        this.code = in.readInt();
        this.desc = in.readString();
        this.challenge = in.readString();
        this.gt = in.readString();
        this.success = in.readInt();
    }

    public static final Parcelable.Creator<RegisterTO> CREATOR = new Parcelable.Creator<RegisterTO>() {
        @Override
        public RegisterTO createFromParcel(Parcel source) {
            return new RegisterTO(source);
        }

        @Override
        public RegisterTO[] newArray(int size) {
            return new RegisterTO[size];
        }
    };
}
