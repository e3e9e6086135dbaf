/*
 * Holds one page of PraiseLikeTO entries on top of DGPagerTO: Gson fills the list from the JSON
 * key "details", and the parcel holds the base class's data followed by the list.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PraiseLikeListTO extends DGPagerTO<PraiseLikeTO> {

    @SerializedName(value = "details")
    private List<PraiseLikeTO> praiseLikeList;

    public PraiseLikeListTO() {
    }

    public static final Creator<PraiseLikeListTO> CREATOR = new Creator<PraiseLikeListTO>() {
        @Override
        public PraiseLikeListTO createFromParcel(Parcel source) {
            return new PraiseLikeListTO(source);
        }

        @Override
        public PraiseLikeListTO[] newArray(int size) {
            return new PraiseLikeListTO[size];
        }
    };

    /**
     * super(parcel) runs first because writeToParcel writes the base data before the list;
     * readTypedList then fills the new ArrayList in place.
     */
    public PraiseLikeListTO(Parcel parcel) {
        super(parcel);
        setPraiseLikeList(new ArrayList<>());
        parcel.readTypedList(praiseLikeList, PraiseLikeTO.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(praiseLikeList);
    }

    /**
     * Hands the base pager class the same list instance, so changes made through either getter are
     * shared.
     */
    @Override
    public List<PraiseLikeTO> getList() {
        return praiseLikeList;
    }


    public List<PraiseLikeTO> getPraiseLikeList() {
        return praiseLikeList;
    }

    public void setPraiseLikeList(List<PraiseLikeTO> praiseLikeList) {
        this.praiseLikeList = praiseLikeList;
    }


}
