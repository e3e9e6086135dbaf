package com.evledex.d.model;

/**
 * Posted when the user's avatar or nickname changed. Status 0: name holds the file of the new
 * avatar; status 1: url holds the new nickname.
 */
public class GameInfo {
    public int status;
    public String name;
    public String url;

    public GameInfo(int status) {
        this.status = status;
    }
}
