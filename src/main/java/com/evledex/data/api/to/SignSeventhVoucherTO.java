/*
 * Describes the voucher given as a seventh-day sign-in reward: its amount, name, limit amount,
 * voucher type and rule text. It is carried inside SignResultTO and parcelled along with it.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class SignSeventhVoucherTO implements Parcelable {
    /**
     * amount and limitAmount are floats and go through the parcel with writeFloat and readFloat,
     * so they keep float precision rather than double.
     */
    private float amount;
    private String name;
    private float limitAmount;
    private int voucherType;//充值券类型
    private String ruleContent;//使用规则信息

    public float getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public float getLimitAmount() {
        return limitAmount;
    }

    public int getVoucherType() {
        return voucherType;
    }

    public String getRuleContent() {
        return ruleContent;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLimitAmount(float limitAmount) {
        this.limitAmount = limitAmount;
    }

    public void setVoucherType(int voucherType) {
        this.voucherType = voucherType;
    }

    public void setRuleContent(String ruleContent) {
        this.ruleContent = ruleContent;
    }

    public static final Parcelable.Creator<SignSeventhVoucherTO> CREATOR = new Parcelable.Creator<SignSeventhVoucherTO>() {
        @Override
        public SignSeventhVoucherTO createFromParcel(Parcel in) {
            return new SignSeventhVoucherTO(in);
        }

        @Override
        public SignSeventhVoucherTO[] newArray(int size) {
            return new SignSeventhVoucherTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is float, string, float, int, string, and the Parcel constructor reads
        // the same sequence. Any mismatch shifts every later value.
        dest.writeFloat(this.amount);
        dest.writeString(this.name);
        dest.writeFloat(this.limitAmount);
        dest.writeInt(this.voucherType);
        dest.writeString(this.ruleContent);
    }

    /**
     * Fields start at 0.0f, 0 and null until they are set.
     */
    public SignSeventhVoucherTO() {
    }

    /**
     * Reached through CREATOR, including when SignResultTO calls readParcelable for its
     * seventhVoucher.
     */
    protected SignSeventhVoucherTO(Parcel in) {
        this.amount = in.readFloat();
        this.name = in.readString();
        this.limitAmount = in.readFloat();
        this.voucherType = in.readInt();
        this.ruleContent = in.readString();
    }
}
