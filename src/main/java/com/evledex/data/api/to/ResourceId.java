/*
 * Identifies a resource by three longs (type, id and package) and passes them through Android
 * parcels. Equality and hashing use only those three values, so the class can serve as a map or
 * set key. toString joins the same three values with underscores.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 资源ID
 */
public class ResourceId implements Parcelable {
    /**
     * Android calls this to rebuild an instance from a parcel; it hands the parcel to the Parcel
     * constructor.
     */
    public static final Creator<ResourceId> CREATOR = new Creator<ResourceId>() {
        @Override
        public ResourceId createFromParcel(Parcel source) {
            return new ResourceId(source);
        }

        @Override
        public ResourceId[] newArray(int size) {
            return new ResourceId[size];
        }
    };

    private long resTypeId; // 资源类型ID
    private long id; // 资源ID
    private long pkgId; // 安装包ID
    /**
     * Only copied through parcels: the three-argument constructor leaves it at 0, and equals,
     * hashCode and toString ignore it.
     */
    private int isValid;

    public ResourceId(long resTypeId, long id, long pkgId) {
        this.resTypeId = resTypeId;
        this.id = id;
        this.pkgId = pkgId;
    }

    /**
     * Reads in exactly the order writeToParcel writes, which is three longs and then the int.
     */
    public ResourceId(Parcel in) {
        this.resTypeId = in.readLong();
        this.id = in.readLong();
        this.pkgId = in.readLong();
        this.isValid = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.resTypeId);
        dest.writeLong(this.id);
        dest.writeLong(this.pkgId);
        dest.writeInt(this.isValid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getResTypeId() {
        return resTypeId;
    }

    public long getId() {
        return id;
    }

    public long getPkgId() {
        return pkgId;
    }

    @Override
    public String toString() {
        // Type 5, id 12 and package 3 give 5_12_3.
        return String.format("%s_%s_%s", Long.toString(resTypeId), Long.toString(id), Long.toString(pkgId));
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ResourceId)) return false;
        ResourceId rid = (ResourceId) other;
        return this.resTypeId == rid.resTypeId
                && this.id == rid.id
                && this.pkgId == rid.pkgId;
    }

    @Override
    public int hashCode() {
        final int defaultMultiplication = 37;
        // Each field is XORed with 31 and multiplied into the running product, which is cut to int
        // after each step. For 1, 2, 3 the steps are 37*30=1110, then *29=32190, then *28=901320.
        int hash = (int) (defaultMultiplication * (this.resTypeId ^ 31));
        hash = (int) (hash * (this.id ^ 31));
        hash = (int) (hash * (this.pkgId ^ 31));
        return hash;
    }
}
