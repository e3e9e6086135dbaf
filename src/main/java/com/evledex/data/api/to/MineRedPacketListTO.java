/*
 * Wraps a page of MineRedPacketTO items and extends DGPagerTO, whose Parcel data is written and
 * read before this list.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MineRedPacketListTO extends DGPagerTO<MineRedPacketTO> {

    private List<MineRedPacketTO> list;

    @Override
    public List<MineRedPacketTO> getList() {
        // A missing list becomes a fresh empty ArrayList, so getList never yields null, though
        // that empty list is not kept.
        if(list == null) return new ArrayList<MineRedPacketTO>();
        return list;
    }

    public void setList(List<MineRedPacketTO> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters here: superclass data goes first, then the list, matching the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeList(this.list);
    }

    public MineRedPacketListTO() {
    }

    protected MineRedPacketListTO(Parcel in) {
        super(in);
        this.list = new ArrayList<MineRedPacketTO>();
        // readList appends into the list just created, using MineRedPacketTO's class loader to
        // resolve elements.
        in.readList(this.list, MineRedPacketTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<MineRedPacketListTO> CREATOR = new Parcelable.Creator<MineRedPacketListTO>() {
        @Override
        public MineRedPacketListTO createFromParcel(Parcel source) {
            return new MineRedPacketListTO(source);
        }

        @Override
        public MineRedPacketListTO[] newArray(int size) {
            return new MineRedPacketListTO[size];
        }
    };
}
