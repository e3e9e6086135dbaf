/*
 * Base class for paged API responses: Gson fills the page number and page count from "pageNo" and
 * "pageCount", subclasses expose the page's items through getList, and addToList merges those
 * items into a caller's running list. Its parcel fields follow ResponseTO's, so subclasses must
 * call super in both writeToParcel and their Parcel constructor before handling their own data.
 */
package com.evledex.data.api.to;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class PagerTO<T> extends ResponseTO {

    private int pageSize;

    @SerializedName("pageNo")
    private int currentPage;

    @SerializedName("pageCount")
    private int totalPage;

    private String lastId;

    public PagerTO() {
    }

    public PagerTO(Parcel in) {
        super(in);
        this.pageSize = in.readInt();
        this.currentPage = in.readInt();
        this.totalPage = in.readInt();
        this.lastId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.currentPage);
        dest.writeInt(this.totalPage);
        dest.writeString(this.lastId);
    }

    public abstract List<T> getList();

    /**
     * list去除重复对象，保证有序
     */
    private void removeDuplicate(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Walks from the end, so each item's last occurrence is the one kept, and removing by
        // index never shifts entries still to be visited. For [A, B, A, C], the first A fails
        // set.add and the result is [B, A, C]. Equality comes from T's equals and hashCode.
        int length = list.size() - 1;
        Set<T> set = new HashSet<>(length + 1);
        while (length >= 0) {
            if (!set.add(list.get(length))) {
                list.remove(length);
            }
            length--;
        }
        set.clear();
    }

    /**
     * 添加到list.
     *
     * @param list 目标list.
     */
    public void addToList(List<T> list) {
        List<T> data = getList();
        if (data == null || data.isEmpty()) {
            return;
        }
        // The target must be non-null and modifiable; an item already present keeps only its newly
        // appended copy.
        list.addAll(data);
        // 有序去除重复元素
        removeDuplicate(list);
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }
}
