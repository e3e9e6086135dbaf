/*
 * An image item that adds location, orientation, taken date, album name and a gallery flag to
 * Media, and parcels these after Media's own fields.
 */
package com.evledex.mgmt.domain;

import android.os.Parcel;

public class Image extends Media {
    private double latitude;
    private double longtitude;
    private int orientation;
    private long takenDate;
    private String albumName;
    private boolean fromGallery = false;

    public Image(){
    }

    public Image(Parcel in) {
        // Media's fields come first in the parcel, so super(in) must run before the fields below
        // are read.
        super(in);
        latitude = in.readDouble();
        longtitude = in.readDouble();
        // takenDate is read before orientation, matching writeToParcel rather than the order the
        // fields are declared in.
        takenDate = in.readLong();
        orientation = in.readInt();
        albumName = in.readString();
        // The flag is sent as int 1 or 0, and any other value reads as false.
        fromGallery = in.readInt()==1?true:false;
    }

    /**
     * Rebuilds parcels of this class as Image instances.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        // Reports whatever flags Media reports; Image writes no file descriptors of its own.
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longtitude);
        dest.writeLong(takenDate);
        dest.writeInt(orientation);
        dest.writeString(albumName);
        dest.writeInt(fromGallery?1:0);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public long getTakenDate() {
        return takenDate;
    }

    public void setTakenDate(long takenDate) {
        this.takenDate = takenDate;
    }

    public boolean isFromGallery() {
        return fromGallery;
    }

    public void setFromGallery(boolean fromGallery) {
        this.fromGallery = fromGallery;
    }
}
