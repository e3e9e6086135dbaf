/*
 * Paged list of charge orders; the list itself is mapped from the JSON key "list". DGPagerTO's own
 * parcel data comes first and this class's order list follows. writeToParcel calls super before
 * writing the list, and the Parcel constructor calls super(in) before reading it, so both sides
 * stay aligned.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 充值订单列表
 */
public class ChargeOrderListTO extends DGPagerTO<ChargeOrderTO> {

    @SerializedName("list")
    private List<ChargeOrderTO> list;

    @Override
    public List<ChargeOrderTO> getList() {
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.list);
    }

    public ChargeOrderListTO() {
    }

    protected ChargeOrderListTO(Parcel in) {
        super(in);
        // Must come after super(in), matching the write order in writeToParcel.
        this.list = in.createTypedArrayList(ChargeOrderTO.CREATOR);
    }

    public static final Parcelable.Creator<ChargeOrderListTO> CREATOR = new Parcelable.Creator<ChargeOrderListTO>() {
        public ChargeOrderListTO createFromParcel(Parcel source) {
            return new ChargeOrderListTO(source);
        }

        public ChargeOrderListTO[] newArray(int size) {
            return new ChargeOrderListTO[size];
        }
    };
}
