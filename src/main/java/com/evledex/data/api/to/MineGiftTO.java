/*
 * Holds one gift record: item ids and name, a description, two icon strings, an account, a
 * password and its usage text, channel and sale-setting ids, a status string, an exchange time and
 * an expiry value. It is a plain bean whose getters return stored values unchanged, including
 * null. It moves between Android components as a Parcelable.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class MineGiftTO implements Parcelable {

    private String account;
    private String accountUsage;
    private int channelId;
    /**
     * exchangeDate is a long while expireDate is a String, so the two dates need different
     * handling when shown or compared.
     */
    private long exchangeDate;
    private String expireDate;
    private String hdIcon;
    private String icon;
    private int id;
    private String itemDescription;
    private int itemId;
    private String itemName;
    private String password;
    private int saleSettingId;
    private String status;

    /**
     * Getters return fields as stored and make no null-to-empty conversion.
     */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountUsage() {
        return accountUsage;
    }

    public void setAccountUsage(String accountUsage) {
        this.accountUsage = accountUsage;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public long getExchangeDate() {
        return exchangeDate;
    }

    public void setExchangeDate(long exchangeDate) {
        this.exchangeDate = exchangeDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getHdIcon() {
        return hdIcon;
    }

    public void setHdIcon(String hdIcon) {
        this.hdIcon = hdIcon;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSaleSettingId() {
        return saleSettingId;
    }

    public void setSaleSettingId(int saleSettingId) {
        this.saleSettingId = saleSettingId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Zero says the parcel contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.account);
        dest.writeString(this.accountUsage);
        dest.writeInt(this.channelId);
        dest.writeLong(this.exchangeDate);
        dest.writeString(this.expireDate);
        dest.writeString(this.hdIcon);
        dest.writeString(this.icon);
        dest.writeInt(this.id);
        dest.writeString(this.itemDescription);
        dest.writeInt(this.itemId);
        dest.writeString(this.itemName);
        dest.writeString(this.password);
        dest.writeInt(this.saleSettingId);
        dest.writeString(this.status);
    }

    /**
     * Leaves every field at null or 0 until the setters fill them.
     */
    public MineGiftTO() {
    }

    /**
     * Mirrors writeToParcel read for read; for example, after account and accountUsage it reads
     * channelId as an int and exchangeDate as a long.
     */
    protected MineGiftTO(Parcel in) {
        this.account = in.readString();
        this.accountUsage = in.readString();
        this.channelId = in.readInt();
        this.exchangeDate = in.readLong();
        this.expireDate = in.readString();
        this.hdIcon = in.readString();
        this.icon = in.readString();
        this.id = in.readInt();
        this.itemDescription = in.readString();
        this.itemId = in.readInt();
        this.itemName = in.readString();
        this.password = in.readString();
        this.saleSettingId = in.readInt();
        this.status = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances, and it builds arrays
     * through newArray.
     */
    public static final Creator<MineGiftTO> CREATOR = new Creator<MineGiftTO>() {
        @Override
        public MineGiftTO createFromParcel(Parcel source) {
            return new MineGiftTO(source);
        }

        @Override
        public MineGiftTO[] newArray(int size) {
            return new MineGiftTO[size];
        }
    };
}
