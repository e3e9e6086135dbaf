/*
 * Wraps one package name so it can be sent in a request or passed between Android components as a
 * Parcelable.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadPackage implements Parcelable {

    private String packageName;

    /**
     * Use this constructor when the name is known up front; the no-arg constructor leaves the name
     * null.
     */
    public UploadPackage(String packageName) {
        this.packageName = packageName;
    }

    public UploadPackage() {
    }

    public UploadPackage(Parcel in) {
        packageName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only this string, and the Parcel constructor reads it back the same
        // way.
        dest.writeString(packageName);
    }

    public static final Parcelable.Creator<UploadPackage> CREATOR = new Parcelable.Creator<UploadPackage>() {
        @Override
        public UploadPackage createFromParcel(Parcel in) {
            return new UploadPackage(in);
        }

        @Override
        public UploadPackage[] newArray(int size) {
            return new UploadPackage[size];
        }
    };
}
