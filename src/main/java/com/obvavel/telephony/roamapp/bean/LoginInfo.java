/*
 * Serializable holder of the saved session fields, filled through setters. Only the phone can be
 * read back through this class.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;

/**
 * The saved session, as SessionManager reads it from the "LoginInfo" preferences.
 */
public class LoginInfo implements Serializable {

    /**
     * The string fields start null and the int fields start 0 until their setters run.
     */
    private String userId;
    private String sessionId;
    private String username;
    private String phone;
    /**
     * type and status are primitive ints, so a value that was never set reads as 0, not null.
     */
    private int type;
    private int status;
    private String userGender;
    private String userAddress;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }
}
