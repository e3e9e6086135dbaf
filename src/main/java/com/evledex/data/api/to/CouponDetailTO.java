/*
 * Holds one coupon: its amount, the minimum amount needed to use it, the apps it applies to, rule
 * text, type, validity window, and two nested lists (valid resources and forbidden games). The
 * only constructor takes a Parcel, so instances are rebuilt through CREATOR. writeToParcel writes
 * the fields in the same order the constructor reads them. The two lists are always created during
 * reading, and the getters and setters then expose every field.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CouponDetailTO implements Parcelable {

    private double amount;//金额

    private double limitAmount;//达到多少余额可以使用优惠券

    /**
     * One String holding the app ids, not a list; splitting it is left to the callers.
     */
    private String appIds;//游戏appIds

    private String baseId;

    /**
     * A long, while baseId is a String; they are separate identifiers.
     */
    private long id;

    private String ruleContent;

    private String timeRuleContent;

    private String title;

    /**
     * A raw int with no constants in this class to name its values.
     */
    private int type;

    /**
     * The validity window is a start and an end timestamp; this class does not check that start
     * comes before end.
     */
    private long validityStartTime;//有效开始时间戳

    private long validityEndTime;//有效时间截止时间戳

    /**
     * Parceled with writeTypedList and ResourceTO.CREATOR, so ResourceTO must stay Parcelable.
     */
    private List<ResourceTO> validResList;// 可用资源列表

    /**
     * Each entry is a CouponFobinGameTO, rebuilt through that class's CREATOR.
     */
    private List<CouponFobinGameTO> forbinGameInfo;

    /**
     * Reads in the same order writeToParcel writes. The doubles, longs, ints and strings must keep
     * their exact types at each position.
     */
    protected CouponDetailTO(Parcel in) {
        amount = in.readDouble();
        limitAmount = in.readDouble();
        appIds = in.readString();
        baseId = in.readString();
        id = in.readLong();
        ruleContent = in.readString();
        timeRuleContent = in.readString();
        title = in.readString();
        type = in.readInt();
        validityStartTime = in.readLong();
        validityEndTime = in.readLong();
        // readTypedList fills a list it is given, so each list is created empty first; after
        // reading, the lists are empty rather than null.
        validResList = new ArrayList<>();
        // Uses ResourceTO.CREATOR to rebuild each element.
        in.readTypedList(validResList,ResourceTO.CREATOR);
        forbinGameInfo = new ArrayList<>();
        in.readTypedList(forbinGameInfo,CouponFobinGameTO.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the constructor; a new field needs a write and a read at the
        // same position.
        dest.writeDouble(amount);
        dest.writeDouble(limitAmount);
        dest.writeString(appIds);
        dest.writeString(baseId);
        dest.writeLong(id);
        dest.writeString(ruleContent);
        dest.writeString(timeRuleContent);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeLong(validityStartTime);
        dest.writeLong(validityEndTime);
        // writeTypedList writes a count followed by each element; a null list is written as a null
        // marker.
        dest.writeTypedList(validResList);
        dest.writeTypedList(forbinGameInfo);
    }

    /**
     * Android looks up this public static final CREATOR to rebuild coupons from a Parcel.
     */
    public static final Creator<CouponDetailTO> CREATOR = new Creator<CouponDetailTO>() {
        @Override
        public CouponDetailTO createFromParcel(Parcel in) {
            return new CouponDetailTO(in);
        }

        @Override
        public CouponDetailTO[] newArray(int size) {
            return new CouponDetailTO[size];
        }
    };

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getLimitAmount() {
        return limitAmount;
    }

    public void setLimitAmount(double limitAmount) {
        this.limitAmount = limitAmount;
    }

    public String getAppIds() {
        return appIds;
    }

    public void setAppIds(String appIds) {
        this.appIds = appIds;
    }

    public String getBaseId() {
        return baseId;
    }

    public void setBaseId(String baseId) {
        this.baseId = baseId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRuleContent() {
        return ruleContent;
    }

    public void setRuleContent(String ruleContent) {
        this.ruleContent = ruleContent;
    }

    public String getTimeRuleContent() {
        return timeRuleContent;
    }

    public void setTimeRuleContent(String timeRuleContent) {
        this.timeRuleContent = timeRuleContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ResourceTO> getValidResList() {
        return validResList;
    }

    public void setValidResList(List<ResourceTO> validResList) {
        this.validResList = validResList;
    }

    public List<CouponFobinGameTO> getForbinGameInfo() {
        return forbinGameInfo;
    }

    public void setForbinGameInfo(List<CouponFobinGameTO> forbinGameInfo) {
        this.forbinGameInfo = forbinGameInfo;
    }

    public long getValidityStartTime() {
        return validityStartTime;
    }

    public void setValidityStartTime(long validityStartTime) {
        this.validityStartTime = validityStartTime;
    }

    public long getValidityEndTime() {
        return validityEndTime;
    }

    public void setValidityEndTime(long validityEndTime) {
        this.validityEndTime = validityEndTime;
    }
}
