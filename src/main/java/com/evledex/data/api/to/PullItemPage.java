/*
 * Holds one page of pulled message items decoded by Gson from JSON keys such as "datas", and
 * carries it across Android parcels with the same field order on write and read. Paging state
 * lives in pageNo and totalPage, which hasNextPage compares. getCurrentPage and getList return
 * pageNo and datas unchanged for the Pageable contract.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PullItemPage implements Parcelable,Pageable<PullItemTO> {

    @SerializedName("firstResult")
    private int firstResult;
    @SerializedName("pageNo")
    private int pageNo;
    @SerializedName("pageSize")
    private int pageSize;
    @SerializedName("totalCount")
    private int totalCount;
    @SerializedName("totalPage")
    private int totalPage;
    @SerializedName("datas")
    private List<PullItemTO> datas;

    /**
     * The no-argument constructor leaves every int at 0 and datas null until Gson or the setters
     * fill them.
     */
    public PullItemPage() {
    }

    public PullItemPage(int firstResult, int pageNo, int pageSize, int totalCount
        , int totalPage, List<PullItemTO> datas) {
        this.firstResult = firstResult;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
        this.totalPage = totalPage;
        this.datas = datas;
    }

    public int getFirstResult() {
        return firstResult;
    }

    public void setFirstResult(int firstResult) {
        this.firstResult = firstResult;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<PullItemTO> getDatas() {
        return datas;
    }

    public void setDatas(List<PullItemTO> datas) {
        this.datas = datas;
    }

    @Override
    public String toString() {
        return "PullItemPage{" +
            "firstResult=" + firstResult +
            ", pageNo=" + pageNo +
            ", pageSize=" + pageSize +
            ", totalCount=" + totalCount +
            ", totalPage=" + totalPage +
            ", datas=" + datas +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five ints and the list are written in a fixed order that the Parcel constructor
        // reads back one for one; adding, removing or reordering a field on one side only would
        // shift every later read.
        dest.writeInt(this.firstResult);
        dest.writeInt(this.pageNo);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.totalCount);
        dest.writeInt(this.totalPage);
        // writeTypedList writes each item through PullItemTO.writeToParcel, and a null datas is
        // written as a length of -1, so createTypedArrayList on the reading side returns null
        // again.
        dest.writeTypedList(this.datas);
    }

    private PullItemPage(Parcel in) {
        this.firstResult = in.readInt();
        this.pageNo = in.readInt();
        this.pageSize = in.readInt();
        this.totalCount = in.readInt();
        this.totalPage = in.readInt();
        this.datas = in.createTypedArrayList(PullItemTO.CREATOR);
    }

    public static final Creator<PullItemPage> CREATOR
        = new Creator<PullItemPage>() {
        @Override
        public PullItemPage createFromParcel(Parcel source) {
            return new PullItemPage(source);
        }

        @Override
        public PullItemPage[] newArray(int size) {
            return new PullItemPage[size];
        }
    };

    @Override
    public boolean hasNextPage() {
        // Pages are compared as plain numbers: pageNo 2 with totalPage 3 gives true, pageNo 3 with
        // totalPage 3 gives false, and a totalPage of 0 gives false for any pageNo of 0 or more.
        return pageNo<totalPage;
    }

    @Override
    public int getCurrentPage() {
        return pageNo;
    }

    @Override
    public List<PullItemTO> getList() {
        return datas;
    }
}
