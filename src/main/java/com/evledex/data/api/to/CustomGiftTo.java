/*
 * Holds one gift entry tied to a game: an apply status, a validity window from startDate to
 * endDate, the gift's name and content, an id, and the game's name, icon and category name. Plain
 * getters and setters expose each field. The only constructor takes a Parcel, and writeToParcel
 * must mirror its field order exactly.
 */
package com.evledex.data.api.to;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomGiftTo implements Parcelable {
    private int applyStatus;
    private long endDate;
    private String gameName;
    private String giftContent;
    private String giftName;
    private int id;
    private long startDate;
    private String gameIcon;
    private String gameCateName;

    /**
     * Reads nine values in the order writeToParcel writes them: an int, a long, three strings, an
     * int, a long, then two strings. A new field must go at the same position in both methods, or
     * every later field shifts and gets the wrong bytes.
     */
    protected CustomGiftTo(Parcel in) {
        applyStatus = in.readInt();
        endDate = in.readLong();
        gameName = in.readString();
        giftContent = in.readString();
        giftName = in.readString();
        id = in.readInt();
        startDate = in.readLong();
        gameIcon = in.readString();
        gameCateName = in.readString();
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getGameCateName() {
        return gameCateName;
    }

    public void setGameCateName(String gameCateName) {
        this.gameCateName = gameCateName;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGiftContent() {
        return giftContent;
    }

    public void setGiftContent(String giftContent) {
        this.giftContent = giftContent;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    /**
     * This mirrors the Parcel constructor. gameIcon and gameCateName come last, after startDate,
     * so the read side must keep them last too.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(applyStatus);
        dest.writeLong(endDate);
        dest.writeString(gameName);
        dest.writeString(giftContent);
        dest.writeString(giftName);
        dest.writeInt(id);
        dest.writeLong(startDate);
        dest.writeString(gameIcon);
        dest.writeString(gameCateName);
    }

    /**
     * Zero, because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomGiftTo> CREATOR = new Creator<CustomGiftTo>() {
        @Override
        public CustomGiftTo createFromParcel(Parcel in) {
            return new CustomGiftTo(in);
        }

        @Override
        public CustomGiftTo[] newArray(int size) {
            return new CustomGiftTo[size];
        }
    };
}
