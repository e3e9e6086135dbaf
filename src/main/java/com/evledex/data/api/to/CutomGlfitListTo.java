/*
 * Wraps a list of CustomGiftTo items as a DGPagerTO page and returns the list through getList. Its
 * Parcel form holds just the typed list: the constructor reads it with CustomGiftTo.CREATOR, and
 * writeToParcel writes it back.
 */
package com.evledex.data.api.to;

import android.os.Parcel;

import java.util.List;

public class CutomGlfitListTo extends DGPagerTO<CustomGiftTo> {
    private List<CustomGiftTo> list;

    protected CutomGlfitListTo(Parcel in) {
        // createTypedArrayList returns a new ArrayList built entry by entry, or null if a null
        // list was written.
        list = in.createTypedArrayList(CustomGiftTo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CutomGlfitListTo> CREATOR = new Creator<CutomGlfitListTo>() {
        @Override
        public CutomGlfitListTo createFromParcel(Parcel in) {
            return new CutomGlfitListTo(in);
        }

        @Override
        public CutomGlfitListTo[] newArray(int size) {
            return new CutomGlfitListTo[size];
        }
    };

    @Override
    public List<CustomGiftTo> getList() {
        return list;
    }

    public void setList(List<CustomGiftTo> list) {
        this.list = list;
    }
}
