package com.evledex.d.model;

import com.evledex.accountshare.UserTO;

/**
 * Posted after a login succeeded; code is the FROM_WHERE value of the screen that asked for it.
 */
public class UserSession {
    public int code;
    public UserTO user;

    public UserSession(int code, UserTO user) {
        this.code = code;
        this.user = user;
    }
}
