/*
 * Parcelable record of one payment channel: creation time, internal and display names, status and
 * type codes, and an icon flag. Fields are written and read in one fixed order, and the boolean
 * travels as a single byte.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 充值渠道
 */
public class ChargeChannelTO implements Parcelable{

    public long createTime;
    public String name;
    public String showName;
    public int status;
    public int typeId;
    public boolean hasIcon;

    public ChargeChannelTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.createTime);
        dest.writeString(this.name);
        dest.writeString(this.showName);
        dest.writeInt(this.status);
        dest.writeInt(this.typeId);
        // The boolean is stored as byte 1 or 0.
        dest.writeByte(hasIcon ? (byte) 1 : (byte) 0);
    }

    protected ChargeChannelTO(Parcel in) {
        this.createTime = in.readLong();
        this.name = in.readString();
        this.showName = in.readString();
        this.status = in.readInt();
        this.typeId = in.readInt();
        // Any non-zero byte reads back as true.
        this.hasIcon = in.readByte() != 0;
    }

    public static final Creator<ChargeChannelTO> CREATOR = new Creator<ChargeChannelTO>() {
        public ChargeChannelTO createFromParcel(Parcel source) {
            return new ChargeChannelTO(source);
        }

        public ChargeChannelTO[] newArray(int size) {
            return new ChargeChannelTO[size];
        }
    };
}
