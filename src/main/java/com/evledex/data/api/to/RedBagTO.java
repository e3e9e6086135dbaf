/*
 * Mutable holder for one red bag: its activity, link, texts, expiry time, received flag and
 * amount.
 */
package com.evledex.data.api.to;

public final class RedBagTO {

    public ResRedBagActivityTO activity;
    public String url;
    public String title;
    public String description;
    public long expireTime;
    public boolean received;

    /**
     * Boxed Long, so unlike expireTime it can be null.
     */
    public Long amount;
}
