/*
 * Stores one row per call, unlike CallConversation, which keeps only the latest call per phone.
 * callId is unique, so a second new record with a stored callId conflicts with the first instead
 * of adding a row. deleted is only a flag, so a removed call keeps its row. The transient fields
 * come from the server and are not written, so they are null after any load.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.annotation.Transient;
import io.objectbox.annotation.Unique;

import java.io.Serializable;

/**
 * One call. direction true is outgoing; status as in CallConversation; recordPath is the
 * recording file, if any. deleted marks a record removed by the user.
 */
@Entity
public class CallRecord implements Serializable {
    /**
     * Zero on an object not yet stored; the store sets it on the first put.
     */
    @Id
    private long id;
    /**
     * Unique across all users, not per user.
     */
    @Unique
    private String callId;
    /**
     * Indexed so a number's call history can be queried; many records share one phone.
     */
    @Index
    private String phone;
    private String selfPhone;
    private boolean direction;
    private int status;
    private long timestamp;
    private int duration;
    /**
     * Null when the call has no recording; nothing here checks that the file exists.
     */
    private String recordPath;
    @Index
    private String userId;
    /**
     * A flagged record keeps its row and callId, so a new record reusing that callId still
     * conflicts with it.
     */
    private boolean deleted;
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

    public CallRecord() {
    }

    /**
     * Sets every stored property in declaration order; the four transient fields stay null.
     */
    public CallRecord(long id, String callId, String phone, String selfPhone, boolean direction, int status, long timestamp, int duration, String recordPath, String userId, boolean deleted, long serverId) {
        this.id = id;
        this.callId = callId;
        this.phone = phone;
        this.selfPhone = selfPhone;
        this.direction = direction;
        this.status = status;
        this.timestamp = timestamp;
        this.duration = duration;
        this.recordPath = recordPath;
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

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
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
