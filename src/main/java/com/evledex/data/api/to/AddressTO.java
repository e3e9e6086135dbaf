/*
 * Holds one address record with two ids, four contact strings and a default flag, as a bean with
 * getters and setters, and carries it through a Parcel. writeToParcel and the Parcel constructor
 * keep one fixed order: two longs, four strings, then one byte for the flag. Any new field has to
 * be added at the same position in both methods, or every later value is read from the wrong
 * bytes.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressTO implements Parcelable {

    /**
     id	是	long	主键，默认0
     mid	否	long	用户id，默认0
     contactName	否	string	收件人
     contactPhone	否	string	收件人电话(可空)
     contactAddress	否	string	收件详细地址
     contactZipCode	否	string	邮政编码
     defaultIs	否	boolean	是否为默认地址，默认为false
     */

    private long id;
    private long mid;
    private String contactName;
    private String contactPhone;
    private String contactAddress;
    private String contactZipCode;
    private boolean defaultIs;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public String getContactZipCode() {
        return contactZipCode;
    }

    public void setContactZipCode(String contactZipCode) {
        this.contactZipCode = contactZipCode;
    }

    public boolean isDefaultIs() {
        return defaultIs;
    }

    public void setDefaultIs(boolean defaultIs) {
        this.defaultIs = defaultIs;
    }

    public AddressTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the parcel layout that the Parcel constructor below reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.mid);
        dest.writeString(this.contactName);
        dest.writeString(this.contactPhone);
        dest.writeString(this.contactAddress);
        dest.writeString(this.contactZipCode);
        // The flag is stored as a byte, 1 for true and 0 for false, to pair with the readByte in
        // the constructor.
        dest.writeByte(this.defaultIs ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; reading a long where a string was
     * written would misalign everything after it.
     */
    protected AddressTO(Parcel in) {
        this.id = in.readLong();
        this.mid = in.readLong();
        this.contactName = in.readString();
        this.contactPhone = in.readString();
        this.contactAddress = in.readString();
        this.contactZipCode = in.readString();
        // Any nonzero byte counts as true, so a written 1 reads back as true and a written 0 as
        // false.
        this.defaultIs = in.readByte() != 0;
    }

    public static final Creator<AddressTO> CREATOR = new Creator<AddressTO>() {
        @Override
        public AddressTO createFromParcel(Parcel source) {
            return new AddressTO(source);
        }

        @Override
        public AddressTO[] newArray(int size) {
            return new AddressTO[size];
        }
    };
}
