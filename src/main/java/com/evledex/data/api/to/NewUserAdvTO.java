/*
 * Holds a new-user banner as an id plus three URL strings and passes it through a Parcel.
 * writeToParcel and the Parcel constructor handle the four fields in one fixed order: id, index
 * picture, link URL, user-center picture.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class NewUserAdvTO implements Parcelable {

    private int id;
    private String indexPictureUrl;
    private String url;
    private String userCenterPictureUrl;

    public int getId() {
        return id;
    }

    public String getIndexPictureUrl() {
        return indexPictureUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getUserCenterPictureUrl() {
        return userCenterPictureUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndexPictureUrl(String indexPictureUrl) {
        this.indexPictureUrl = indexPictureUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserCenterPictureUrl(String userCenterPictureUrl) {
        this.userCenterPictureUrl = userCenterPictureUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data carries no field names, so this order must match the reads in the Parcel
        // constructor; swapping two of the string writes would silently swap the URLs on the
        // receiving side.
        dest.writeInt(this.id);
        dest.writeString(this.indexPictureUrl);
        dest.writeString(this.url);
        dest.writeString(this.userCenterPictureUrl);
    }

    public NewUserAdvTO() {
    }

    protected NewUserAdvTO(Parcel in) {
        this.id = in.readInt();
        // readString returns null for a string written as null, so unset URLs stay null after
        // unparcelling.
        this.indexPictureUrl = in.readString();
        this.url = in.readString();
        this.userCenterPictureUrl = in.readString();
    }

    public static final Creator<NewUserAdvTO> CREATOR = new Creator<NewUserAdvTO>() {
        @Override
        public NewUserAdvTO createFromParcel(Parcel source) {
            return new NewUserAdvTO(source);
        }

        @Override
        public NewUserAdvTO[] newArray(int size) {
            return new NewUserAdvTO[size];
        }
    };
}
