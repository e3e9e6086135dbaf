/*
 * Parcelable holder that pairs a ResourceTO with a type string and an image URL, exposed through
 * plain getters and setters. The ResourceTO is written first as a nested Parcelable and restored
 * with ResourceTO's class loader. The two strings follow in the same order on both sides.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ads for app
 */
public class AdResourceTo implements Parcelable{

    private ResourceTO resourceTO;//广告的resource

    private String recommentTypeStr;//推荐类型

    private String recommentImgUrl;//广告的图片地址

    public ResourceTO getResourceTO() {
        return resourceTO;
    }

    public void setResourceTO(ResourceTO resourceTO) {
        this.resourceTO = resourceTO;
    }

    public String getRecommentTypeStr() {
        return recommentTypeStr;
    }

    public void setRecommentTypeStr(String recommentTypeStr) {
        this.recommentTypeStr = recommentTypeStr;
    }

    public String getRecommentImgUrl() {
        return recommentImgUrl;
    }

    public void setRecommentImgUrl(String recommentImgUrl) {
        this.recommentImgUrl = recommentImgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name along with the object, so a null resourceTO is
        // written too and read back as null.
        dest.writeParcelable(this.resourceTO, flags);
        dest.writeString(this.recommentTypeStr);
        dest.writeString(this.recommentImgUrl);
    }

    public AdResourceTo() {
    }

    protected AdResourceTo(Parcel in) {
        // The class loader lets readParcelable resolve ResourceTO from the stored class name when
        // it rebuilds the nested object.
        this.resourceTO = in.readParcelable(ResourceTO.class.getClassLoader());
        this.recommentTypeStr = in.readString();
        this.recommentImgUrl = in.readString();
    }

    public static final Parcelable.Creator<AdResourceTo> CREATOR = new Parcelable.Creator<AdResourceTo>() {
        public AdResourceTo createFromParcel(Parcel source) {
            return new AdResourceTo(source);
        }

        public AdResourceTo[] newArray(int size) {
            return new AdResourceTo[size];
        }
    };
}
