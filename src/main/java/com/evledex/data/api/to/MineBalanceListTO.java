/*
 * A page of MineBalanceTO entries. The superclass DGPagerTO writes and reads its own part of the
 * Parcel first, and this subclass appends the entry list after it.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MineBalanceListTO extends DGPagerTO<MineBalanceTO> {

    private List<MineBalanceTO> list;

    @Override
    public List<MineBalanceTO> getList() {
        if(list == null){
            return new ArrayList<>();
        }
        return list;
    }

    public void setList(List<MineBalanceTO> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.list);
    }

    public MineBalanceListTO() {
    }

    /**
     * super(in) must run first because the superclass values come before the list in the Parcel.
     * List elements are resolved with MineBalanceTO's class loader.
     */
    protected MineBalanceListTO(Parcel in) {
        super(in);
        this.list = new ArrayList<>();
        in.readList(this.list, MineBalanceTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<MineBalanceListTO> CREATOR = new Parcelable.Creator<MineBalanceListTO>() {
        @Override
        public MineBalanceListTO createFromParcel(Parcel source) {
            return new MineBalanceListTO(source);
        }

        @Override
        public MineBalanceListTO[] newArray(int size) {
            return new MineBalanceListTO[size];
        }
    };
}
