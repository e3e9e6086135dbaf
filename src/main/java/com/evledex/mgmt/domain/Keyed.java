package com.evledex.mgmt.domain;

/**
 * Common contract for objects that can identify themselves by a string key.
 */
public interface Keyed {

    /**
     * Returns the identifier of this item.
     */
    String getKey();
}
