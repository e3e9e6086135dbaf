/*
 * Wraps the list of GameResourceTO entries that GameModuleTO holds as its page, and carries that
 * list through a Parcel as one typed list.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GameResourceListTO implements Parcelable {
    private List<GameResourceTO> list;

    @Override
    public int describeContents() {
        return 0;
    }

    public List<GameResourceTO> getList() {
        return list;
    }

    public void setList(List<GameResourceTO> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.list);
    }

    /**
     * createTypedArrayList rebuilds each entry with GameResourceTO.CREATOR, and a null list
     * written earlier reads back as null, so getList may return null.
     */
    protected GameResourceListTO(Parcel in) {
        this.list = in.createTypedArrayList(GameResourceTO.CREATOR);
    }

    public static final Creator<GameResourceListTO> CREATOR = new Creator<GameResourceListTO>() {
        @Override
        public GameResourceListTO createFromParcel(Parcel source) {
            return new GameResourceListTO(source);
        }

        @Override
        public GameResourceListTO[] newArray(int size) {
            return new GameResourceListTO[size];
        }
    };
}
