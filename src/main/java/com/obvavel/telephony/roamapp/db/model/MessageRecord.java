/*
 * Stores one row per text message for one user, with state tracking its delivery. callId is
 * unique, so it identifies one message across all users, and deleted flags a removed message
 * without dropping its row. MessageConversation copies the stored fields from a record when it
 * builds a summary, so a field added here that the list needs must also be copied there.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.annotation.Transient;
import io.objectbox.annotation.Unique;

import java.io.Serializable;

/**
 * One message. direction true is outgoing; state 1 sending, 2 sent or received, 3 failed.
 * deleted marks a message removed by the user.
 */
@Entity
public class MessageRecord implements Serializable {
    @Id
    private long id;
    /**
     * Unique for all users; putting a second new message whose callId is already stored conflicts.
     */
    @Unique
    private String callId;
    @Index
    private String phone;
    private String selfPhone;
    private boolean direction;
    private String message;
    /**
     * Only 1, 2 and 3 are described; a record made with the no-arg constructor holds 0 until this
     * is set.
     */
    private int state;
    private long timestamp;
    @Index
    private String userId;
    private boolean deleted;
    private long serverId;

    /** Sent by the server, not stored. */
    @Transient
    private String caller;
    @Transient
    private String callee;
    @Transient
    private String roamBoxPhone;
    /**
     * Present here and in CallRecord but not in MessageConversation, so it is not carried into the
     * summary.
     */
    @Transient
    private String sipCode;

    public MessageRecord() {
    }

    /**
     * Sets every stored property in declaration order; the transient fields stay null.
     */
    public MessageRecord(long id, String callId, String phone, String selfPhone, boolean direction, String message, int state, long timestamp, String userId, boolean deleted, long serverId) {
        this.id = id;
        this.callId = callId;
        this.phone = phone;
        this.selfPhone = selfPhone;
        this.direction = direction;
        this.message = message;
        this.state = state;
        this.timestamp = timestamp;
        this.userId = userId;
        this.deleted = deleted;
        this.serverId = serverId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSelfPhone() {
        return selfPhone;
    }

    public void setSelfPhone(String selfPhone) {
        this.selfPhone = selfPhone;
    }

    public boolean isDirection() {
        return direction;
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public String getRoamBoxPhone() {
        return roamBoxPhone;
    }

    public void setRoamBoxPhone(String roamBoxPhone) {
        this.roamBoxPhone = roamBoxPhone;
    }

    public String getSipCode() {
        return sipCode;
    }

    public void setSipCode(String sipCode) {
        this.sipCode = sipCode;
    }
}
