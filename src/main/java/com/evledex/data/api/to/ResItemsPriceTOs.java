/*
 * Describes one price item from a JSON list: an id, a channel, a game name, a price type and name,
 * an integer price, create and update times, and a discounted price. Gson fills the package-access
 * fields directly. The Parcelable methods copy all nine fields to and from a Parcel in one shared
 * order, which lets the item travel in ResGuildDetailTO's typed list.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("all")
public class ResItemsPriceTOs implements Parcelable {
    /**
     * channelId : 渠道
     * gameName : appName
     * priceType : 比例类型
     * itemsName : 比例名称
     * createTime : 创建时间
     * updateTime : 修改时间
     * disCountPrice : 公会折扣价格
     */

    @SerializedName("id")
    long id;
    @SerializedName("channelId")
    long channelId;
    @SerializedName("gameName")
    String gameName;
    @SerializedName("priceType")
    int priceType;
    @SerializedName("itemsName")
    String itemsName;
    /**
     * price is an int while disCountPrice is a double, so the discounted value can hold fractions
     * that the base price cannot.
     */
    @SerializedName("price")
    int price;
    @SerializedName("createTime")
    long createTime;
    @SerializedName("updateTime")
    long updateTime;
    @SerializedName("disCountPrice")
    double disCountPrice;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public String getItemsName() {
        return itemsName;
    }

    public void setItemsName(String itemsName) {
        this.itemsName = itemsName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public double getDisCountPrice() {
        return disCountPrice;
    }

    /**
     * The parameter is a long and is widened to double on assignment, so passing 12 stores 12.0. A
     * fractional discount price can arrive only through Gson, which writes the field by reflection
     * rather than through this setter.
     */
    public void setDisCountPrice(long disCountPrice) {
        this.disCountPrice = disCountPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads long, long, String, int, String, int, long, long, double in this
        // order. Changing a type or a position here without making the same change there misaligns
        // every value that follows.
        dest.writeLong(this.id);
        dest.writeLong(this.channelId);
        dest.writeString(this.gameName);
        dest.writeInt(this.priceType);
        dest.writeString(this.itemsName);
        dest.writeInt(this.price);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeDouble(this.disCountPrice);
    }

    public ResItemsPriceTOs() {
    }

    protected ResItemsPriceTOs(Parcel in) {
        this.id = in.readLong();
        this.channelId = in.readLong();
        this.gameName = in.readString();
        this.priceType = in.readInt();
        this.itemsName = in.readString();
        this.price = in.readInt();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.disCountPrice = in.readDouble();
    }

    public static final Parcelable.Creator<ResItemsPriceTOs> CREATOR = new Parcelable.Creator<ResItemsPriceTOs>() {
        @Override
        public ResItemsPriceTOs createFromParcel(Parcel source) {
            return new ResItemsPriceTOs(source);
        }

        @Override
        public ResItemsPriceTOs[] newArray(int size) {
            return new ResItemsPriceTOs[size];
        }
    };
}
