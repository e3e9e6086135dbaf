/*
 * Holds one sign-in reward result that Gson fills from JSON and that Android passes between
 * components as a Parcelable. It carries the day number, the basic reward, and the seventh-day
 * reward, which is either money or a nested SignSeventhVoucherTO, next to three fields whose JSON
 * keys are remapped by @SerializedName. writeToParcel and the protected Parcel constructor must
 * handle the fields in the same order and with the same types, and Android rebuilds instances
 * through CREATOR.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SignResultTO implements Parcelable{
    /**
     * These codes match the values listed on seventhRewardType; basicsRewardType documents only
     * the value 1.
     */
    public static final int TYPE_RED_PACKET = 1;//红包
    public static final int TYPE_VOUCHER = 2;//充值券
    public static final int TYPE_VOUCHER_OVERLAY = 3;//充值券叠加

    private int days;//第几天

    private int basicsRedMoney;//基础奖励

    private int basicsRewardType;//基础奖励类型,1-红包

    private int seventhRedMoney;//第七天红包,类型为1

    private int seventhRewardType;//1红包、2充值券、3充值券叠加

    private SignSeventhVoucherTO seventhVoucher;//充值券,第七天充值券

    /**
     * Gson reads the JSON key "success" into this field, and likewise "challenge" and "gt" below,
     * so renaming these Java fields does not change the wire format.
     */
    @SerializedName("success")
    private int gtSuccess;

    @SerializedName("challenge")
    private String gtChallenge;

    @SerializedName("gt")
    private String gt;

    public int getBasicsRedMoney() {
        return basicsRedMoney;
    }

    public int getBasicsRewardType() {
        return basicsRewardType;
    }

    public int getSeventhRedMoney() {
        return seventhRedMoney;
    }

    public int getSeventhRewardType() {
        return seventhRewardType;
    }

    public SignSeventhVoucherTO getSeventhVoucher() {
        return seventhVoucher;
    }

    public void setBasicsRedMoney(int basicsRedMoney) {
        this.basicsRedMoney = basicsRedMoney;
    }

    public void setBasicsRewardType(int basicsRewardType) {
        this.basicsRewardType = basicsRewardType;
    }

    public void setSeventhRedMoney(int seventhRedMoney) {
        this.seventhRedMoney = seventhRedMoney;
    }

    public void setSeventhRewardType(int seventhRewardType) {
        this.seventhRewardType = seventhRewardType;
    }

    public void setSeventhVoucher(SignSeventhVoucherTO seventhVoucher) {
        this.seventhVoucher = seventhVoucher;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getGtSuccess() {
        return gtSuccess;
    }

    public String getGtChallenge() {
        return gtChallenge;
    }

    public String getGt() {
        return gt;
    }

    public void setGtSuccess(int gtSuccess) {
        this.gtSuccess = gtSuccess;
    }

    public void setGtChallenge(String gtChallenge) {
        this.gtChallenge = gtChallenge;
    }

    public void setGt(String gt) {
        this.gt = gt;
    }

    /**
     * Android looks this field up by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<SignResultTO> CREATOR = new Parcelable.Creator<SignResultTO>() {
        @Override
        public SignResultTO createFromParcel(Parcel in) {
            return new SignResultTO(in);
        }

        @Override
        public SignResultTO[] newArray(int size) {
            return new SignResultTO[size];
        }
    };

    /**
     * Leaves every int at 0 and the voucher and both strings at null until setters or Gson fill
     * them.
     */
    public SignResultTO() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.days);
        dest.writeInt(this.basicsRedMoney);
        dest.writeInt(this.basicsRewardType);
        dest.writeInt(this.seventhRedMoney);
        dest.writeInt(this.seventhRewardType);
        // A null voucher is written as a null marker, and readParcelable in the constructor
        // returns null for it.
        dest.writeParcelable(this.seventhVoucher, 0);
        dest.writeInt(this.gtSuccess);
        dest.writeString(this.gtChallenge);
        dest.writeString(this.gt);
    }

    /**
     * Reads in exactly the order writeToParcel writes: five ints, the voucher, one int, then two
     * strings. A new field must go in at the same position in both methods.
     */
    protected SignResultTO(Parcel in) {
        this.days = in.readInt();
        this.basicsRedMoney = in.readInt();
        this.basicsRewardType = in.readInt();
        this.seventhRedMoney = in.readInt();
        this.seventhRewardType = in.readInt();
        // The voucher's class loader is passed so that the nested Parcelable's CREATOR can be
        // found.
        this.seventhVoucher = in.readParcelable(SignSeventhVoucherTO.class.getClassLoader());
        this.gtSuccess = in.readInt();
        this.gtChallenge = in.readString();
        this.gt = in.readString();
    }
}
