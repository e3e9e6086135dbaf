package com.evledex.accountshare.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the account server's replies: the result code and message, sent as "code" and "msg" at
 * the top level of the reply. 200 means success.
 * <p>
 * Parcel layout: errorCode, errorMsg. Subclasses append their own fields after these.
 */
public class ResTO implements Parcelable {

    public static final int CODE_SUCCESS = 200;

    @SerializedName("code")
    private int errorCode;
    @SerializedName("msg")
    private String errorMsg;

    public ResTO() {
    }

    protected ResTO(Parcel in) {
        this.errorCode = in.readInt();
        this.errorMsg = in.readString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean hasError() {
        return errorCode != CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "ResTO{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ResTO other = (ResTO) obj;
        return errorCode == other.errorCode
                && (errorMsg == null ? other.errorMsg == null : errorMsg.equals(other.errorMsg));
    }

    @Override
    public int hashCode() {
        return 31 * errorCode + (errorMsg == null ? 0 : errorMsg.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMsg);
    }
}
