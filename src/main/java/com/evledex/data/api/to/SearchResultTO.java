/*
 * Carries one page of search hits, taken from the JSON key list, on top of the paging data in
 * DGPagerTO, and moves the whole page through parcels. The parent's state is written first and the
 * hits follow. Reading must mirror that order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索资源列表传输对象
 */
public class SearchResultTO extends DGPagerTO<ResourceTO> {

    public static final Creator<SearchResultTO> CREATOR = new Creator<SearchResultTO>() {
        public SearchResultTO createFromParcel(Parcel source) {
            return new SearchResultTO(source);
        }

        public SearchResultTO[] newArray(int size) {
            return new SearchResultTO[size];
        }
    };

    @SerializedName("list")
    private List<ResourceTO> resList;

    public SearchResultTO() {
    }

    public SearchResultTO(Parcel in) {
        super(in);
        // A fresh list is filled here, so after unparceling the field holds a list rather than
        // null.
        this.resList = new ArrayList<>();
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

    /**
     * Returns the reflected type List<SearchResultTO>, which Gson needs to parse a JSON array of
     * these results.
     */
    public static Type getTypeToken() {
        return new TypeToken<List<SearchResultTO>>() {
        }.getType();
    }

    public List<ResourceTO> getResList() {
        // A missing list gives a new empty list that is not stored; getList returns the raw field
        // instead.
        if (resList == null) return new ArrayList<>();
        return resList;
    }

    public void setResList(List<ResourceTO> resList) {
        this.resList = resList;
    }
}
