/*
 * Adds a GiftAccountTO payload to the inherited ResponseTO fields. When parceling, it writes the
 * inherited part before the payload. It also exposes a Gson Type for deserializing the whole
 * response.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GiftAccountSingleTO extends ResponseTO{

    public static final int CODE_GT_VEVIRY_FAILED = 4000003;
    /**
     * Has the same value as GtInfoTO.GT_CODE.
     */
    public static final int CODE_NEED_GT_VEVIRY = 4000002;
    public static final int CODE_NEED_BIND_PHONE = 4000004;
    public static final int CODE_CHECK_ROLE_FAILED = 4000006;


    private GiftAccountTO data;

    public GiftAccountSingleTO(){}

    /**
     * Reads the ResponseTO part through super(in) before data, because writeToParcel calls super
     * first and then writes data.
     */
    public GiftAccountSingleTO(Parcel in) {
        super(in);
        data = in.readParcelable(GiftAccountTO.class.getClassLoader());
    }

    public GiftAccountTO getData() {
        return data;
    }

    public void setData(GiftAccountTO data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<GiftAccountSingleTO> CREATOR = new Parcelable.Creator<GiftAccountSingleTO>() {
        @Override
        public GiftAccountSingleTO createFromParcel(Parcel in) {
            return new GiftAccountSingleTO(in);
        }

        @Override
        public GiftAccountSingleTO[] newArray(int size) {
            return new GiftAccountSingleTO[size];
        }
    };

    /**
     * Uses an anonymous TypeToken subclass so Gson receives this concrete class as a
     * java.lang.reflect.Type. A new token is built on every call.
     */
    public static Type getTypeToken() {
        return new TypeToken<GiftAccountSingleTO>(){}.getType();
    }
}
