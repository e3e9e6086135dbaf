/*
 * Pages through game resources. Gson fills mlist from the JSON key "list" with GameResourceTO
 * wrappers, and getList unwraps them into the ResourceTO list that DGPagerTO is typed for.
 * Parcelling writes the superclass fields first, then mlist.
 */
package com.evledex.data.api.to;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GameModuleMoreTO extends DGPagerTO<ResourceTO> {
    @SerializedName("list")
    private List<GameResourceTO> mlist;

    @Override
    public List<ResourceTO> getList() {
        // Each call builds a fresh list, so changes to the returned list never reach mlist. A null
        // mlist gives an empty list, and wrappers whose getResourceTO is null are skipped: three
        // wrappers with one null give two items.
        List<ResourceTO> data = new ArrayList<>();
        if (mlist == null) {
            return data;
        }
        for (GameResourceTO resourceTO : mlist)
            if (resourceTO.getResourceTO() != null) {
                data.add(resourceTO.getResourceTO());
            }
        return data;
    }

    public List<GameResourceTO> getMlist() {
        return mlist;
    }

    public void setMlist(List<GameResourceTO> mlist) {
        this.mlist = mlist;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.mlist);
    }

    public GameModuleMoreTO() {
    }

    protected GameModuleMoreTO(Parcel in) {
        super(in);
        this.mlist = in.createTypedArrayList(GameResourceTO.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameModuleMoreTO> CREATOR = new Creator<GameModuleMoreTO>() {
        @Override
        public GameModuleMoreTO createFromParcel(Parcel source) {
            return new GameModuleMoreTO(source);
        }

        @Override
        public GameModuleMoreTO[] newArray(int size) {
            return new GameModuleMoreTO[size];
        }
    };
}
