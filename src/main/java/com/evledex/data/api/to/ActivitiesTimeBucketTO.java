/*
 * Parcelable pair of an int id and a long time; ActivitiesTO uses it as the element type of its
 * time-bucket list. The int is written before the long and read back in that same order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告
 */
public class ActivitiesTimeBucketTO implements Parcelable{
    public int id;
    public long time;

    /**
     * No-arg constructor for Gson or manual building; both fields start at 0.
     */
    public ActivitiesTimeBucketTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeLong(this.time);
    }

    protected ActivitiesTimeBucketTO(Parcel in) {
        this.id = in.readInt();
        this.time = in.readLong();
    }

    public static final Creator<ActivitiesTimeBucketTO> CREATOR = new Creator<ActivitiesTimeBucketTO>() {
        public ActivitiesTimeBucketTO createFromParcel(Parcel source) {
            return new ActivitiesTimeBucketTO(source);
        }

        public ActivitiesTimeBucketTO[] newArray(int size) {
            return new ActivitiesTimeBucketTO[size];
        }
    };
}
