/*
 * Holds a single int order number and carries it through a Parcel as one int.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderNoTO implements Parcelable {

    /**
     * An int field, so it is 0 until it is set or read from JSON or a Parcel.
     */
    private int orderNO;

    public int getOrderNO() {
        return orderNO;
    }

    public void setOrderNO(int orderNO) {
        this.orderNO = orderNO;
    }

    public OrderNoTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This is the only value written; the Parcel constructor reads it back with one readInt.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.orderNO);
    }

    protected OrderNoTO(Parcel in) {
        this.orderNO = in.readInt();
    }

    /**
     * Android calls this creator to rebuild instances and arrays when unparcelling.
     */
    public static final Creator<OrderNoTO> CREATOR = new Creator<OrderNoTO>() {
        @Override
        public OrderNoTO createFromParcel(Parcel source) {
            return new OrderNoTO(source);
        }

        @Override
        public OrderNoTO[] newArray(int size) {
            return new OrderNoTO[size];
        }
    };
}
