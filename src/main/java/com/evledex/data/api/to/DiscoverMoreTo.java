/*
 * A paged response for a discover module's full listing, whose JSON "list" holds ModuleTo entries;
 * getList flattens them into the ResourceTO items the pager type works with. Parceling writes the
 * DGPagerTO fields first and then the entries, and the Parcel constructor reads back in that same
 * order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DiscoverMoreTo extends DGPagerTO<ResourceTO> {
    @SerializedName("list")
    private List<ModuleTo> mlist;

    // Unwraps the module entries into their resources, skipping entries without one.
    @Override
    public List<ResourceTO> getList() {
        // A new list is built on every call, so changes to it do not reach mlist; for entries A, B
        // (no resource), C it returns the resources of A and C.
        List<ResourceTO> dl = new ArrayList<>();
        if (this.mlist == null) {
            return dl;
        }
        for (ModuleTo mt : this.mlist) {
            if (mt.getResourceTO() != null) {
                dl.add(mt.getResourceTO());
            }
        }
        return dl;
    }

    public List<ModuleTo> getMlist() {
        return mlist;
    }

    public void setMlist(List<ModuleTo> mlist) {
        this.mlist = mlist;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.mlist);
    }

    public DiscoverMoreTo() {}

    public DiscoverMoreTo(Parcel in) {
        super(in);
        this.mlist = new ArrayList<>();
        in.readTypedList(this.mlist, ModuleTo.CREATOR);
    }

    public static final Parcelable.Creator<DiscoverMoreTo> CREATOR = new Parcelable.Creator<DiscoverMoreTo>() {
        @Override
        public DiscoverMoreTo createFromParcel(Parcel source) {
            return new DiscoverMoreTo(source);
        }

        @Override
        public DiscoverMoreTo[] newArray(int size) {
            return new DiscoverMoreTo[size];
        }
    };
}
