/*
 * Generic reply envelope. Gson maps the snake-case keys to these fields, and the type argument
 * decides how attributes is parsed. errorNo is 0 when the key is absent, which reads the same as
 * success.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The app server's reply envelope: error_no 0 means success, 1101 an invalid session.
 */
public class UCResponse<T> implements Serializable {

    @SerializedName("error_no")
    private int errorNo;

    @SerializedName("userid")
    private String userId;

    @SerializedName("sessionid")
    private String sessionId;

    @SerializedName("attributes")
    private T attributes;

    public int getErrorNo() {
        return errorNo;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public T getAttributes() {
        return attributes;
    }
}
