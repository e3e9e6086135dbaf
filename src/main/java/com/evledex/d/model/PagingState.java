package com.evledex.d.model;

/**
 * Posted after a reward was taken: retryCount 1 reloads the profit screen, 2 redraws its list.
 */
public class PagingState {
    public int retryCount;

    public PagingState() {
    }
}
