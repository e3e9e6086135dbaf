package com.evledex.d.model;

/**
 * Posted when the user logged out: account screens close, lists and the personal centre reload.
 */
public class LogoutEvent {

    public LogoutEvent() {
    }
}
