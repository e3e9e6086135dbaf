/*
 * Holds one open-server entry and passes it between Android components as a Parcelable. The JSON
 * keys come from @SerializedName. writeToParcel flattens activityTimeFormat, info and
 * memorabiliaType, and CREATOR rebuilds the entry through the Parcel constructor, which reads the
 * same three values in the same order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 开服信息: one open-server entry of a game detail, with the same keys as OpenServerTO.
 */
public class ResNetMemorabiliaDetailTO implements Parcelable {
    /**
     * 开服时间
     */
    @SerializedName("activityTimeFormat")
    private String activityTimeFormat;
    /**
     * 服务器名称
     */
    @SerializedName("info")
    private String info;
    /**
     * 开服状态, 2 means open now
     */
    @SerializedName("memorabiliaType")
    private int memorabiliaType;

    public ResNetMemorabiliaDetailTO() {
    }

    /**
     * Reads string, string, int in exactly the order writeToParcel writes them. Swapping the two
     * string reads would silently exchange time and server name, because both have the same type.
     */
    protected ResNetMemorabiliaDetailTO(Parcel in) {
        this.activityTimeFormat = in.readString();
        this.info = in.readString();
        // The status travels as a plain int. A parcel written with 2 restores an entry that
        // getMemorabiliaType reports as open now.
        this.memorabiliaType = in.readInt();
    }

    public String getActivityTimeFormat() {
        return activityTimeFormat;
    }

    public String getInfo() {
        return info;
    }

    public int getMemorabiliaType() {
        return memorabiliaType;
    }

    @Override
    public int describeContents() {
        // 0, as no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.activityTimeFormat);
        dest.writeString(this.info);
        dest.writeInt(this.memorabiliaType);
    }

    public static final Parcelable.Creator<ResNetMemorabiliaDetailTO> CREATOR = new Parcelable.Creator<ResNetMemorabiliaDetailTO>() {
        @Override
        public ResNetMemorabiliaDetailTO createFromParcel(Parcel source) {
            return new ResNetMemorabiliaDetailTO(source);
        }

        @Override
        public ResNetMemorabiliaDetailTO[] newArray(int size) {
            // Allocates the typed array the framework fills when an array of entries is
            // unparcelled.
            return new ResNetMemorabiliaDetailTO[size];
        }
    };
}
