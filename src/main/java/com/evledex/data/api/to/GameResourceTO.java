/*
 * Pairs a ResourceTO with an ad icon URL string so the pair can be passed between Android
 * components as a Parcel.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class GameResourceTO implements Parcelable {

    private ResourceTO resourceTO;
    private String adIconUrl;

    /**
     * This is the only constructor, and it rebuilds the object from a Parcel by reading resourceTO
     * first and adIconUrl second. writeToParcel must keep that order, or the string would be read
     * out of the nested object's bytes.
     */
    protected GameResourceTO(Parcel in) {
        resourceTO = in.readParcelable(ResourceTO.class.getClassLoader());
        adIconUrl = in.readString();
    }

    public ResourceTO getResourceTO() {
        return resourceTO;
    }

    public void setResourceTO(ResourceTO resourceTO) {
        this.resourceTO = resourceTO;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public void setAdIconUrl(String adIconUrl) {
        this.adIconUrl = adIconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(resourceTO, flags);
        dest.writeString(adIconUrl);
    }

    public static final Creator<GameResourceTO> CREATOR = new Creator<GameResourceTO>() {
        @Override
        public GameResourceTO createFromParcel(Parcel in) {
            return new GameResourceTO(in);
        }

        @Override
        public GameResourceTO[] newArray(int size) {
            return new GameResourceTO[size];
        }
    };
}
