/*
 * Holds customer-service contact details under a guild id: a phone number, a QQ number and a
 * WeChat id, all kept as strings. Gson reads weChat from the JSON key "weixin", and the other
 * fields use their own names. The object crosses process or screen boundaries as a Parcel, written
 * and read in the order guildId, id, phone, qq, weChat.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CustomerServiceTO implements Parcelable {
    private int guildId;
    private int id;
    private String phone;
    private String qq;
    @SerializedName("weixin")
    private String weChat;

    public int getGuildId() {
        return guildId;
    }

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setGuildId(int guildId) {
        this.guildId = guildId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any of the three strings may be null. writeString records the null and readString restores
     * it, so a missing contact stays missing after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.guildId);
        dest.writeInt(this.id);
        dest.writeString(this.phone);
        dest.writeString(this.qq);
        dest.writeString(this.weChat);
    }

    public CustomerServiceTO() {
    }

    /**
     * Reads two ints and then three strings, in exactly the order writeToParcel writes them.
     */
    protected CustomerServiceTO(Parcel in) {
        this.guildId = in.readInt();
        this.id = in.readInt();
        this.phone = in.readString();
        this.qq = in.readString();
        this.weChat = in.readString();
    }

    public static final Creator<CustomerServiceTO> CREATOR = new Creator<CustomerServiceTO>() {
        @Override
        public CustomerServiceTO createFromParcel(Parcel source) {
            return new CustomerServiceTO(source);
        }

        @Override
        public CustomerServiceTO[] newArray(int size) {
            return new CustomerServiceTO[size];
        }
    };
}
