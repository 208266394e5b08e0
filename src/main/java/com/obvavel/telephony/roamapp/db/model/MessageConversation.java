/*
 * Keeps one summary row per phone and user for the message list, holding the last message and a
 * count of unread incoming ones. The MessageRecord constructor turns a stored message into a fresh
 * summary, and compareTo orders summaries so the most recent conversation comes first. As in the
 * other models, only the non-transient fields are stored.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.annotation.Transient;

import java.io.Serializable;

/**
 * The latest message with one phone, kept per user, with the count of unread incoming ones.
 */
@Entity
public class MessageConversation implements Serializable, Comparable<MessageConversation> {
    @Id
    private long id;
    /**
     * The callId of the message shown; nothing here makes it unique.
     */
    private String callId;
    @Index
    private String phone;
    private String selfPhone;
    private boolean direction;
    private String message;
    private long timestamp;
    @Index
    private String userId;
    /**
     * Starts at 1 for an incoming message and 0 for an outgoing one when built from a record; any
     * raising or clearing happens outside this class.
     */
    private int unreadCount;
    private long serverId;

    /** Sent by the server, not stored. */
    @Transient
    private String caller;
    @Transient
    private String callee;
    @Transient
    private String roamBoxPhone;

    public MessageConversation() {
    }

    /** The store builds read rows through this one, in property order (the model has no no-arg flag). */
    public MessageConversation(long id, String callId, String phone, String selfPhone, boolean direction, String message, long timestamp, String userId, int unreadCount, long serverId) {
        this.id = id;
        this.callId = callId;
        this.phone = phone;
        this.selfPhone = selfPhone;
        this.direction = direction;
        this.message = message;
        this.timestamp = timestamp;
        this.userId = userId;
        this.unreadCount = unreadCount;
        this.serverId = serverId;
    }

    /** A summary showing the given message: unread when it came in. */
    public MessageConversation(MessageRecord record) {
        // id is left 0, so putting this summary adds a new row instead of replacing the existing
        // one for the phone; a caller that updates must copy the old id across.
        this.callId = record.getCallId();
        this.phone = record.getPhone();
        this.selfPhone = record.getSelfPhone();
        this.direction = record.isDirection();
        this.message = record.getMessage();
        this.timestamp = record.getTimestamp();
        this.userId = record.getUserId();
        // direction true is outgoing, so a received text gives 1 and a sent one gives 0.
        this.unreadCount = record.isDirection() ? 0 : 1;
        this.serverId = record.getServerId();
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

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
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

    /** Newest first. */
    @Override
    public int compareTo(MessageConversation other) {
        // Comparing other to this reverses the natural order. With timestamps 200 and 100, the 200
        // row against the 100 row gives Long.compare(100, 200) = -1, so 200 sorts first; equal
        // timestamps compare as 0.
        return Long.compare(other.timestamp, timestamp);
    }
}
