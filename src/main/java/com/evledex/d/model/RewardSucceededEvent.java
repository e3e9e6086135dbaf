package com.evledex.d.model;

/**
 * Posted after a reward or activity registration succeeded, so the game detail reloads.
 */
public class RewardSucceededEvent {
    public boolean reload = true;

    public RewardSucceededEvent() {
    }
}
