/*
 * Holds a discover home response as a list of discover modules and copies it through an Android
 * Parcel. Only that list enters the parcel: it is written as a typed list and rebuilt by
 * DiscoverModuleTo.CREATOR.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DiscoverHomeTo extends BaseResponse implements Parcelable{
    private List<DiscoverModuleTo> data;

    public List<DiscoverModuleTo> getData() {
        return data;
    }

    public void setData(List<DiscoverModuleTo> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.data);
    }

    protected DiscoverHomeTo(Parcel in) {
        // Must mirror writeToParcel; a list written as null comes back null rather than empty.
        this.data = in.createTypedArrayList(DiscoverModuleTo.CREATOR);
    }

    public static final Creator<DiscoverHomeTo> CREATOR = new Creator<DiscoverHomeTo>() {
        @Override
        public DiscoverHomeTo createFromParcel(Parcel source) {
            return new DiscoverHomeTo(source);
        }

        @Override
        public DiscoverHomeTo[] newArray(int size) {
            return new DiscoverHomeTo[size];
        }
    };
}
