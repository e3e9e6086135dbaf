package com.evledex.d.model;

/**
 * Posted when the sign-in status from the init config changed; priority is the new status.
 */
public class Counter {
    public int priority;

    public Counter(int priority) {
        this.priority = priority;
    }
}
