/*
 * Wraps one nested ActivitiesTO so Gson can fill it from JSON and Android can pass it between
 * components as a Parcelable; the parcel holds only that nested object.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ActivitiesInfoTO implements Parcelable {

    /**
     * Gson fills this field from the JSON key "newYearAdv", not from the field name.
     */
    @SerializedName("newYearAdv")
    public ActivitiesTO activite;

    public ActivitiesInfoTO() {
    }

    /**
     * Passing ActivitiesTO's class loader lets readParcelable find that type's creator; a null
     * written by writeToParcel reads back as null.
     */
    protected ActivitiesInfoTO(Parcel in) {
        this.activite = in.readParcelable(ActivitiesTO.class.getClassLoader());
    }

    public static final Creator<ActivitiesInfoTO> CREATOR = new Creator<ActivitiesInfoTO>() {
        @Override
        public ActivitiesInfoTO createFromParcel(Parcel in) {
            return new ActivitiesInfoTO(in);
        }

        @Override
        public ActivitiesInfoTO[] newArray(int size) {
            return new ActivitiesInfoTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.activite, 0);
    }
}
