/*
 * Carries an order id and a second order string across Android components by flattening both
 * fields into a Parcel and rebuilding them through CREATOR.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargeOrderFormTO implements Parcelable {
    public String orderId;
    public String orderMd5;

    public ChargeOrderFormTO() {
    }

    /**
     * Reads the two strings in the same order writeToParcel writes them, so reordering either side
     * swaps the fields.
     */
    protected ChargeOrderFormTO(Parcel in) {
        orderId = in.readString();
        orderMd5 = in.readString();
    }

    public static final Creator<ChargeOrderFormTO> CREATOR = new Creator<ChargeOrderFormTO>() {
        @Override
        public ChargeOrderFormTO createFromParcel(Parcel in) {
            return new ChargeOrderFormTO(in);
        }

        @Override
        public ChargeOrderFormTO[] newArray(int size) {
            return new ChargeOrderFormTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // orderId must go first to match the read order in the Parcel constructor.
        dest.writeString(orderId);
        dest.writeString(orderMd5);
    }
}
