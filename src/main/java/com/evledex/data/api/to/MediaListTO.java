/*
 * A paged list of media items plus the current category, the category names and a record count. It
 * extends DGPagerTO, so the parent's parcel data comes first. writeToParcel calls super before
 * writing its own fields, and the Parcel constructor calls super(in) before reading them in the
 * same order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MediaListTO extends DGPagerTO<MediaTO> {

    @SerializedName("currentCategory")
    private String currentCategory;
    @SerializedName("categoryNames")
    private List<String> categoryNames;
    @SerializedName("recordCnt")
    private int recordCnt;

    @SerializedName("list")
    private List<MediaTO> medias;

    public MediaListTO() {
    }

    public List<MediaTO> getList() {
        return medias;
    }

    /**
     * Unlike getList, this never returns null. When medias is null it hands back a fresh empty
     * list that is not stored, so adding to that list does not change this object.
     */
    public List<MediaTO> getMedias() {
        if (medias == null) return new ArrayList<>();
        return medias;
    }

    public void setMedias(List<MediaTO> medias) {
        this.medias = medias;
    }

    public int getRecordCnt() {
        return recordCnt;
    }

    public void setRecordCnt(int recordCnt) {
        this.recordCnt = recordCnt;
    }

    public String getCurrentCategory() {
        return currentCategory;
    }

    public List<String> getCategoryNames() {
        return categoryNames;
    }

    public void setCurrentCategory(String currentCategory) {
        this.currentCategory = currentCategory;
    }

    public void setCategoryNames(List<String> categoryNames) {
        this.categoryNames = categoryNames;
    }

    public static final Parcelable.Creator<MediaListTO> CREATOR = new Parcelable.Creator<MediaListTO>() {
        @Override
        public MediaListTO createFromParcel(Parcel source) {
            return new MediaListTO(source);
        }

        @Override
        public MediaListTO[] newArray(int size) {
            return new MediaListTO[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each MediaTO is written without its class name, so the constructor must rebuild them
        // with MediaTO.CREATOR. MediaTO's isVideo flag is not part of what gets parceled.
        dest.writeTypedList(this.medias);
        dest.writeInt(this.recordCnt);
        dest.writeString(this.currentCategory);
        dest.writeStringList(this.categoryNames);
    }

    protected MediaListTO(Parcel in) {
        super(in);
        this.medias = in.createTypedArrayList(MediaTO.CREATOR);
        this.recordCnt = in.readInt();
        this.currentCategory = in.readString();
        this.categoryNames = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
