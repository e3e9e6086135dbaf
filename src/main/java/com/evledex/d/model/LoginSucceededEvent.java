package com.evledex.d.model;

import com.evledex.accountshare.UserTO;

/**
 * Posted after a login succeeded; fromWhere is the FROM_WHERE value of the screen that asked for
 * it.
 */
public class LoginSucceededEvent {
    public int fromWhere;
    public UserTO user;

    public LoginSucceededEvent(int fromWhere, UserTO user) {
        this.fromWhere = fromWhere;
        this.user = user;
    }
}
