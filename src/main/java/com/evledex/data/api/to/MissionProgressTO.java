/*
 * Holds one progress step of a mission, a status string and a description, and parcels both
 * strings in that order.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class MissionProgressTO implements Parcelable {

    /**
     * Status names held as Strings, so compare them with equals. RUNNING and DONE share their text
     * with MissionInfoTO's constants of the same names.
     */
    public static final String RUNNING = "RUNNING";
    public static final String DONE = "DONE";

    private String missionProgressStatus;
    private String missionProgressDesc;


    public String getMissionProgressStatus() {
        return missionProgressStatus;
    }

    public void setMissionProgressStatus(String missionProgressStatus) {
        this.missionProgressStatus = missionProgressStatus;
    }

    public String getMissionProgressDesc() {
        return missionProgressDesc;
    }

    public void setMissionProgressDesc(String missionProgressDesc) {
        this.missionProgressDesc = missionProgressDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.missionProgressStatus);
        dest.writeString(this.missionProgressDesc);
    }

    public MissionProgressTO() {
    }

    protected MissionProgressTO(Parcel in) {
        this.missionProgressStatus = in.readString();
        this.missionProgressDesc = in.readString();
    }

    /**
     * MissionInfoTO passes this CREATOR to createTypedArrayList to rebuild each element of its
     * progress list.
     */
    public static final Parcelable.Creator<MissionProgressTO> CREATOR = new Parcelable.Creator<MissionProgressTO>() {
        @Override
        public MissionProgressTO createFromParcel(Parcel source) {
            return new MissionProgressTO(source);
        }

        @Override
        public MissionProgressTO[] newArray(int size) {
            return new MissionProgressTO[size];
        }
    };
}
