/*
 * Stores one summary row per phone and user for the call log, plus an optional second row flagged
 * isMissed, so the all-calls and missed-calls views each have their own latest entry. phone,
 * isMissed and userId are indexed for lookups. The transient fields carry data from the server or
 * the list screen and are empty after a load. The rows are plain data: every rule on status,
 * direction and which rows exist is kept by the code that writes them.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.annotation.Transient;

import java.io.Serializable;

/**
 * The latest call with one phone, kept per user. Two rows may exist per phone: the regular one
 * and, with isMissed true, the missed one. direction true is outgoing; status 0 answered,
 * 1 outgoing not answered, 2 missed, 3 declined.
 */
@Entity
public class CallConversation implements Serializable {
    /**
     * Zero on a new object; the store assigns the id on the first put, and later puts with that id
     * replace the row.
     */
    @Id
    private long id;
    /**
     * Not unique here, unlike CallRecord's callId, so several rows may carry the same value.
     */
    private String callId;
    /**
     * Indexed because rows are found by number; the same number can have two rows, one for each
     * isMissed value.
     */
    @Index
    private String phone;
    private String selfPhone;
    private boolean direction;
    private int status;
    private long timestamp;
    private int duration;
    @Index
    private boolean isMissed;
    /**
     * Indexed; rows of different users for the same phone are separate rows.
     */
    @Index
    private String userId;
    private long serverId;

    /** Sent by the server, not stored. */
    @Transient
    private String caller;
    @Transient
    private String callee;
    @Transient
    private String roamBoxPhone;
    @Transient
    private String sipCode;

    /** Marked in the list's edit mode, not stored. */
    @Transient
    private boolean select;

    public CallConversation() {
    }

    /**
     * Sets the stored properties in declaration order and leaves the transient fields unset, so
     * rows built here have null server fields and select false.
     */
    public CallConversation(long id, String callId, String phone, String selfPhone, boolean direction, int status, long timestamp, int duration, boolean isMissed, String userId, long serverId) {
        this.id = id;
        this.callId = callId;
        this.phone = phone;
        this.selfPhone = selfPhone;
        this.direction = direction;
        this.status = status;
        this.timestamp = timestamp;
        this.duration = duration;
        this.isMissed = isMissed;
        this.userId = userId;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isMissed() {
        return isMissed;
    }

    public void setMissed(boolean isMissed) {
        this.isMissed = isMissed;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
