/*
 * Wraps a single spread URL string so it can be read from an API response and passed between
 * Android components as a Parcelable.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class SpreadUrlTO implements Parcelable {
    private String spreadUrl; //推广地址

    public String getSpreadUrl() {
        return spreadUrl;
    }

    public void setSpreadUrl(String spreadUrl) {
        this.spreadUrl = spreadUrl;
    }

    public SpreadUrlTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only value in the parcel. The Parcel constructor reads it back with
        // readString, and a null URL stays null.
        dest.writeString(this.spreadUrl);
    }

    protected SpreadUrlTO(Parcel in) {
        this.spreadUrl = in.readString();
    }

    public static final Parcelable.Creator<SpreadUrlTO> CREATOR = new Parcelable.Creator<SpreadUrlTO>() {
        @Override
        public SpreadUrlTO createFromParcel(Parcel source) {
            return new SpreadUrlTO(source);
        }

        @Override
        public SpreadUrlTO[] newArray(int size) {
            return new SpreadUrlTO[size];
        }
    };
}
