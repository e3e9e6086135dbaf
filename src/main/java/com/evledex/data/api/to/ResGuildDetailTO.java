/*
 * Groups the parts of one detail response, mapped by Gson: a resource, its discount settings,
 * price items, snapshots and videos, a memorabilia list, two red-bag activity lists and voucher
 * rewards. Each part is its own Parcelable type, so writeToParcel hands off to them, using
 * writeParcelable for single objects and writeTypedList for lists. The Parcel constructor rebuilds
 * the parts in the same order. After JSON parsing, any part whose key is absent stays null.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("all")
public class ResGuildDetailTO implements Parcelable {

    @SerializedName("resourceTO")
    private ResourceDetailTO resourceTO;
    @SerializedName("discountInfo")
    private ResDisCountInfoTO discountInfo;
    @SerializedName("itemsPriceTOs")
    private List<ResItemsPriceTOs> itemsPriceTOs;
    @SerializedName("snapShotAndVideos")
    private VideoAndSnapTO snapShotAndVideos;
    @SerializedName("netMemorabiliaDetailTOList")
    private List<ResNetMemorabiliaDetailTO> netMemorabiliaDetailTOList;
    /**
     * This list and the next share the ResRedBagActivityTO type but come from different JSON keys,
     * redBagActivityTO and guildRedBagActivityTOs, and they stay separate lists through parceling.
     */
    @SerializedName("redBagActivityTO")
    private List<ResRedBagActivityTO> redBagActivityTO;
    @SerializedName("guildRedBagActivityTOs")
    private List<ResRedBagActivityTO> guildRedBagActivityTOs;
    /**
     * The JSON key guildGameVoucherRewards differs from the field name voucherRewards, so a change
     * to the key in the JSON needs this annotation changed with it.
     */
    @SerializedName("guildGameVoucherRewards")
    private List<VoucherRewardsTo> voucherRewards;

    public ResourceDetailTO getResourceTO() {
        return resourceTO;
    }

    public void setResourceTO(ResourceDetailTO resourceTO) {
        this.resourceTO = resourceTO;
    }

    public ResDisCountInfoTO getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(ResDisCountInfoTO discountInfo) {
        this.discountInfo = discountInfo;
    }

    public List<ResItemsPriceTOs> getItemsPriceTOs() {
        return itemsPriceTOs;
    }

    public void setItemsPriceTOs(List<ResItemsPriceTOs> itemsPriceTOs) {
        this.itemsPriceTOs = itemsPriceTOs;
    }

    public VideoAndSnapTO getSnapShotAndVideos() {
        return snapShotAndVideos;
    }

    public void setSnapShotAndVideos(VideoAndSnapTO snapShotAndVideos) {
        this.snapShotAndVideos = snapShotAndVideos;
    }

    public List<ResNetMemorabiliaDetailTO> getNetMemorabiliaDetailTOList() {
        return netMemorabiliaDetailTOList;
    }

    public void setNetMemorabiliaDetailTOList(List<ResNetMemorabiliaDetailTO> netMemorabiliaDetailTOList) {
        this.netMemorabiliaDetailTOList = netMemorabiliaDetailTOList;
    }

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

    public List<VoucherRewardsTo> getVoucherRewards() {
        return voucherRewards;
    }

    public void setVoucherRewards(List<VoucherRewardsTo> voucherRewards) {
        this.voucherRewards = voucherRewards;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ResGuildDetailTO() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class name before its contents and accepts null,
        // which the matching readParcelable restores as null; 0 is passed as the flags value
        // rather than the incoming flags.
        dest.writeParcelable(this.resourceTO, 0);
        dest.writeParcelable(this.discountInfo, 0);
        // writeTypedList stores a null list as a length of -1, so createTypedArrayList in the
        // constructor returns null rather than an empty list.
        dest.writeTypedList(this.itemsPriceTOs);
        dest.writeParcelable(this.snapShotAndVideos, 0);
        dest.writeTypedList(this.netMemorabiliaDetailTOList);
        dest.writeTypedList(this.redBagActivityTO);
        dest.writeTypedList(this.guildRedBagActivityTOs);
        dest.writeTypedList(this.voucherRewards);
    }

    protected ResGuildDetailTO(Parcel in) {
        // Each readParcelable gets the class loader of the expected type so that the class name
        // written earlier can be resolved; the reads must stay in writeToParcel order.
        this.resourceTO = in.readParcelable(ResourceDetailTO.class.getClassLoader());
        this.discountInfo = in.readParcelable(ResDisCountInfoTO.class.getClassLoader());
        this.itemsPriceTOs = in.createTypedArrayList(ResItemsPriceTOs.CREATOR);
        this.snapShotAndVideos = in.readParcelable(VideoAndSnapTO.class.getClassLoader());
        this.netMemorabiliaDetailTOList = in.createTypedArrayList(ResNetMemorabiliaDetailTO.CREATOR);
        this.redBagActivityTO = in.createTypedArrayList(ResRedBagActivityTO.CREATOR);
        this.guildRedBagActivityTOs = in.createTypedArrayList(ResRedBagActivityTO.CREATOR);
        this.voucherRewards = in.createTypedArrayList(VoucherRewardsTo.CREATOR);
    }

    public static final Parcelable.Creator<ResGuildDetailTO> CREATOR = new Parcelable.Creator<ResGuildDetailTO>() {
        @Override
        public ResGuildDetailTO createFromParcel(Parcel source) {
            return new ResGuildDetailTO(source);
        }

        @Override
        public ResGuildDetailTO[] newArray(int size) {
            return new ResGuildDetailTO[size];
        }
    };
}
