/*
 * Bundles earnings data: two ResRedBagActivityTO lists, one ResourceTO and a list of guild voucher
 * rewards, filled by Gson from JSON keys with the same names. It travels as a Parcelable, with
 * writeToParcel and the Parcel constructor handling the four fields in one order. The only
 * constructor is the protected Parcel one, so code outside the package and its subclasses cannot
 * create it with new.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfitTO implements Parcelable {

    @SerializedName("redBagActivityTO")
    private List<ResRedBagActivityTO> redBagActivityTO;
    @SerializedName("guildRedBagActivityTOs")
    private List<ResRedBagActivityTO> guildRedBagActivityTOs;
    @SerializedName("resourceTO")
    private ResourceTO resourceTO;
    @SerializedName("guildGameVoucherRewards")
    private List<VoucherRewardsTo> guildGameVoucherRewards;

    protected ProfitTO(Parcel in) {
        // Reads in write order; typed lists written as null come back as null.
        redBagActivityTO = in.createTypedArrayList(ResRedBagActivityTO.CREATOR);
        guildRedBagActivityTOs = in.createTypedArrayList(ResRedBagActivityTO.CREATOR);
        // readParcelable needs a class loader that can find ResourceTO, because writeParcelable
        // stores the concrete class name; a null resourceTO round-trips as null.
        resourceTO = in.readParcelable(ResourceTO.class.getClassLoader());
        guildGameVoucherRewards = in.createTypedArrayList(VoucherRewardsTo.CREATOR);
    }

    public static final Creator<ProfitTO> CREATOR = new Creator<ProfitTO>() {
        @Override
        public ProfitTO createFromParcel(Parcel in) {
            return new ProfitTO(in);
        }

        @Override
        public ProfitTO[] newArray(int size) {
            return new ProfitTO[size];
        }
    };

    public List<ResRedBagActivityTO> getRedBagActivityTO() {
        return redBagActivityTO;
    }

    public void setRedBagActivityTO(List<ResRedBagActivityTO> redBagActivityTO) {
        this.redBagActivityTO = redBagActivityTO;
    }

    public List<ResRedBagActivityTO> getGuildRedBagActivityTOs() {
        return guildRedBagActivityTOs;
    }

    public void setGuildRedBagActivityTOs(List<ResRedBagActivityTO> guildRedBagActivityTOs) {
        this.guildRedBagActivityTOs = guildRedBagActivityTOs;
    }

    public ResourceTO getResourceTO() {
        return resourceTO;
    }

    public void setResourceTO(ResourceTO resourceTO) {
        this.resourceTO = resourceTO;
    }

    public List<VoucherRewardsTo> getGuildGameVoucherRewards() {
        return guildGameVoucherRewards;
    }

    public void setGuildGameVoucherRewards(List<VoucherRewardsTo> guildGameVoucherRewards) {
        this.guildGameVoucherRewards = guildGameVoucherRewards;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(redBagActivityTO);
        parcel.writeTypedList(guildRedBagActivityTOs);
        // Passes the incoming flags on to ResourceTO's own writeToParcel.
        parcel.writeParcelable(resourceTO, i);
        parcel.writeTypedList(guildGameVoucherRewards);
    }
}
