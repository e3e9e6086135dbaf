/*
 * Parcelable data holder for a time-limited advertisement entry. It holds a type tag, title, link,
 * icon, three long time values, an int validity value and a list of time buckets. writeToParcel
 * and the Parcel constructor must handle fields in exactly the same order. The bucket list is
 * written with writeTypedList and rebuilt through ActivitiesTimeBucketTO.CREATOR.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 *  广告 api
 */
public class ActivitiesTO implements Parcelable{

    /**
     * 通用
     */
    public static final String GENERAL_ADV = "GENERAL_ADV";

    /**
     * 新年
     */
    public static final String NEW_YEAR_ADV = "NEW_YEAR_ADV";

    /**
     * 我要发财
     */
    public static final String LUCKY_MONEY_ADV = "LUCKY_MONEY_ADV";

    //广告类型 GENERAl_ADV 通用
    public String advType;
    //活动的title
    public String title;
    //活动地址
    public String url;
    //活动icon
    public String icon;
    //开始时间
    public long startDate;
    //显示时间
    public long showDate;
    //到期时间
    public long endDate;
    //有效期
    public int effectiveTime;
    //时间段列表
    public List<ActivitiesTimeBucketTO> timeBuckets;

    /**
     * No-arg constructor leaves every field at its default, for Gson or manual filling.
     */
    public ActivitiesTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.advType);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.icon);
        dest.writeLong(this.startDate);
        dest.writeLong(this.showDate);
        dest.writeLong(this.endDate);
        dest.writeInt(this.effectiveTime);
        // A null list is written as a length of -1 and read back as null, not as an empty list.
        dest.writeTypedList(this.timeBuckets);
    }

    protected ActivitiesTO(Parcel in) {
        this.advType = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.icon = in.readString();
        this.startDate = in.readLong();
        this.showDate = in.readLong();
        this.endDate = in.readLong();
        this.effectiveTime = in.readInt();
        // Must stay the last read, to match the last write in writeToParcel.
        this.timeBuckets = in.createTypedArrayList(ActivitiesTimeBucketTO.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<ActivitiesTO> CREATOR = new Creator<ActivitiesTO>() {
        public ActivitiesTO createFromParcel(Parcel source) {
            return new ActivitiesTO(source);
        }

        public ActivitiesTO[] newArray(int size) {
            return new ActivitiesTO[size];
        }
    };
}
