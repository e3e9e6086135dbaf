/*
 * Wraps a string map so it can travel in an Intent as a Parcelable. writeToParcel writes the entry
 * count and then each key and value, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order into a new HashMap, so any entry order of the given map is not
 * kept.
 */
package com.evledex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * String params carried in an Intent extra, e.g. the extra query params of a game list.
 */
public class ParcelableMap implements Parcelable {

    private final Map<String, String> map;

    public ParcelableMap(Map<String, String> map) {
        // A null map becomes an empty HashMap, so getMap never returns null.
        this.map = map == null ? new HashMap<String, String>() : map;
    }

    protected ParcelableMap(Parcel in) {
        int size = in.readInt();
        map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            // The key must be read before its value, matching writeToParcel.
            map.put(key, in.readString());
        }
    }

    public Map<String, String> getMap() {
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The entry count, then each key followed by its value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<ParcelableMap> CREATOR = new Creator<ParcelableMap>() {
        @Override
        public ParcelableMap createFromParcel(Parcel source) {
            return new ParcelableMap(source);
        }

        @Override
        public ParcelableMap[] newArray(int size) {
            return new ParcelableMap[size];
        }
    };
}
