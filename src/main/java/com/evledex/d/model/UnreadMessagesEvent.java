package com.evledex.d.model;

/**
 * Posted with whether an unread message exists; drives the badge on the personal tab.
 */
public class UnreadMessagesEvent {
    public boolean hasUnread;

    public UnreadMessagesEvent(boolean hasUnread) {
        this.hasUnread = hasUnread;
    }
}
