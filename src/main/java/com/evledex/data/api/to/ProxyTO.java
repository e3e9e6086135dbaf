/*
 * Carries one proxy's host and port. @SerializedName keeps the init config's JSON keys, and as a
 * Parcelable it writes host and then port, which the Parcel constructor reads back in that order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A proxy server entry of the init config (ContextInitTO "proxys"): host and port.
 */
public class ProxyTO implements Parcelable {

    @SerializedName("host")
    private String host;
    @SerializedName("port")
    private int port;

    public ProxyTO() {
    }

    protected ProxyTO(Parcel in) {
        this.host = in.readString();
        // Read with readInt to match writeInt. When Gson decodes JSON without "port", the field
        // keeps the int default 0.
        this.port = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.host);
        dest.writeInt(this.port);
    }

    public static final Parcelable.Creator<ProxyTO> CREATOR = new Parcelable.Creator<ProxyTO>() {
        @Override
        public ProxyTO createFromParcel(Parcel source) {
            return new ProxyTO(source);
        }

        @Override
        public ProxyTO[] newArray(int size) {
            return new ProxyTO[size];
        }
    };
}
