package com.evledex.d.model;

/**
 * Posted after the bound phone or a password was changed, so the personal info is loaded again.
 */
public class SecurityInfoChangedEvent {

    public SecurityInfoChangedEvent() {
    }
}
