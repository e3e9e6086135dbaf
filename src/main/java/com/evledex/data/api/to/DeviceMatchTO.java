/*
 * Reports whether a device matches, using an int result in which 1 means a match. isMatch turns
 * that int into a boolean, and the class carries it through a Parcel. getTypeToken gives Gson the
 * generic type List<DeviceMatchTO> for parsing a JSON array of results.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class DeviceMatchTO implements Parcelable {
    /**
     * 1 表示匹配
     */
    private int result;

    /**
     * Only the exact value 1 counts as a match; 0, 2 or -1 all give false, and so does the default
     * 0 of a fresh instance.
     */
    public boolean isMatch() {
        return result == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
    }

    public DeviceMatchTO() {
    }

    public DeviceMatchTO(Parcel in) {
        this.result = in.readInt();
    }

    public static final Parcelable.Creator<DeviceMatchTO> CREATOR = new Parcelable.Creator<DeviceMatchTO>() {
        @Override
        public DeviceMatchTO createFromParcel(Parcel source) {
            return new DeviceMatchTO(source);
        }

        @Override
        public DeviceMatchTO[] newArray(int size) {
            return new DeviceMatchTO[size];
        }
    };

    public static Type getTypeToken() {
        return new TypeToken<List<DeviceMatchTO>>() {
        }.getType();
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
