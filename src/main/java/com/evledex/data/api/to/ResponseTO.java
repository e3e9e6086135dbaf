/*
 * Holds the status code and message of a server reply, read from the JSON keys code and msg. It
 * carries both through parcels as an int followed by a string. isSuccess and hasTokenError compare
 * the code against the constants declared here.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * <pre>
 *  响应消息传输对象
 * </pre>
 */
public class ResponseTO implements Parcelable {
    /**
     * Only 200 counts as success; a 204 reply makes isSuccess return false.
     */
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NO_RECORD_FOUND = 204;
    public static final int CODE_ERROR_TOKEN = 403;
    public static final int CODE_ERROR_SERVER = 500;
    public static final int CODE_ERROR_OTHERSERVER = 501;

    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;

    public ResponseTO() {
    }

    /**
     * Reads code and then msg, the order writeToParcel writes them.
     */
    public ResponseTO(Parcel in) {
        this.code = in.readInt();
        this.msg = in.readString();
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean hasTokenError() {
        return code == CODE_ERROR_TOKEN;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns msg, the same field that setErrorInfo writes.
     */
    public String getErrorInfo() {
        return msg;
    }

    public void setErrorInfo(String errorInfo) {
        this.msg = errorInfo;
    }

    /**
     * Gives Gson the reflected type List<ResponseTO>, which it needs to parse a JSON array because
     * the generic argument is erased at runtime.
     */
    public static Type getTypeToken() {
        return new TypeToken<List<ResponseTO>>() {
        }.getType();
    }
}
