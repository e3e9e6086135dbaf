/*
 * Pages MineGiftTO records on top of DGPagerTO, which parcels its own part before this class
 * appends the record list.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MineGiftListTO extends DGPagerTO<MineGiftTO> {

    private List<MineGiftTO> list;


    public void setList(List<MineGiftTO> list) {
        this.list = list;
    }

    @Override
    public List<MineGiftTO> getList() {
        if(list == null){
            return new ArrayList<>();
        }
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.list);
    }

    public MineGiftListTO() {
    }

    /**
     * Reading mirrors writeToParcel: the superclass portion comes first, then the list, whose
     * elements load with MineGiftTO's class loader.
     */
    protected MineGiftListTO(Parcel in) {
        super(in);
        this.list = new ArrayList<>();
        in.readList(this.list, MineGiftTO.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MineGiftListTO> CREATOR = new Parcelable.Creator<MineGiftListTO>() {
        @Override
        public MineGiftListTO createFromParcel(Parcel source) {
            return new MineGiftListTO(source);
        }

        @Override
        public MineGiftListTO[] newArray(int size) {
            return new MineGiftListTO[size];
        }
    };
}
