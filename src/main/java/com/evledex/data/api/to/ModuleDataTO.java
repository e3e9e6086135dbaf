/*
 * Carries the home-page payload: Gson fills two lists from the JSON keys "modules" and "banners",
 * and the class moves them between Android components as a Parcelable. writeToParcel writes the
 * module list and then the banner list. The Parcel constructor reads them back in that same order
 * with each element type's CREATOR, so the two methods must change together.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 首页数据
 */
public class ModuleDataTO implements Parcelable {

    @SerializedName("modules")
    private List<GameModuleTO> moduleTo;

    @SerializedName("banners")
    private List<IndexAdvTO> indexAdvTOS;

    public List<GameModuleTO> getModuleTo() {
        return moduleTo;
    }

    public void setModuleTo(List<GameModuleTO> moduleTo) {
        this.moduleTo = moduleTo;
    }

    public List<IndexAdvTO> getIndexAdvTOS() {
        return indexAdvTOS;
    }

    public void setIndexAdvTOS(List<IndexAdvTO> indexAdvTOS) {
        this.indexAdvTOS = indexAdvTOS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(moduleTo);
        dest.writeTypedList(indexAdvTOS);
    }

    public ModuleDataTO() {
    }

    protected ModuleDataTO(Parcel in) {
        // A list written as null by writeTypedList comes back as null here, so both getters can
        // return null after a round trip.
        this.moduleTo = in.createTypedArrayList(GameModuleTO.CREATOR);
        this.indexAdvTOS = in.createTypedArrayList(IndexAdvTO.CREATOR);
    }

    public static final Parcelable.Creator<ModuleDataTO> CREATOR = new Parcelable.Creator<ModuleDataTO>() {
        @Override
        public ModuleDataTO createFromParcel(Parcel source) {
            return new ModuleDataTO(source);
        }

        @Override
        public ModuleDataTO[] newArray(int size) {
            return new ModuleDataTO[size];
        }
    };
}
