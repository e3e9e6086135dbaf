/*
 * Carries one ModuleDataTO under data and extends BaseResponse. It passes through a Parcel as a
 * single nested Parcelable.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class GameModuleListTO extends BaseResponse implements Parcelable {

    private ModuleDataTO data;

    public ModuleDataTO getData() {
        return data;
    }

    public void setData(ModuleDataTO data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class before the contents, which is why the constructor
        // passes ModuleDataTO's class loader to readParcelable. A null data is written and read
        // back as null.
        dest.writeParcelable(this.data, flags);
    }

    public GameModuleListTO() {
    }

    protected GameModuleListTO(Parcel in) {
        this.data = in.readParcelable(ModuleDataTO.class.getClassLoader());
    }

    public static final Creator<GameModuleListTO> CREATOR = new Creator<GameModuleListTO>() {
        @Override
        public GameModuleListTO createFromParcel(Parcel source) {
            return new GameModuleListTO(source);
        }

        @Override
        public GameModuleListTO[] newArray(int size) {
            return new GameModuleListTO[size];
        }
    };
}
