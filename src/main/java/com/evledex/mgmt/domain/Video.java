/*
 * Carries a video item: Media's shared fields plus duration and takenDate, parcelled after Media's
 * block so the Parcel constructor and writeToParcel stay in step.
 */
package com.evledex.mgmt.domain;

import android.os.Parcel;

/**
 * A video file from the media store. Media's fields are parcelled first.
 */
public class Video extends Media {
    private long duration;
    private long takenDate;

    public Video() {
    }

    public Video(Parcel in) {
        super(in);
        duration = in.readLong();
        takenDate = in.readLong();
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor,
     * and newArray only allocates an empty array of the requested size.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after super's fields, in the same order the Parcel constructor reads them.
        dest.writeLong(duration);
        dest.writeLong(takenDate);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTakenDate() {
        return takenDate;
    }

    public void setTakenDate(long takenDate) {
        this.takenDate = takenDate;
    }
}
