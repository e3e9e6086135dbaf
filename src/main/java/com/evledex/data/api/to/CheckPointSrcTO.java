/*
 * Holds three lists of strings read from the JSON keys pingCheckPoint, downloadRes and
 * traceRouteCheckPoint, and parcels them. The lists are written and read in that fixed order. The
 * Parcel constructor always creates each list, so even a list that was null when written comes
 * back as an empty list instead of null.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CheckPointSrcTO implements Parcelable {
    @SerializedName("pingCheckPoint")
    List<String> pingCheckPoint;
    @SerializedName("downloadRes")
    List<String> downloadRes;
    @SerializedName("traceRouteCheckPoint")
    List<String> traceRouteCheckPoint;

    /**
     * Empty constructor for Gson and callers; the lists stay null until they are set.
     */
    public CheckPointSrcTO() {}

    /**
     * Each list is created before readStringList fills it, because readStringList writes into a
     * list it is given rather than returning a new one.
     */
    public CheckPointSrcTO(Parcel in) {
        pingCheckPoint = new ArrayList<>();
        in.readStringList(pingCheckPoint);
        downloadRes = new ArrayList<>();
        in.readStringList(downloadRes);
        traceRouteCheckPoint = new ArrayList<>();
        in.readStringList(traceRouteCheckPoint);
    }

    public List<String> getDownloadRes() {
        return downloadRes;
    }

    public void setDownloadRes(List<String> downloadRes) {
        this.downloadRes = downloadRes;
    }

    public List<String> getPingCheckPoint() {
        return pingCheckPoint;
    }

    public void setPingCheckPoint(List<String> pingCheckPoint) {
        this.pingCheckPoint = pingCheckPoint;
    }

    public List<String> getTraceRouteCheckPoint() {
        return traceRouteCheckPoint;
    }

    public void setTraceRouteCheckPoint(List<String> traceRouteCheckPoint) {
        this.traceRouteCheckPoint = traceRouteCheckPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor.
        dest.writeStringList(pingCheckPoint);
        dest.writeStringList(downloadRes);
        dest.writeStringList(traceRouteCheckPoint);
    }

    /**
     * The Parcel constructor here is public, but Android still reaches it through this CREATOR.
     */
    public static final Creator<CheckPointSrcTO> CREATOR = new Creator<CheckPointSrcTO>() {
        @Override
        public CheckPointSrcTO createFromParcel(Parcel source) {
            return new CheckPointSrcTO(source);
        }

        @Override
        public CheckPointSrcTO[] newArray(int size) {
            return new CheckPointSrcTO[size];
        }
    };
}
