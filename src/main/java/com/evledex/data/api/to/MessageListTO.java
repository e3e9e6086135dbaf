/*
 * A paged list of messages on top of DGPagerTO, with the items taken from the JSON key list.
 * Parceling writes the parent's data first and then the list, and the Parcel constructor reads
 * them back in that order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MessageListTO extends DGPagerTO<MessageTO> {

    @SerializedName("list")
    private List<MessageTO> orderList;

    public void setOrderList(List<MessageTO> orderList) {
        this.orderList = orderList;
    }

    public List<MessageTO> getList() {
        return orderList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList stores each element with its class, which is why the constructor passes
        // MessageTO's class loader to readList.
        dest.writeList(this.orderList);
    }

    public MessageListTO() {
    }

    protected MessageListTO(Parcel in) {
        super(in);
        // The list is created before readList fills it, so a null orderList comes back as an empty
        // list.
        this.orderList = new ArrayList<MessageTO>();
        in.readList(this.orderList, MessageTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<MessageListTO> CREATOR = new Parcelable.Creator<MessageListTO>() {
        @Override
        public MessageListTO createFromParcel(Parcel source) {
            return new MessageListTO(source);
        }

        @Override
        public MessageListTO[] newArray(int size) {
            return new MessageListTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
