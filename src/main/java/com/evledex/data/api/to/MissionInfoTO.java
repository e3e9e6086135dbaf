/*
 * Holds one mission and can be sent through a Parcel: a name, a description, a reward value, start
 * and end times, an id, a status string and a list of MissionProgressTO steps. The progress list
 * is parcelled as a typed list via MissionProgressTO.CREATOR, so a null list is written as such
 * and comes back null.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MissionInfoTO implements Parcelable {

    /**
     * These status names are Strings, so any comparison with a parsed status such as
     * guildMissionStatus must use equals rather than ==.
     */
    public static final String NOT_ASSIGNED = "NOT_ASSIGNED";
    public static final String DONE = "DONE";
    public static final String COUNT_ENOUGH = "COUNT_ENOUGH";
    public static final String OVER = "OVER";
    public static final String NOT_BEGIN = "NOT_BEGIN";
public static final String RUNNING = "RUNNING";


    private String name;
    private String description;
    private double rewardProp;
    private long endDate;
    private long startDate;
    private int id;
    private String guildMissionStatus;
    private List<MissionProgressTO> guildMissionProgresses;

    /**
     * Leaves all fields at null or 0.
     */
    public MissionInfoTO(){}

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getRewardProp() {
        return rewardProp;
    }

    public void setRewardProp(double rewardProp) {
        this.rewardProp = rewardProp;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGuildMissionStatus() {
        return guildMissionStatus;
    }

    public void setGuildMissionStatus(String guildMissionStatus) {
        this.guildMissionStatus = guildMissionStatus;
    }

    /**
     * May return null, unlike the list getters of the pager types, so callers must check before
     * iterating.
     */
    public List<MissionProgressTO> getGuildMissionProgresses() {
        return guildMissionProgresses;
    }

    public void setGuildMissionProgresses(List<MissionProgressTO> guildMissionProgresses) {
        this.guildMissionProgresses = guildMissionProgresses;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeDouble(this.rewardProp);
        dest.writeLong(this.endDate);
        dest.writeLong(this.startDate);
        dest.writeInt(this.id);
        dest.writeString(this.guildMissionStatus);
        dest.writeTypedList(guildMissionProgresses);
    }

    protected MissionInfoTO(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        this.rewardProp = in.readDouble();
        this.endDate = in.readLong();
        this.startDate = in.readLong();
        this.id = in.readInt();
        this.guildMissionStatus = in.readString();
        // createTypedArrayList builds a new ArrayList from the count that writeTypedList wrote,
        // calling MissionProgressTO.CREATOR for each element. A count of -1, written for a null
        // list, gives null.
        this.guildMissionProgresses = in.createTypedArrayList(MissionProgressTO.CREATOR);
    }

    public static final Parcelable.Creator<MissionInfoTO> CREATOR = new Parcelable.Creator<MissionInfoTO>() {
        @Override
        public MissionInfoTO createFromParcel(Parcel source) {
            return new MissionInfoTO(source);
        }

        @Override
        public MissionInfoTO[] newArray(int size) {
            return new MissionInfoTO[size];
        }
    };
}
