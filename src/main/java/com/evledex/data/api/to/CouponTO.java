/*
 * One coupon of the user's coupon list, passed between screens as a Parcelable. Its seven fields
 * are written and read in one fixed order: amount, id, ruleContent, timeRuleContent, title, type,
 * stateShow.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One coupon of the user's coupon list. type: 1 满减, 2 代金券, 3 钱包; stateShow 3 means used.
 */
public class CouponTO implements Parcelable {

    private double amount;//金额

    private long id;

    private String ruleContent;

    private String timeRuleContent;

    private String title;

    private int type;

    private int stateShow;

    public CouponTO() {
    }

    /**
     * CREATOR calls this constructor. The reads must follow writeToParcel field for field, since a
     * double, a long and ints take different space, so one out-of-order read shifts every later
     * field.
     */
    public CouponTO(Parcel in) {
        amount = in.readDouble();
        id = in.readLong();
        ruleContent = in.readString();
        timeRuleContent = in.readString();
        title = in.readString();
        type = in.readInt();
        stateShow = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
        dest.writeLong(id);
        dest.writeString(ruleContent);
        dest.writeString(timeRuleContent);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeInt(stateShow);
    }

    public static final Creator<CouponTO> CREATOR = new Creator<CouponTO>() {
        @Override
        public CouponTO createFromParcel(Parcel in) {
            return new CouponTO(in);
        }

        @Override
        public CouponTO[] newArray(int size) {
            return new CouponTO[size];
        }
    };

    public double getAmount() {
        return amount;
    }

    public long getId() {
        return id;
    }

    public String getRuleContent() {
        return ruleContent;
    }

    public String getTimeRuleContent() {
        return timeRuleContent;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the raw type code as stored; nothing here limits it to the three listed kinds.
     */
    public int getType() {
        return type;
    }

    public int getStateShow() {
        return stateShow;
    }
}
