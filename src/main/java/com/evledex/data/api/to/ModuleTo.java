/*
 * Pairs one ResourceTO with an ad icon URL string and copies both through a Parcel; DiscoverPage
 * and DiscoverMoreTo keep lists of these entries.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class ModuleTo implements Parcelable {
    private ResourceTO resourceTO;
    private String adIconUrl;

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
    public void writeToParcel(Parcel parcel, int i) {
        // The resource is written with its class name and may be null; the constructor reads it
        // first and the URL second, so the two orders must stay matched.
        parcel.writeParcelable(this.resourceTO, i);
        parcel.writeString(this.adIconUrl);
    }

    protected ModuleTo(Parcel in) {
        // ResourceTO's class loader resolves the class name stored by writeParcelable.
        this.resourceTO = in.readParcelable(ResourceTO.class.getClassLoader());
        this.adIconUrl = in.readString();
    }

    public static final Creator<ModuleTo> CREATOR = new Creator<ModuleTo>() {
        @Override
        public ModuleTo createFromParcel(Parcel source) {
            return new ModuleTo(source);
        }

        @Override
        public ModuleTo[] newArray(int size) {
            return new ModuleTo[size];
        }
    };
}
