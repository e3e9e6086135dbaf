package com.evledex.d.model;

/**
 * Posted when the user's avatar or nickname changed. Status 0: avatarFile holds the file of the
 * new avatar; status 1: nickname holds the new nickname.
 */
public class ProfileChangedEvent {
    public int status;
    public String avatarFile;
    public String nickname;

    public ProfileChangedEvent(int status) {
        this.status = status;
    }
}
