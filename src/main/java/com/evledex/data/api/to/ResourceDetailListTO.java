/*
 * One page of ResourceDetailTO items built on PagerTO, whose own fields the superclass parcels
 * before the list. Gson fills the list from the JSON key list. getList returns the stored
 * reference as it is, while getResList never returns null.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class ResourceDetailListTO extends PagerTO<ResourceDetailTO> {

    @SerializedName("list")
    private List<ResourceDetailTO> resList;

    public ResourceDetailListTO() {
    }

    /**
     * super(in) must come first because writeToParcel writes the superclass part before the list.
     * readTypedList fills an existing list, which is why a new ArrayList is created first.
     */
    public ResourceDetailListTO(Parcel in) {
        super(in);
        resList = new ArrayList<>();
        in.readTypedList(resList, ResourceDetailTO.CREATOR);
    }

    @Override
    public List<ResourceDetailTO> getList() {
        return resList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(resList);
    }

    public static Type getTypeToken() {
        return new TypeToken<List<ResourceDetailListTO>>() {
        }.getType();
    }

    public static final Parcelable.Creator<ResourceDetailListTO> CREATOR = new Parcelable.Creator<ResourceDetailListTO>() {
        @Override
        public ResourceDetailListTO createFromParcel(Parcel source) {
            return new ResourceDetailListTO(source);
        }

        @Override
        public ResourceDetailListTO[] newArray(int size) {
            return new ResourceDetailListTO[size];
        }
    };

    public List<ResourceDetailTO> getResList() {
        // The empty list made here is not stored, so adding items to it leaves resList null.
        if (resList == null) {
            return new ArrayList<>();
        }
        return resList;
    }

    public void setResList(List<ResourceDetailTO> resList) {
        this.resList = resList;
    }
}
