/*
 * Writes CallRecord entities through ObjectBox. The store gets a cursor for each transaction from
 * CallRecordCursorFactory. put sends the entity in two native calls, first four strings and then
 * userId with the numbers and flags, and stores the returned id on the entity.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for {@link CallRecord}.
 */
public final class CallRecordCursor extends Cursor<CallRecord> {
    public CallRecordCursor(io.objectbox.Transaction tx, long cursor, BoxStore store) {
        super(tx, cursor, CallRecord_.__INSTANCE, store);
    }

    /**
     * The property ids are taken once from CallRecord_ when the class loads.
     */
    private static final CallRecord_.CallRecordIdGetter ID_GETTER = CallRecord_.__ID_GETTER;
    private static final int __ID_callId = CallRecord_.callId.id;
    private static final int __ID_phone = CallRecord_.phone.id;
    private static final int __ID_selfPhone = CallRecord_.selfPhone.id;
    private static final int __ID_direction = CallRecord_.direction.id;
    private static final int __ID_status = CallRecord_.status.id;
    private static final int __ID_timestamp = CallRecord_.timestamp.id;
    private static final int __ID_duration = CallRecord_.duration.id;
    private static final int __ID_recordPath = CallRecord_.recordPath.id;
    private static final int __ID_userId = CallRecord_.userId.id;
    private static final int __ID_deleted = CallRecord_.deleted.id;
    private static final int __ID_serverId = CallRecord_.serverId.id;

    @Override
    public final long getId(CallRecord entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(CallRecord entity) {
        String callId = entity.getCallId();
        int __id1 = callId != null ? __ID_callId : 0;
        String phone = entity.getPhone();
        int __id2 = phone != null ? __ID_phone : 0;
        String selfPhone = entity.getSelfPhone();
        int __id3 = selfPhone != null ? __ID_selfPhone : 0;
        String recordPath = entity.getRecordPath();
        // A property id of 0 marks a slot as unused, so a null string such as recordPath is not
        // written.
        int __id9 = recordPath != null ? __ID_recordPath : 0;

        // Flag 1 opens a put that spans several calls. The key is 0 because the entity's id is
        // given only in the completing call. This call holds just four strings, so userId waits
        // for the next one.
        collect400000(cursor, 0, 1, __id1, callId, __id2, phone, __id3, selfPhone, __id9, recordPath);
        String userId = entity.getUserId();
        int __id10 = userId != null ? __ID_userId : 0;

        // Flag 2 completes the put and returns the id. userId fills the first string slot.
        // Booleans become 1 or 0, so deleted true is stored as 1.
        long __assignedId = collect313311(cursor, entity.getId(), 2, __id10, userId, 0, null, 0, null, 0, null, __ID_timestamp, entity.getTimestamp(), __ID_serverId, entity.getServerId(), __ID_status, entity.getStatus(), __ID_duration, entity.getDuration(), __ID_direction, entity.isDirection() ? 1 : 0, __ID_deleted, entity.isDeleted() ? 1 : 0, 0, 0F, 0, 0);
        // A new entity is put with id 0 and gets its assigned id here, so its next put updates the
        // same record.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * A factory to create CallRecordCursor instances.
     */
    static final class CallRecordCursorFactory implements CursorFactory<CallRecord> {
        @Override
        public Cursor<CallRecord> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new CallRecordCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
