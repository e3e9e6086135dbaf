/*
 * Holds one charge order as received from JSON, where Gson maps each field from the key in its
 * @SerializedName annotation, and lets it cross Android component boundaries as a Parcelable. The
 * getters and setters only read and write the fields. writeToParcel flattens the fields into a
 * Parcel, and the Parcel constructor, reached through CREATOR, reads them back. A Parcel carries
 * no field names, so both methods must handle the same fields in the same order with the same
 * types. The nested discount info travels as its own Parcelable.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChargeOrderTO implements Parcelable{
    @SerializedName("amount")
    private double amount;
    @SerializedName("appId")
    private int appId;
    @SerializedName("chargeAmount")
    private double chargeAmount;
    @SerializedName("chargeType")
    private int chargeType;
    @SerializedName("createTime")
    private long createTime;
    @SerializedName("gameName")
    private String gameName;
    @SerializedName("guildId")
    private int guildId;
    @SerializedName("id")
    private String id;
    /**
     * Package-private, unlike most fields, but Gson still fills it from the "icon" key because
     * Gson reads fields regardless of access modifier.
     */
    @SerializedName("icon")
    String icon;
    /**
     * Kept as the int the server sends rather than a boolean, so callers compare the raw value
     * themselves.
     */
    @SerializedName("isFirstCharge")
    private int isFirstCharge;
    @SerializedName("mid")
    private int mid;
    @SerializedName("payStatus")
    private int payStatus;
    @SerializedName("payTime")
    private long payTime;
    @SerializedName("pcTypeId")
    private int pcTypeId;
    @SerializedName("pcTypeName")
    private String pcTypeName;
    @SerializedName("remark")
    private String remark;
    @SerializedName("saleDiscount")
    private double saleDiscount;
    /**
     * A nested object that stays null when the JSON has no "discountInfo" key; writeParcelable and
     * readParcelable carry that null through a Parcel round trip.
     */
    @SerializedName("discountInfo")
    ResDisCountInfoTO discountInfo;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public double getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(double chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getGuildId() {
        return guildId;
    }

    public void setGuildId(int guildId) {
        this.guildId = guildId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsFirstCharge() {
        return isFirstCharge;
    }

    public void setIsFirstCharge(int isFirstCharge) {
        this.isFirstCharge = isFirstCharge;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public int getPcTypeId() {
        return pcTypeId;
    }

    public void setPcTypeId(int pcTypeId) {
        this.pcTypeId = pcTypeId;
    }

    public String getPcTypeName() {
        return pcTypeName;
    }

    public void setPcTypeName(String pcTypeName) {
        this.pcTypeName = pcTypeName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getSaleDiscount() {
        return saleDiscount;
    }

    public void setSaleDiscount(double saleDiscount) {
        this.saleDiscount = saleDiscount;
    }

    public ResDisCountInfoTO getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(ResDisCountInfoTO discountInfo) {
        this.discountInfo = discountInfo;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the declaration order (icon comes after saleDiscount here).
        // The Parcel constructor must keep exactly this sequence, or every later value would be
        // read into the wrong field.
        dest.writeDouble(this.amount);
        dest.writeInt(this.appId);
        dest.writeDouble(this.chargeAmount);
        dest.writeInt(this.chargeType);
        dest.writeLong(this.createTime);
        dest.writeString(this.gameName);
        dest.writeInt(this.guildId);
        dest.writeString(this.id);
        dest.writeInt(this.isFirstCharge);
        dest.writeInt(this.mid);
        dest.writeInt(this.payStatus);
        dest.writeLong(this.payTime);
        dest.writeInt(this.pcTypeId);
        dest.writeString(this.pcTypeName);
        dest.writeString(this.remark);
        dest.writeDouble(this.saleDiscount);
        dest.writeString(this.icon);
        // The caller's flags are passed on so the nested object is written under the same
        // conditions as this one.
        dest.writeParcelable(this.discountInfo, flags);
    }

    /**
     * A no-argument constructor lets Gson and callers create an empty order and fill it
     * afterwards.
     */
    public ChargeOrderTO() {
    }

    /**
     * Mirrors writeToParcel step by step. Adding a field means adding a write there and a read
     * here at the same position.
     */
    protected ChargeOrderTO(Parcel in) {
        this.amount = in.readDouble();
        this.appId = in.readInt();
        this.chargeAmount = in.readDouble();
        this.chargeType = in.readInt();
        this.createTime = in.readLong();
        this.gameName = in.readString();
        this.guildId = in.readInt();
        this.id = in.readString();
        this.isFirstCharge = in.readInt();
        this.mid = in.readInt();
        this.payStatus = in.readInt();
        this.payTime = in.readLong();
        this.pcTypeId = in.readInt();
        this.pcTypeName = in.readString();
        this.remark = in.readString();
        this.saleDiscount = in.readDouble();
        this.icon = in.readString();
        // The class loader of ResDisCountInfoTO is used to resolve the class name that
        // writeParcelable stored.
        this.discountInfo = in.readParcelable(ResDisCountInfoTO.class.getClassLoader());
    }

    /**
     * Android finds this field by reflection when it unparcels the class, so it must stay public,
     * static, final and named CREATOR.
     */
    public static final Parcelable.Creator<ChargeOrderTO> CREATOR = new Parcelable.Creator<ChargeOrderTO>() {
        @Override
        public ChargeOrderTO createFromParcel(Parcel source) {
            return new ChargeOrderTO(source);
        }

        @Override
        public ChargeOrderTO[] newArray(int size) {
            // Returns an array of nulls that the Parcel machinery fills with instances.
            return new ChargeOrderTO[size];
        }
    };
}
