/*
 * Voucher value object with bean accessors that Android can pass between components as a Parcel.
 * writeToParcel and the Parcel constructor must use the same field order, because Parcel reads are
 * positional: two floats, then three strings, then an int. CREATOR is what the framework calls to
 * rebuild single instances and arrays.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class VoucherTO implements Parcelable {

    private float amount;
    private float limitAmount;
    private String name;
    private String ruleContent;
    private String ruleTimeContent;
    private int voucherType;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getLimitAmount() {
        return limitAmount;
    }

    public void setLimitAmount(float limitAmount) {
        this.limitAmount = limitAmount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRuleContent() {
        return ruleContent;
    }

    public void setRuleContent(String ruleContent) {
        this.ruleContent = ruleContent;
    }

    public String getRuleTimeContent() {
        return ruleTimeContent;
    }

    public void setRuleTimeContent(String ruleTimeContent) {
        this.ruleTimeContent = ruleTimeContent;
    }

    public int getVoucherType() {
        return voucherType;
    }

    public void setVoucherType(int voucherType) {
        this.voucherType = voucherType;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format. A new field must be written and read at the same
     * position in both this method and the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.amount);
        dest.writeFloat(this.limitAmount);
        dest.writeString(this.name);
        dest.writeString(this.ruleContent);
        dest.writeString(this.ruleTimeContent);
        dest.writeInt(this.voucherType);
    }

    /**
     * Fields keep their defaults of 0 and null until the setters run.
     */
    public VoucherTO() {

    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A mismatch would shift
     * every later value, for example putting a rule string into name.
     */
    protected VoucherTO(Parcel in) {
        this.amount = in.readFloat();
        this.limitAmount = in.readFloat();
        this.name = in.readString();
        this.ruleContent = in.readString();
        this.ruleTimeContent = in.readString();
        this.voucherType = in.readInt();
    }

    /**
     * Android finds this public static field by name when unparcelling, so renaming or removing it
     * breaks reading a VoucherTO from a Parcel.
     */
    public static final Creator<VoucherTO> CREATOR = new Creator<VoucherTO>() {
        @Override
        public VoucherTO createFromParcel(Parcel source) {
            return new VoucherTO(source);
        }

        @Override
        public VoucherTO[] newArray(int size) {
            return new VoucherTO[size];
        }
    };
}
