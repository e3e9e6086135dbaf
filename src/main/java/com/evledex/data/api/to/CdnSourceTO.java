/*
 * Parcelable, Gson-mapped description of one download source: a name, a download URL, an int
 * source type, and a second URL read from the JSON key "hdl". Equality and hash code depend only
 * on sourceType, so two entries with the same type but different URLs are equal and collapse to
 * one in a HashSet. getTypeToken supplies the Type that Gson needs to parse a JSON array of these
 * objects.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CdnSourceTO implements Parcelable {

    @SerializedName("cdnName")
    private String cdnName;

    @SerializedName("downUrl")
    private String downLoadUrl;

    @SerializedName("sourceType")
    private int sourceType;

    /**
     * JSON key "hdl" maps to this field, so renaming the field does not change the key.
     */
    @SerializedName("hdl")
    private String httpsDownloadUrl;

    public CdnSourceTO() {
    }

    /**
     * Reads in the order writeToParcel writes: string, string, int, string.
     */
    public CdnSourceTO(Parcel in){
        cdnName = in.readString();
        downLoadUrl = in.readString();
        sourceType = in.readInt();
        httpsDownloadUrl = in.readString();
    }

    public String getCdnName() {
        return cdnName;
    }

    public void setCdnName(String cdnName) {
        this.cdnName = cdnName;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getHttpsDownloadUrl() {
        return httpsDownloadUrl;
    }

    public void setHttpsDownloadUrl(String httpsDownloadUrl) {
        this.httpsDownloadUrl = httpsDownloadUrl;
    }

    public static Type getTypeToken(){
        // The anonymous TypeToken subclass keeps the List element type that erasure would
        // otherwise drop, e.g. for gson.fromJson(json, getTypeToken()).
        return new TypeToken<List<CdnSourceTO>>(){}.getType();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CdnSourceTO cdnSourceTO = (CdnSourceTO) o;

        // Only sourceType is compared; for example, two entries with sourceType 1 and different
        // downUrl values count as equal.
        return sourceType == cdnSourceTO.sourceType;

    }

    @Override
    public int hashCode() {
        // Uses sourceType alone, which keeps the hash consistent with equals.
        return sourceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cdnName);
        dest.writeString(downLoadUrl);
        dest.writeInt(sourceType);
        dest.writeString(httpsDownloadUrl);
    }

    public static final Parcelable.Creator<CdnSourceTO> CREATOR = new Parcelable.Creator<CdnSourceTO>() {

        @Override
        public CdnSourceTO[] newArray(int size) {
            return new CdnSourceTO[size];
        }

        @Override
        public CdnSourceTO createFromParcel(Parcel source) {
            return new CdnSourceTO(source);
        }
    };
}
