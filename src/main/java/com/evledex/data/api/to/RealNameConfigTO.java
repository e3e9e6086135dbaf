/*
 * Holds a real-name configuration pair, operation and userStatus, as plain ints from JSON, with
 * public constants naming the values they are compared against. Parceling writes the two ints in
 * order, and the protected Parcel constructor reads them back in that same order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RealNameConfigTO implements Parcelable {
    /**
     * 实名制开
     */
    public static final int OPERATION_MUST = 1;
    /**
     * 需要实名制
     */
    public static final int OPERATION_NEED = 2;
    /**
     * 实名制关
     */
    public static final int OPERATION_CLOSE = 3;

    /**
     * 用户实名制认证失败
     */
    public static final int USERSTATUS_FAIL = 0;
    /**
     * USERSTATUS_SUCCESS and USERSTATUS_GOON have no description here; this class never checks
     * operation or userStatus against any of these constants, so the JSON or a setter can store
     * values outside them.
     */
    public static final int USERSTATUS_SUCCESS = 1;
    public static final int USERSTATUS_GOON = 2;
    /**
     * 未认证
     */
    public static final int USERSTATUS_UNAUTHORIZED = -1;

    @SerializedName("operation")
    private int operation;
    @SerializedName("userStatus")
    private int userStatus;

    public int getOperation() {
        return operation;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public RealNameConfigTO() {
    }

    @Override
    public String toString() {
        return "RealNameOptionsTO{" +
               "operation='" + operation + '\'' +
               ", userStatus='" + userStatus + '\'' +
               '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.operation);
        dest.writeInt(this.userStatus);
    }

    /**
     * The constructor is protected rather than private, so subclasses can call it, and it reads
     * operation before userStatus to match writeToParcel.
     */
    protected RealNameConfigTO(Parcel in) {
        this.operation = in.readInt();
        this.userStatus = in.readInt();
    }

    public static final Creator<RealNameConfigTO> CREATOR
            = new Creator<RealNameConfigTO>() {
        @Override
        public RealNameConfigTO createFromParcel(Parcel source) {
            return new RealNameConfigTO(source);
        }

        @Override
        public RealNameConfigTO[] newArray(int size) {
            return new RealNameConfigTO[size];
        }
    };
}
