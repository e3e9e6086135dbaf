package com.evledex.d.model;

/**
 * Posted when a gift changed state: giftId holds the gift id, customApplied is 1 when a custom
 * gift was applied and 0 when a gift code was taken.
 */
public class GiftChangedEvent {
    public int giftId;
    public int customApplied;

    public GiftChangedEvent(int giftId) {
        this.giftId = giftId;
    }
}
