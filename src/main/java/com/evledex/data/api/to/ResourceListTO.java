/*
 * Holds one page of resources parsed from the JSON key list, on top of the paging data kept by
 * DGPagerTO, and moves both through a parcel. The parent's fields are written first and the list
 * after. The Parcel constructor must therefore call super(in) before it reads the list.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>资源列表传输对象</p>
 */
public class ResourceListTO extends DGPagerTO<ResourceTO> {
    public static final Creator<ResourceListTO> CREATOR = new Creator<ResourceListTO>() {
        public ResourceListTO createFromParcel(Parcel source) {
            return new ResourceListTO(source);
        }

        public ResourceListTO[] newArray(int size) {
            return new ResourceListTO[size];
        }
    };

    @SerializedName("list")
    private List<ResourceTO> resList;

    public ResourceListTO() {
    }

    public ResourceListTO(Parcel in) {
        super(in);
        this.resList = new ArrayList<>();
        // Fills a list created just above, so the field is non-null after unparceling.
        in.readTypedList(this.resList, ResourceTO.CREATOR);
    }

    @Override
    public List<ResourceTO> getList() {
        return resList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.resList);
    }

    public List<ResourceTO> getResList() {
        // Returns a fresh empty list without storing it when nothing was parsed. getList returns
        // the raw field, which may be null.
        if (resList == null) return new ArrayList<>();
        return resList;
    }

    public void setResList(List<ResourceTO> resList) {
        this.resList = resList;
    }
}
