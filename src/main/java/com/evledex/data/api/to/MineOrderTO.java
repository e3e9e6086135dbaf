/*
 * Describes one order record: money amounts as floats, app, guild and payment-channel ids, create
 * and pay times, status codes, a remark and the game name. Beyond its getters and setters, it only
 * serializes itself to a Parcel and back. That Parcel format is a fixed sequence of nineteen
 * values that differs from the field declaration order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class MineOrderTO  implements Parcelable {


    /** 金额 **/
    private float amount;
    /** 发放红包金额 **/
    private float redPocketAmount;
    private int appId;
    /** 玩家充值金额 **/
    private float chargeAmount;
    /**
     * chargeType, payStatus and refundStatus are raw int codes; this class defines no constants
     * for their values.
     */
    private int chargeType;
    /**
     * createTime and payTime are kept as raw long values with no conversion in this class.
     */
    private long createTime;
    private int guildId;
    /**
     * The order id is a String, unlike the other numeric ids, and is parcelled with writeString,
     * so it can be null.
     */
    private String id;
    /**
     * isFirstCharge is stored as an int rather than a boolean and is parcelled with writeInt.
     */
    private int isFirstCharge;
    private int mid;
    private long payTime;
    /** paymentChannel id **/
    private int pcTypeId;
    /** paymentChannel name **/
    private String pcTypeName;
    /** 备注 **/
    private String remark;
    /** 折扣 **/
    private float saleDiscount;
    /** 汇率 **/
    private float payChannelRate;
    /** 支付状态 **/
    private int payStatus;
    /** 退款状态 **/
    private int refundStatus;
    /** 游戏名 **/
    private String gameName;

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }

    public float getRedPocketAmount() {
        return redPocketAmount;
    }

    public void setRedPocketAmount(float redPocketAmount) {
        this.redPocketAmount = redPocketAmount;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public float getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(float chargeAmount) {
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

    public float getSaleDiscount() {
        return saleDiscount;
    }

    public void setSaleDiscount(float saleDiscount) {
        this.saleDiscount = saleDiscount;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public float getPayChannelRate() {
        return payChannelRate;
    }

    public void setPayChannelRate(float payChannelRate) {
        this.payChannelRate = payChannelRate;
    }

    /**
     * Leaves all amounts and ids at 0 and strings at null until they are set.
     */
    public MineOrderTO(){}

    /**
     * Returns 0 because nothing in the parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.amount);
        dest.writeInt(this.appId);
        dest.writeFloat(this.chargeAmount);
        dest.writeInt(this.chargeType);
        dest.writeLong(this.createTime);
        dest.writeInt(this.guildId);
        dest.writeString(this.id);
        dest.writeInt(this.isFirstCharge);
        dest.writeInt(this.mid);
        dest.writeLong(this.payTime);
        dest.writeInt(this.pcTypeId);
        dest.writeString(this.pcTypeName);
        dest.writeString(this.remark);
        dest.writeFloat(this.saleDiscount);
        dest.writeFloat(this.payChannelRate);
        dest.writeInt(this.payStatus);
        dest.writeInt(this.refundStatus);
        dest.writeString(this.gameName);
        // Appended at the end of the sequence, so it is also read last in the constructor.
        dest.writeFloat(this.redPocketAmount);
    }

    /**
     * Reads back in writeToParcel's order, and the types must match too. For example, createTime
     * was written with writeLong and needs readLong, since reading an int there would take half
     * its bytes and misalign the rest.
     */
    protected MineOrderTO(Parcel in) {
        this.amount = in.readFloat();
        this.appId = in.readInt();
        this.chargeAmount = in.readFloat();
        this.chargeType = in.readInt();
        this.createTime = in.readLong();
        this.guildId = in.readInt();
        this.id = in.readString();
        this.isFirstCharge = in.readInt();
        this.mid = in.readInt();
        this.payTime = in.readLong();
        this.pcTypeId = in.readInt();
        this.pcTypeName = in.readString();
        this.remark = in.readString();
        this.saleDiscount = in.readFloat();
        this.payChannelRate = in.readFloat();
        this.payStatus = in.readInt();
        this.refundStatus = in.readInt();
        this.gameName = in.readString();
        this.redPocketAmount = in.readFloat();
    }

    /**
     * Static CREATOR that Parcel uses to rebuild MineOrderTO objects and arrays of them.
     */
    public static final Parcelable.Creator<MineOrderTO> CREATOR = new Parcelable.Creator<MineOrderTO>() {
        @Override
        public MineOrderTO createFromParcel(Parcel source) {
            return new MineOrderTO(source);
        }

        @Override
        public MineOrderTO[] newArray(int size) {
            return new MineOrderTO[size];
        }
    };
}
