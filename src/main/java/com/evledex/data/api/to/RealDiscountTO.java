/*
 * Holds a single realDiscount double, received as JSON under "realDiscount", on top of
 * BaseResponse, and passes that value across parcels.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RealDiscountTO
        extends BaseResponse
        implements Parcelable {
    @SerializedName("realDiscount")
    private double realDiscount;

    public double getRealDiscount() {
        return realDiscount;
    }

    public void setRealDiscount(double realDiscount) {
        this.realDiscount = realDiscount;
    }

    public static final Creator<RealDiscountTO> CREATOR = new Creator<RealDiscountTO>() {
        @Override
        public RealDiscountTO createFromParcel(Parcel source) {return new RealDiscountTO(source);}

        @Override
        public RealDiscountTO[] newArray(int size) {return new RealDiscountTO[size];}
    };

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries only this one double, and the Parcel constructor reads exactly one
        // double back, so any field added to the parcel must be written and read at the same
        // position.
        dest.writeDouble(this.realDiscount);
    }

    public RealDiscountTO() { }

    protected RealDiscountTO(Parcel in) {
        this.realDiscount = in.readDouble();
    }
}
