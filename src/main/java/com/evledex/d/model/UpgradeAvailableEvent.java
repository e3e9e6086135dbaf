package com.evledex.d.model;

/**
 * Posted sticky when the upgrade check found a newer version; the upgrade itself is kept by
 * UpgradeChecker.
 */
public class UpgradeAvailableEvent {

    public UpgradeAvailableEvent() {
    }
}
