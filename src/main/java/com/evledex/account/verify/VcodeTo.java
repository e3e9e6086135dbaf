/*
 * Holds an image string, a selection code and a success flag, and carries them through an Android
 * Parcel.
 */
package com.evledex.account.verify;

import android.os.Parcel;
import android.os.Parcelable;

import com.evledex.accountshare.core.ResTO;

import java.util.List;

public class VcodeTo implements Parcelable {
    private String image;
    private String selectionCode;
    private boolean success;

    /**
     * Reads fields in the order writeToParcel writes them, string, string, byte; a change on one
     * side must be mirrored on the other.
     */
    public VcodeTo(Parcel in) {
        image = in.readString();
        selectionCode = in.readString();
        success = in.readByte() != 0;
    }

    public static final Creator<VcodeTo> CREATOR = new Creator<VcodeTo>() {
        @Override
        public VcodeTo createFromParcel(Parcel in) {
            return new VcodeTo(in);
        }

        @Override
        public VcodeTo[] newArray(int size) {
            return new VcodeTo[size];
        }
    };


    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSelectionCode() {
        return selectionCode;
    }

    public void setSelectionCode(String selectionCode) {
        this.selectionCode = selectionCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(selectionCode);
        // Stores the flag as byte 1 or 0; the constructor treats any nonzero byte as true.
        dest.writeByte((byte) (success ? 1 : 0));
    }


    @Override
    public String toString() {
        // Joins fields with "--": image "img", code "ab", success true gives "img--ab--true"; a
        // null field prints as "null".
        return image + "--" + selectionCode + "--" + success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fixed answers: isList always returns false and getList always returns null.
     */
    public boolean isList() {
        return false;
    }

    public List<ResTO> getList() {
        return null;
    }
}
