package com.evledex.d.model;

/**
 * Posted when a gift changed state: size holds the gift id, offset is 1 when a custom gift was
 * applied and 0 when a gift code was taken.
 */
public class SortOrder {
    public int size;
    public int offset;

    public SortOrder(int size) {
        this.size = size;
    }
}
