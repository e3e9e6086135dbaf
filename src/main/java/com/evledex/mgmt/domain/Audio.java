/*
 * Carries an audio item: Media's shared fields plus artist and duration, moved between components
 * as a Parcelable. The Parcel constructor and writeToParcel must keep the same field order, with
 * Media's block first.
 */
package com.evledex.mgmt.domain;

import android.os.Parcel;

/**
 * An audio file from the media store. Media's fields are parcelled first.
 */
public class Audio extends Media {
    private String artist;
    private long duration;

    public Audio() {
    }

    public Audio(Parcel in) {
        super(in);
        // Read in the order writeToParcel writes them, after super(in) has consumed Media's
        // fields; reordering either side shifts every value that follows.
        artist = in.readString();
        duration = in.readLong();
    }

    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel in) {
            return new Audio(in);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(artist);
        dest.writeLong(duration);
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
