/*
 * Holds a real-name status string together with a name and an ID number. An instance is built
 * empty, from the three values, or from a Parcel. It is parceled in the order status, name,
 * number.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

//实名认证
public class IDCardTO implements Parcelable {

    /**
     * Because realStatus is a String, matching it against these constants needs equals. The
     * constructors and setter accept any value, including null.
     */
    public static final String CHECK_IDCARD = "0";

    public static final String CHECK_SKIP = "1";

    private String realStatus;// 0身份证实名 1跳过实名
    private String realName;// 真实姓名
    private String idCard;// 身份证

    public IDCardTO() {
    }

    /**
     * Stores the arguments as given, with no check for null or format.
     */
    public IDCardTO(String realStatus, String realName, String idCard) {
        this.realStatus = realStatus;
        this.realName = realName;
        this.idCard = idCard;
    }

    public String getRealStatus() {
        return realStatus;
    }

    public void setRealStatus(String realStatus) {
        this.realStatus = realStatus;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.realStatus);
        dest.writeString(this.realName);
        dest.writeString(this.idCard);
    }

    /**
     * Reads realStatus, realName and idCard in the same order writeToParcel writes them. Swapping
     * any two would put the wrong text in each field.
     */
    protected IDCardTO(Parcel in) {
        this.realStatus = in.readString();
        this.realName = in.readString();
        this.idCard = in.readString();
    }

    public static final Creator<IDCardTO> CREATOR = new Creator<IDCardTO>() {
        @Override
        public IDCardTO createFromParcel(Parcel source) {
            return new IDCardTO(source);
        }

        @Override
        public IDCardTO[] newArray(int size) {
            return new IDCardTO[size];
        }
    };
}
