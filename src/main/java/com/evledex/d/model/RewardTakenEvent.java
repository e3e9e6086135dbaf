package com.evledex.d.model;

/**
 * Posted after a reward was taken: action 1 reloads the profit screen, 2 redraws its list.
 */
public class RewardTakenEvent {
    public int action;

    public RewardTakenEvent() {
    }
}
