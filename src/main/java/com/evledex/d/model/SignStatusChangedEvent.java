package com.evledex.d.model;

/**
 * Posted with the new sign-in status when the one from the init config changed.
 */
public class SignStatusChangedEvent {
    public int status;

    public SignStatusChangedEvent(int status) {
        this.status = status;
    }
}
