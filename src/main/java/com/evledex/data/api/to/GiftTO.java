/*
 * Describes one gift package: its stock, sale window, usage text, URLs, required conditions and
 * time slices, all carried through Parcels. The nested TimeSliceTO holds the start, end and stock
 * of one slice and is parceled inside the gift's list. compareTo orders gifts by stock, largest
 * first, then by the sale start string. isAdvancedGift checks the needed list for a single marker
 * value.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

public class GiftTO implements Parcelable, Comparable<GiftTO> {

    /**
     * Status strings for comparison with getState(). Nothing in this class sets or checks them.
     */
    public static final String STATUS_OBTAIN = "OBTAIN";
    public static final String STATUS_ALREADY_OBTAIN = "ALREADY_OBTAIN";

    /**
     * Written first with writeParcelable, which also accepts null.
     */
    private GiftChannelTO channelTO;

    private int id;

    //礼包内容
    private String itemName;

    //剩余状态设置开始时间
    private String saleSettingStartDate;

    //剩余状态设置结束时间
    private String saleSettingEndDate;

    //礼包剩余
    private int stocks;

    private int saleCnt;

    //礼包描述
    private String description;

    //使用方法
    private String accountUsage;

    //共抢比例
    private float acquireRatio;

    //领取时间
    private String itemExchangeDate;

    //有效时间
    private String itemExpireDate;

    //官方领取地址
    private String activityUrl;

    private String mainSiteUrl;

    private String webChannelSiteUrl;

    /**
     * Holds condition strings. isAdvancedGift looks for INSTALL_GAME in this list, and a null list
     * counts as not advanced.
     */
    private List<String> needed;

    /**
     * Holds per-slice start, end and stock values. It is written with writeTypedList, so a null
     * list reads back as null.
     */
    private List<TimeSliceTO> timeSlice;

    /**
     * Reached through getState and setState, even though the field is named status.
     */
    private String status;

    private String accountName;

    private int bookCnt;

    private int publicCnt;

    /**
     * These float rates are only stored and parceled. No method here computes or checks them.
     */
    private float sdkRemainRate;

    private float webRemainRate;

    //礼包分类
    private int categoryId;

    /**
     * Empty constructor for JSON mapping and manual building. Every reference field starts as null
     * and every number as zero. In that state isAdvancedGift returns false, and compareTo on two
     * such gifts reaches the date comparison with null dates.
     */
    public GiftTO(){}

    public GiftChannelTO getChannelTO() {
        return channelTO;
    }

    public void setChannelTO(GiftChannelTO channelTO) {
        this.channelTO = channelTO;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getSaleSettingStartDate() {
        return saleSettingStartDate;
    }

    public void setSaleSettingStartDate(String saleSettingStartDate) {
        this.saleSettingStartDate = saleSettingStartDate;
    }

    public String getSaleSettingEndDate() {
        return saleSettingEndDate;
    }

    public void setSaleSettingEndDate(String saleSettingEndDate) {
        this.saleSettingEndDate = saleSettingEndDate;
    }

    public int getStocks() {
        return stocks;
    }

    public void setStocks(int stocks) {
        this.stocks = stocks;
    }

    public int getSaleCnt() {
        return saleCnt;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setSaleCnt(int saleCnt) {
        this.saleCnt = saleCnt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAccountUsage() {
        return accountUsage;
    }

    public void setAccountUsage(String accountUsage) {
        this.accountUsage = accountUsage;
    }

    public float getAcquireRatio() {
        return acquireRatio;
    }

    public void setAcquireRatio(float acquireRatio) {
        this.acquireRatio = acquireRatio;
    }

    public String getItemExchangeDate() {
        return itemExchangeDate;
    }

    public void setItemExchangeDate(String itemExchangeDate) {
        this.itemExchangeDate = itemExchangeDate;
    }

    public String getItemExpireDate() {
        return itemExpireDate;
    }

    public void setItemExpireDate(String itemExpireDate) {
        this.itemExpireDate = itemExpireDate;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public String getMainSiteUrl() {
        return mainSiteUrl;
    }

    public void setMainSiteUrl(String mainSiteUrl) {
        this.mainSiteUrl = mainSiteUrl;
    }

    public String getWebChannelSiteUrl() {
        return webChannelSiteUrl;
    }

    public void setWebChannelSiteUrl(String webChannelSiteUrl) {
        this.webChannelSiteUrl = webChannelSiteUrl;
    }

    public List<String> getNeeded() {
        return needed;
    }

    public void setNeeded(List<String> needed) {
        this.needed = needed;
    }

    public List<TimeSliceTO> getTimeSlice() {
        return timeSlice;
    }

    public void setTimeSlice(List<TimeSliceTO> timeSlice) {
        this.timeSlice = timeSlice;
    }

    public String getState() {
        return status;
    }

    public void setState(String status) {
        this.status = status;
    }

    public int getBookCnt() {
        return bookCnt;
    }

    public void setBookCnt(int bookCnt) {
        this.bookCnt = bookCnt;
    }

    public int getPublicCnt() {
        return publicCnt;
    }

    public void setPublicCnt(int publicCnt) {
        this.publicCnt = publicCnt;
    }

    public String getAccountName() {
        return accountName;
    }

    public float getSdkRemainRate() {
        return sdkRemainRate;
    }

    public float getWebRemainRate() {
        return webRemainRate;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setSdkRemainRate(float sdkRemainRate) {
        this.sdkRemainRate = sdkRemainRate;
    }

    public void setWebRemainRate(float webRemainRate) {
        this.webRemainRate = webRemainRate;
    }

    /**
     * Returns false when needed is null. For needed = [INSTALL_GAME, X] it returns true, because
     * contains matches one element exactly.
     */
    public boolean isAdvancedGift() {
        return needed != null && needed.contains("INSTALL_GAME");
    }

    /**
     * Puts gifts with more stock first: comparing stocks 10 against 3 returns -1, so the 10-stock
     * gift sorts ahead. When stocks are equal, it compares saleSettingStartDate as plain strings,
     * character by character, in ascending order. That step needs both dates to be non-null,
     * because String.compareTo throws NullPointerException otherwise.
     */
    @Override
    public int compareTo(@NonNull GiftTO o) {
        if (stocks > o.stocks) {
            return -1;
        } else if (stocks < o.stocks) {
            return 1;
        }

        return this.saleSettingStartDate.compareTo(o.saleSettingStartDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that differs from declaration order: categoryId comes
     * right after id, and status comes last. The Parcel constructor reads in exactly this order,
     * so any new field must go into both methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(channelTO, flags);
        dest.writeInt(id);
        dest.writeInt(categoryId);
        dest.writeString(itemName);
        dest.writeString(saleSettingStartDate);
        dest.writeString(saleSettingEndDate);
        dest.writeInt(stocks);
        dest.writeInt(saleCnt);
        dest.writeString(description);
        dest.writeString(accountUsage);
        dest.writeFloat(acquireRatio);
        dest.writeString(itemExchangeDate);
        dest.writeString(itemExpireDate);
        // A null needed list is written as a null marker and comes back as null from
        // createStringArrayList, which keeps isAdvancedGift false.
        dest.writeStringList(needed);
        dest.writeString(activityUrl);
        dest.writeString(mainSiteUrl);
        dest.writeString(webChannelSiteUrl);
        dest.writeTypedList(timeSlice);
        dest.writeInt(bookCnt);
        dest.writeInt(publicCnt);
        dest.writeString(accountName);
        dest.writeFloat(sdkRemainRate);
        dest.writeFloat(webRemainRate);
        dest.writeString(status);
    }

    /**
     * Mirrors writeToParcel step for step. Reading one value out of order shifts every later
     * field; for example, swapping the two ints after id would put categoryId into id.
     */
    protected GiftTO(Parcel in) {
        channelTO = in.readParcelable(GiftChannelTO.class.getClassLoader());
        id = in.readInt();
        categoryId = in.readInt();
        itemName = in.readString();
        saleSettingStartDate = in.readString();
        saleSettingEndDate = in.readString();
        stocks = in.readInt();
        saleCnt = in.readInt();
        description = in.readString();
        accountUsage = in.readString();
        acquireRatio = in.readFloat();
        itemExchangeDate = in.readString();
        itemExpireDate = in.readString();
        needed = in.createStringArrayList();
        activityUrl = in.readString();
        mainSiteUrl = in.readString();
        webChannelSiteUrl = in.readString();
        timeSlice = in.createTypedArrayList(TimeSliceTO.CREATOR);
        bookCnt = in.readInt();
        publicCnt = in.readInt();
        accountName = in.readString();
        sdkRemainRate = in.readFloat();
        webRemainRate = in.readFloat();
        status = in.readString();
    }

    /**
     * Used by GiftListTO's createTypedArrayList and by any other Parcel reader to rebuild single
     * gifts and gift arrays.
     */
    public static final Creator<GiftTO> CREATOR = new Creator<GiftTO>() {
        @Override
        public GiftTO createFromParcel(Parcel in) {
            return new GiftTO(in);
        }

        @Override
        public GiftTO[] newArray(int size) {
            return new GiftTO[size];
        }
    };

    /**
     * Neither Comparable nor linked back to its gift. It only carries one slice's times and stock
     * through JSON and Parcels.
     */
    public static class TimeSliceTO implements Parcelable {

        private String startTime;

        private String endTime;

        private int stocks;

        public TimeSliceTO() {
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getStocks() {
            return stocks;
        }

        public void setStocks(int stocks) {
            this.stocks = stocks;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes startTime, endTime, then stocks. The Parcel constructor below reads the same
         * three values in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(startTime);
            dest.writeString(endTime);
            dest.writeInt(stocks);
        }

        /**
         * Public, unlike the outer class's Parcel constructor, so it can be called directly on a
         * Parcel positioned at a slice.
         */
        public TimeSliceTO(Parcel in) {
            startTime = in.readString();
            endTime = in.readString();
            stocks = in.readInt();
        }

        /**
         * GiftTO passes this CREATOR to createTypedArrayList when it reads timeSlice.
         */
        public static final Creator<TimeSliceTO> CREATOR = new Creator<TimeSliceTO>() {
            @Override
            public TimeSliceTO createFromParcel(Parcel in) {
                return new TimeSliceTO(in);
            }

            @Override
            public TimeSliceTO[] newArray(int size) {
                return new TimeSliceTO[size];
            }
        };
    }
}
