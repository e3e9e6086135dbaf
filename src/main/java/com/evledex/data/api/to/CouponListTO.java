/*
 * Holds one page of coupons that Gson reads from the JSON key "list", and carries that page
 * through a Parcel after the fields of DGPagerTO. The write and read paths must stay in step: the
 * superclass's fields go first, then the typed coupon list.
 */
package com.evledex.data.api.to;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CouponListTO extends DGPagerTO<CouponTO> {
    @SerializedName("list")
    private List<CouponTO> couponsList = new ArrayList<>();

    @Override
    public List<CouponTO> getList() {
        return couponsList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(couponsList);
    }

    /**
     * The field initializer runs after super(in) returns and before this body, so readTypedList
     * fills an existing empty list once the superclass has taken its part of the parcel.
     */
    public CouponListTO(Parcel in) {
        super(in);
        in.readTypedList(couponsList, CouponTO.CREATOR);
    }

    public static final Creator<CouponListTO> CREATOR = new Creator<CouponListTO>() {
        @Override
        public CouponListTO createFromParcel(Parcel source) {
            return new CouponListTO(source);
        }

        @Override
        public CouponListTO[] newArray(int size) {
            return new CouponListTO[size];
        }
    };

    public List<CouponTO> getCouponsList() {
        return couponsList;
    }

    public void setCouponsList(List<CouponTO> couponsList) {
        this.couponsList = couponsList;
    }
}
