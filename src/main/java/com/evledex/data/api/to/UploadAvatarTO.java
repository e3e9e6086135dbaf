/*
 * Response for an avatar upload. It extends ResponseTO, adds an errorInfo string, and exposes that
 * string through getMsg and setMsg.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class UploadAvatarTO extends ResponseTO implements Parcelable {
    private String errorInfo;

    public UploadAvatarTO() {
    }

    /**
     * Reads the single string that writeToParcel writes, using the same readString/writeString
     * pairing.
     */
    public UploadAvatarTO(Parcel in) {
        this.errorInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.errorInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UploadAvatarTO> CREATOR = new Parcelable.Creator<UploadAvatarTO>() {
        @Override
        public UploadAvatarTO createFromParcel(Parcel in) {
            return new UploadAvatarTO(in);
        }

        @Override
        public UploadAvatarTO[] newArray(int size) {
            return new UploadAvatarTO[size];
        }
    };

    /**
     * Supplies the generic type List<UploadAvatarTO> for Gson, which a class literal cannot
     * express.
     */
    public static Type getTypeToken() {
        return new TypeToken<List<UploadAvatarTO>>() {
        }.getType();
    }

    /**
     * Returns errorInfo under the msg name; setMsg writes the same field.
     */
    public String getMsg() {
        return errorInfo;
    }

    public void setMsg(String msg) {
        this.errorInfo = msg;
    }
}
