/*
 * Holds one page of GiftTO items. The JSON array under the key list is stored in data and returned
 * through getList. When parceling, the DGPagerTO part goes before the list.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiftListTO extends DGPagerTO<GiftTO> {

    @SerializedName("list")
    private List<GiftTO> data;

    public GiftListTO() {
    }

    public List<GiftTO> getData() {
        return data;
    }

    public void setData(List<GiftTO> data) {
        this.data = data;
    }

    /**
     * Returns the same list reference as getData, not a copy.
     */
    @Override
    public List<GiftTO> getList() {
        return data;
    }

    /**
     * The superclass reads its own fields first, so the list must come after them, both here and
     * in writeToParcel. A list written as null reads back as null.
     */
    protected GiftListTO(Parcel in) {
        super(in);
        data = in.createTypedArrayList(GiftTO.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GiftListTO> CREATOR = new Parcelable.Creator<GiftListTO>() {
        @Override
        public GiftListTO createFromParcel(Parcel in) {
            return new GiftListTO(in);
        }

        @Override
        public GiftListTO[] newArray(int size) {
            return new GiftListTO[size];
        }
    };

}
