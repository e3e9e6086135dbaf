/*
 * Holds an activity's id, name and url as a plain bean and moves them through a Parcel;
 * writeToParcel and the Parcel constructor must handle the three fields in the same order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityTo implements Parcelable {
    /**
     * activityId : 1
     * activityName : XXXXX
     */

    private int activityId;
    private String activityName;
    private String url;

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ActivityTo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the int first, then the two strings; a null string survives the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.activityId);
        dest.writeString(this.activityName);
        dest.writeString(this.url);
    }

    /**
     * Reads back in exactly the write order; swapping the two readString calls would silently put
     * the url into activityName.
     */
    protected ActivityTo(Parcel in) {
        this.activityId = in.readInt();
        this.activityName = in.readString();
        this.url = in.readString();
    }

    /**
     * Android calls this creator to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<ActivityTo> CREATOR = new Creator<ActivityTo>() {
        @Override
        public ActivityTo createFromParcel(Parcel source) {
            return new ActivityTo(source);
        }

        @Override
        public ActivityTo[] newArray(int size) {
            return new ActivityTo[size];
        }
    };
}
