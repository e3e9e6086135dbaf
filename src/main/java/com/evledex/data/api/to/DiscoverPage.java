/*
 * Holds the ModuleTo entries of one discover module and moves them through a Parcel as a single
 * typed list, rebuilt with ModuleTo.CREATOR.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DiscoverPage implements Parcelable {
    private List<ModuleTo> list;

    public List<ModuleTo> getList() {
        return list;
    }

    public void setList(List<ModuleTo> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.list);
    }

    protected DiscoverPage(Parcel in) {
        // Reads what writeToParcel wrote; a null list stays null here, so callers of getList must
        // allow for it.
        this.list = in.createTypedArrayList(ModuleTo.CREATOR);
    }

    public static final Creator<DiscoverPage> CREATOR = new Creator<DiscoverPage>() {
        @Override
        public DiscoverPage createFromParcel(Parcel source) {
            return new DiscoverPage(source);
        }

        @Override
        public DiscoverPage[] newArray(int size) {
            return new DiscoverPage[size];
        }
    };
}
