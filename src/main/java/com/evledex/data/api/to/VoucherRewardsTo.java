/*
 * Holds one voucher reward entry: content text, a qkId, a receive type, a status and a nested
 * VoucherTO. Its only constructor is the protected Parcel one, which is reached through CREATOR.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class VoucherRewardsTo implements Parcelable {

    /**
     * Although it is declared before the fields, Android still finds this field by name when
     * unparcelling.
     */
    public static final Creator<VoucherRewardsTo> CREATOR = new Creator<VoucherRewardsTo>() {
        @Override
        public VoucherRewardsTo createFromParcel(Parcel in) {
            return new VoucherRewardsTo(in);
        }

        @Override
        public VoucherRewardsTo[] newArray(int size) {
            return new VoucherRewardsTo[size];
        }
    };

    private String content;
    private int qkId;
    private int receiveType;//礼包类型
    private int status;
    private VoucherTO voucherTO;

    /**
     * Reads a string, three ints and then the voucher, which is the order writeToParcel uses. The
     * VoucherTO class loader lets readParcelable locate that type's CREATOR.
     */
    protected VoucherRewardsTo(Parcel in) {
        this.content = in.readString();
        this.qkId = in.readInt();
        this.receiveType = in.readInt();
        this.status = in.readInt();
        this.voucherTO = in.readParcelable(VoucherTO.class.getClassLoader());
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getQkId() {
        return qkId;
    }

    public void setQkId(int qkId) {
        this.qkId = qkId;
    }

    public int getReceiveType() {
        return receiveType;
    }

    public void setReceiveType(int receiveType) {
        this.receiveType = receiveType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public VoucherTO getVoucherTO() {
        return voucherTO;
    }

    public void setVoucherTO(VoucherTO voucherTO) {
        this.voucherTO = voucherTO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeInt(this.qkId);
        dest.writeInt(this.receiveType);
        dest.writeInt(this.status);
        // Unlike the other fields, the voucher is written with the caller's flags passed through.
        // A null voucher is written as a null marker and comes back as null.
        dest.writeParcelable(this.voucherTO, flags);
    }
}
