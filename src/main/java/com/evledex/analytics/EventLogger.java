package com.evledex.analytics;

/**
 * Records statistics events.
 */
public interface EventLogger {

    /**
     * @param eventId the event number, e.g. 100100
     * @param data    the event's value or JSON text; may be null
     */
    void track(int eventId, String data);
}
