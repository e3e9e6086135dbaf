package com.evledex.d.model;

/**
 * Posted when the number of running downloads changed.
 */
public class RunningDownloadsChangedEvent {

    public RunningDownloadsChangedEvent() {
    }
}
