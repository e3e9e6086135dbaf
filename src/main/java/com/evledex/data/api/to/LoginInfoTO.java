/*
 * Carries one login or registration request: a source code in fromWhere plus credential strings.
 * The private full constructor is reached through three factories. Each factory fills only the
 * fields for its kind of request and leaves the rest null. The object can also travel between
 * Android components through writeToParcel and the Parcel constructor.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginInfoTO implements Parcelable {

    //标识登录来源
    private int fromWhere;

    private String name;

    private String psw;

    private String emi;

    private String phone;

    private String code;

    private String registerName;

    private String registerPsw;

    /**
     * Takes every field positionally; the factories below pass null for the ones their request
     * kind does not use.
     */
    private LoginInfoTO(int fromWhere, String name, String psw, String emi, String phone, String code, String registerName, String registerPsw) {
        this.fromWhere = fromWhere;
        this.name = name;
        this.psw = psw;
        this.emi = emi;
        this.phone = phone;
        this.code = code;
        this.registerName = registerName;
        this.registerPsw = registerPsw;
    }

    /**
     * Phone login sets only phone and code. For example, createPhoneLogin(1, phone, code) leaves
     * name, psw, emi and both register fields null.
     */
    public static LoginInfoTO createPhoneLogin(int fromWhere, String phone, String code) {
        return new LoginInfoTO(fromWhere, null, null, null, phone, code, null, null);
    }

    /**
     * Account login fills name, psw and emi; phone, code and the register fields stay null.
     */
    public static LoginInfoTO createUserLogin(int fromWhere, String name, String psw, String emi) {
        return new LoginInfoTO(fromWhere, name, psw, emi, null, null, null, null);
    }

    /**
     * Registration stores userName in registerName and psw in registerPsw, not in name and psw, so
     * getName returns null for such an object.
     */
    public static LoginInfoTO createUserRegister(int fromWhere, String userName, String psw) {
        return new LoginInfoTO(fromWhere, null, null, null, null, null, userName, psw);
    }


    public int getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public String getEmi() {
        return emi;
    }

    public void setEmi(String emi) {
        this.emi = emi;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRegisterName() {
        return registerName;
    }

    public void setRegisterName(String registerName) {
        this.registerName = registerName;
    }

    public String getRegisterPsw() {
        return registerPsw;
    }

    public void setRegisterPsw(String registerPsw) {
        this.registerPsw = registerPsw;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the seven string fields in this order, then fromWhere. The Parcel constructor reads them back in the
     * same order, and null entries stay null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.psw);
        dest.writeString(this.emi);
        dest.writeString(this.phone);
        dest.writeString(this.code);
        dest.writeString(this.registerName);
        dest.writeString(this.registerPsw);
        dest.writeInt(this.fromWhere);
    }

    /**
     * Leaves all strings null and fromWhere 0 until setters are called.
     */
    public LoginInfoTO() {
    }

    protected LoginInfoTO(Parcel in) {
        this.name = in.readString();
        this.psw = in.readString();
        this.emi = in.readString();
        this.phone = in.readString();
        this.code = in.readString();
        this.registerName = in.readString();
        this.registerPsw = in.readString();
        this.fromWhere = in.readInt();
    }

    /**
     * Used by Android to rebuild LoginInfoTO instances and arrays from a parcel.
     */
    public static final Creator<LoginInfoTO> CREATOR = new Creator<LoginInfoTO>() {
        @Override
        public LoginInfoTO createFromParcel(Parcel source) {
            return new LoginInfoTO(source);
        }

        @Override
        public LoginInfoTO[] newArray(int size) {
            return new LoginInfoTO[size];
        }
    };
}
