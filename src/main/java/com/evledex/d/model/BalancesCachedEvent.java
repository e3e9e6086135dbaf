package com.evledex.d.model;

/**
 * Posted after the cached balances (account, game, red packet, coupons) were written to the
 * preferences; subscribers read them back from there.
 */
public class BalancesCachedEvent {

    public BalancesCachedEvent() {
    }
}
