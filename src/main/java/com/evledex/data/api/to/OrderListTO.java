/*
 * Holds one page of MineOrderTO entries: Gson fills orderList from the JSON key "list", and
 * getList hands it to the paging superclass. When parcelled, the superclass writes its own fields
 * first and this class appends the list, so the Parcel constructor must call super(in) before
 * reading the list.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderListTO extends DGPagerTO<MineOrderTO> {
    @SerializedName("list")
    private List<MineOrderTO> orderList;

    public void setOrderList(List<MineOrderTO> orderList) {
        this.orderList = orderList;
    }

    @Override
    public List<MineOrderTO> getList() {
        return orderList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.orderList);
    }

    public OrderListTO() {
    }

    protected OrderListTO(Parcel in) {
        super(in);
        // readList fills an existing list, so one is created first; a list written as null comes
        // back empty rather than null.
        this.orderList = new ArrayList<>();
        in.readList(this.orderList, MineOrderTO.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OrderListTO> CREATOR = new Parcelable.Creator<OrderListTO>() {
        @Override
        public OrderListTO createFromParcel(Parcel source) {
            return new OrderListTO(source);
        }

        @Override
        public OrderListTO[] newArray(int size) {
            return new OrderListTO[size];
        }
    };
}
