package com.evledex.d.model;

/**
 * Posted with whether an unread message exists; drives the badge on the personal tab.
 */
public class ToggleState {
    public boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }
}
