/*
 * Wraps a pull response: a result code, two description strings and the PullItemPage under "res",
 * plus three local fields, isTotoalCount, time and isFromPush. The Pageable methods forward to res
 * and fall back to fixed values when it is absent, so callers can page through items without
 * checking for a null page. Parceling writes the seven fields in one order that the Parcel
 * constructor repeats.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PullSystemMessageTO implements Parcelable ,Pageable<PullItemTO>{

    @SerializedName("code")
    private int code;
    @SerializedName("errorDesc")
    private String errorDesc;
    @SerializedName("desc")
    private String desc;
    @SerializedName("res")
    private PullItemPage res;

    private boolean isTotoalCount;

    private long time;

    public PullSystemMessageTO() {
    }

    public PullSystemMessageTO(int code, String errorDesc, String desc,
        PullItemPage res, boolean isTotoalCount,long time) {
        this.code = code;
        this.errorDesc = errorDesc;
        this.desc = desc;
        this.res = res;
        this.isTotoalCount = isTotoalCount;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public PullItemPage getRes() {
        return res;
    }

    public void setRes(PullItemPage res) {
        this.res = res;
    }

    public boolean isTotoalCount() {
        return isTotoalCount;
    }

    public void setIsTotoalCount(boolean isTotoalCount) {
        this.isTotoalCount = isTotoalCount;
    }

    @Override
    public String toString() {
        return "PullSystemMessageTO{" +
            "code=" + code +
            ", errorDesc='" + errorDesc + '\'' +
            ", desc='" + desc + '\'' +
            ", res=" + res +
            ", isTotoalCount=" + isTotoalCount +
            ", time=" + time +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.errorDesc);
        dest.writeString(this.desc);
        // res is written with writeParcelable, so a null page comes back null, and a present page
        // is rebuilt through PullItemPage.CREATOR, found with PullItemPage's class loader.
        dest.writeParcelable(this.res, 0);
        dest.writeByte(this.isTotoalCount ? (byte) 1 : (byte) 0);
        dest.writeLong(this.time);
        // isFromPush is declared below CREATOR, but it is written last here and read last in the
        // constructor, so both ends must keep it after time.
        dest.writeByte(this.isFromPush ? (byte) 1 : (byte) 0);
    }

    private PullSystemMessageTO(Parcel in) {
        this.code = in.readInt();
        this.errorDesc = in.readString();
        this.desc = in.readString();
        this.res = in.readParcelable(PullItemPage.class.getClassLoader());
        this.isTotoalCount = in.readByte() != 0;
        this.time = in.readLong();
        this.isFromPush = in.readByte() != 0;
    }

    public static final Creator<PullSystemMessageTO> CREATOR
        = new Creator<PullSystemMessageTO>() {
        @Override
        public PullSystemMessageTO createFromParcel(Parcel source) {
            return new PullSystemMessageTO(source);
        }

        @Override
        public PullSystemMessageTO[] newArray(int size) {
            return new PullSystemMessageTO[size];
        }
    };

    private boolean isFromPush;

    public boolean isFromPush() {
        return isFromPush;
    }

    public void setIsFromPush(boolean isFromPush) {
        this.isFromPush = isFromPush;
    }

    @Override
    public boolean hasNextPage() {
        // With no page, hasNextPage is false, getCurrentPage is 0 and getList is null; otherwise
        // each call returns what res reports, so a page with pageNo 1 and totalPage 2 yields true
        // and 1.
        if (res==null ){
            return false;
        }
        return res.hasNextPage();
    }

    @Override
    public int getCurrentPage() {
        if (res==null ){
            return 0;
        }
        return res.getCurrentPage();
    }

    @Override
    public List<PullItemTO> getList() {
        if (res==null ){
            return null;
        }
        return res.getList();
    }
}
