/*
 * Extends ResourceTO with install notes, a description, a second description field that has no
 * annotated key, and a bitmask dataType, all read by Gson from JSON. It decides whether an item
 * counts as a new game from the inherited status and one bit of dataType. It parcels its four
 * fields after the superclass's fields.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

@SuppressWarnings("all")
public class ResourceDetailTO extends ResourceTO {

    @SerializedName("installNotes")
    private String installNotes;
    @SerializedName("description")
    private String description;
        private String stripDescription;//去除HTML标签后的文本简介信息
    @SerializedName("dataType")
    private int dataType;

    public ResourceDetailTO() {
    }

    public static Type getTypeToken() {
        return new TypeToken<List<ResourceDetailTO>>() {
        }.getType();
    }

    public String getInstallNotes() {
        return installNotes;
    }

    public void setInstallNotes(String installNotes) {
        this.installNotes = installNotes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStripDescription() {
        return stripDescription;
    }

    public void setStripDescription(String stripDescription) {
        this.stripDescription = stripDescription;
    }

    /**
     * True only when the inherited status is 2 and bit 32 of dataType is set. For example,
     * dataType 33 gives 33 & 32 = 32, which is true with status 2, while dataType 16 gives 0,
     * which is false whatever the status.
     */
    public boolean isNewGame() {
        return getStatus() == 2 && (dataType & 32) == 32;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.installNotes);
        dest.writeString(this.description);
        dest.writeString(this.stripDescription);
        dest.writeInt(this.dataType);
    }

    /**
     * super(in) reads the ResourceTO part first, matching super.writeToParcel at the start of
     * writeToParcel; the three strings and the int follow in write order.
     */
    protected ResourceDetailTO(Parcel in) {
        super(in);
        this.installNotes = in.readString();
        this.description = in.readString();
        this.stripDescription = in.readString();
        this.dataType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ResourceDetailTO> CREATOR = new Parcelable.Creator<ResourceDetailTO>() {
        @Override
        public ResourceDetailTO createFromParcel(Parcel source) {
            return new ResourceDetailTO(source);
        }

        @Override
        public ResourceDetailTO[] newArray(int size) {
            return new ResourceDetailTO[size];
        }
    };
}
