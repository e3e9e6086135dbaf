/*
 * Holds a list of per-game balances under data and extends BaseResponse. It goes through a Parcel
 * as one typed list, rebuilt with GameBalanceTo.CREATOR.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GameBalanceListTo extends BaseResponse implements Parcelable {
    private List<GameBalanceTo> data;

    protected GameBalanceListTo(Parcel in) {
        // A null list written by writeTypedList reads back as null, so getData may still return
        // null after unparcelling.
        data = in.createTypedArrayList(GameBalanceTo.CREATOR);
    }

    public List<GameBalanceTo> getData() {
        return data;
    }

    public void setData(List<GameBalanceTo> data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameBalanceListTo> CREATOR = new Creator<GameBalanceListTo>() {
        @Override
        public GameBalanceListTo createFromParcel(Parcel in) {
            return new GameBalanceListTo(in);
        }

        @Override
        public GameBalanceListTo[] newArray(int size) {
            return new GameBalanceListTo[size];
        }
    };
}
