/*
 * Describes one discover module: its category and id, a name and sub-name, and a DiscoverPage
 * holding the module's entries. writeToParcel and the protected constructor form a pair that moves
 * these five fields through a Parcel, and CREATOR is what Android uses to rebuild one.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoverModuleTo implements Parcelable {
    private int categoryId;
    private int id;
    private String name;
    private String subName;
    private DiscoverPage page;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public DiscoverPage getPage() {
        return page;
    }

    public void setPage(DiscoverPage page) {
        this.page = page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order here is the parcel format: categoryId, id, name, subName, page; the
        // constructor must read in exactly this order or values land in the wrong fields.
        parcel.writeInt(this.categoryId);
        parcel.writeInt(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.subName);
        parcel.writeParcelable(this.page, i);
    }

    protected DiscoverModuleTo(Parcel in) {
        this.categoryId = in.readInt();
        this.id = in.readInt();
        this.name = in.readString();
        this.subName = in.readString();
        // The nested page is rebuilt with DiscoverPage's class loader, because writeParcelable
        // stored its class name alongside it.
        this.page = in.readParcelable(DiscoverPage.class.getClassLoader());
    }

    public static final Creator<DiscoverModuleTo> CREATOR = new Creator<DiscoverModuleTo>() {
        @Override
        public DiscoverModuleTo createFromParcel(Parcel source) {
            return new DiscoverModuleTo(source);
        }

        @Override
        public DiscoverModuleTo[] newArray(int size) {
            return new DiscoverModuleTo[size];
        }
    };
}
