package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a paged list. The paging fields come from the JSON keys pageNo, pageSize,
 * totalCount and totalPage; subclasses hold the list itself.
 * <p>
 * Parcel layout: currentPage, pageSize, totalCount, totalPage. Subclasses append their own
 * fields after these.
 */
public abstract class DGPagerTO<E> implements Parcelable, Pageable<E> {

    @SerializedName("pageNo")
    private int currentPage;

    @SerializedName("pageSize")
    private int pageSize;

    @SerializedName("totalCount")
    private int totalCount;

    @SerializedName("totalPage")
    private int totalPage;

    public DGPagerTO() {
    }

    public DGPagerTO(Parcel in) {
        this.currentPage = in.readInt();
        this.pageSize = in.readInt();
        this.totalCount = in.readInt();
        this.totalPage = in.readInt();
    }

    public abstract List<E> getList();

    /**
     * True while the current page is below the last one; an empty result (totalPage 0) has no
     * next page.
     */
    public boolean hasNextPage() {
        return currentPage < totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Number of records in the whole list, over all pages.
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Same count as getTotalCount: the records over all pages.
     */
    public int getRecordCnt() {
        return totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.currentPage);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.totalCount);
        dest.writeInt(this.totalPage);
    }
}
