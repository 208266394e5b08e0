/*
 * Writes CallConversation entities through ObjectBox. The store gets a cursor for each transaction
 * from CallConversationCursorFactory. put then sends the entity in two native calls, first the
 * four strings and then the numbers and flags, and stores the returned id on the entity.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for {@link CallConversation}.
 */
public final class CallConversationCursor extends Cursor<CallConversation> {
    public CallConversationCursor(io.objectbox.Transaction tx, long cursor, BoxStore store) {
        super(tx, cursor, CallConversation_.__INSTANCE, store);
    }

    /**
     * The property ids are read once from CallConversation_, so they always match the ids declared
     * there.
     */
    private static final CallConversation_.CallConversationIdGetter ID_GETTER = CallConversation_.__ID_GETTER;
    private static final int __ID_callId = CallConversation_.callId.id;
    private static final int __ID_phone = CallConversation_.phone.id;
    private static final int __ID_selfPhone = CallConversation_.selfPhone.id;
    private static final int __ID_direction = CallConversation_.direction.id;
    private static final int __ID_status = CallConversation_.status.id;
    private static final int __ID_timestamp = CallConversation_.timestamp.id;
    private static final int __ID_duration = CallConversation_.duration.id;
    private static final int __ID_isMissed = CallConversation_.isMissed.id;
    private static final int __ID_userId = CallConversation_.userId.id;
    private static final int __ID_serverId = CallConversation_.serverId.id;

    @Override
    public final long getId(CallConversation entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(CallConversation entity) {
        String callId = entity.getCallId();
        // A property id of 0 marks a slot as unused, so a null string is not written.
        int __id1 = callId != null ? __ID_callId : 0;
        String phone = entity.getPhone();
        int __id2 = phone != null ? __ID_phone : 0;
        String selfPhone = entity.getSelfPhone();
        int __id3 = selfPhone != null ? __ID_selfPhone : 0;
        String userId = entity.getUserId();
        int __id4 = userId != null ? __ID_userId : 0;

        // Flag 1 opens a put that spans several calls. The key is 0 here because the entity's id
        // is given only in the completing call.
        collect400000(cursor, 0, 1, __id1, callId, __id2, phone, __id3, selfPhone, __id4, userId);
        // Flag 2 completes the put begun above and returns the id. Booleans go in as 1 or 0, so
        // direction true is stored as 1. The four leading slots are empty because the strings went
        // in with the first call.
        long __assignedId = collect313311(cursor, entity.getId(), 2, 0, null, 0, null, 0, null, 0, null, __ID_timestamp, entity.getTimestamp(), __ID_serverId, entity.getServerId(), __ID_status, entity.getStatus(), __ID_duration, entity.getDuration(), __ID_direction, entity.isDirection() ? 1 : 0, __ID_isMissed, entity.isMissed() ? 1 : 0, 0, 0F, 0, 0);
        // A new entity is put with id 0 and gets its assigned id here, so later puts update the
        // same record.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * A factory to create CallConversationCursor instances.
     */
    static final class CallConversationCursorFactory implements CursorFactory<CallConversation> {
        @Override
        public Cursor<CallConversation> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new CallConversationCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
