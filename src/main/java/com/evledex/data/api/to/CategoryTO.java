/*
 * A game category, filled by Gson from the JSON keys cid and name and passed between screens as a
 * Parcelable.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A game category as GameCategoryTO refers to it: its id and name.
 */
public class CategoryTO implements Parcelable {

    @SerializedName("cid")
    private String cid;
    @SerializedName("name")
    private String name;

    public CategoryTO() {
    }

    /**
     * Reads cid then name, the order writeToParcel writes them; changing one side alone would swap
     * the two fields.
     */
    protected CategoryTO(Parcel in) {
        this.cid = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cid);
        dest.writeString(this.name);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<CategoryTO> CREATOR = new Parcelable.Creator<CategoryTO>() {
        @Override
        public CategoryTO createFromParcel(Parcel source) {
            return new CategoryTO(source);
        }

        @Override
        public CategoryTO[] newArray(int size) {
            return new CategoryTO[size];
        }
    };
}
