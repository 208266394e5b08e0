/*
 * Writes MessageRecord objects into the ObjectBox store through a native cursor. Each object goes
 * out in two collect calls, because the entity has more strings than one call's slots hold. The
 * property ids come from MessageRecord_ when the class loads, and ids are read through the getter
 * that MessageRecord_ shares. The nested factory lets the store open a cursor of this type inside
 * a transaction.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class MessageRecordCursor extends Cursor<MessageRecord> {
    private static final MessageRecord_.MessageRecordIdGetter ID_GETTER = MessageRecord_.__ID_GETTER;

    /**
     * Copied once from the Property fields in MessageRecord_. Each value in put is tagged with one
     * of these ids, which run from 2 (callId) to 11 (serverId).
     */
    private final static int __ID_callId = MessageRecord_.callId.id;
    private final static int __ID_phone = MessageRecord_.phone.id;
    private final static int __ID_selfPhone = MessageRecord_.selfPhone.id;
    private final static int __ID_direction = MessageRecord_.direction.id;
    private final static int __ID_message = MessageRecord_.message.id;
    private final static int __ID_state = MessageRecord_.state.id;
    private final static int __ID_timestamp = MessageRecord_.timestamp.id;
    private final static int __ID_userId = MessageRecord_.userId.id;
    private final static int __ID_deleted = MessageRecord_.deleted.id;
    private final static int __ID_serverId = MessageRecord_.serverId.id;

    @Override
    public long getId(MessageRecord entity) {
        return ID_GETTER.getId(entity);
    }

    /** Puts an object into its box and stores the resulting id on it. */
    @Override
    public long put(MessageRecord entity) {
        String callId = entity.getCallId();
        // A null string is sent with property id 0 instead of its real id, so that slot carries
        // nothing. The same holds for phone, selfPhone and message below.
        int __id1 = callId != null ? __ID_callId : 0;
        String phone = entity.getPhone();
        int __id2 = phone != null ? __ID_phone : 0;
        String selfPhone = entity.getSelfPhone();
        int __id3 = selfPhone != null ? __ID_selfPhone : 0;
        String message = entity.getMessage();
        int __id5 = message != null ? __ID_message : 0;

        // First partial put carries four of the strings; the second call completes the object
        collect400000(cursor, 0L, 1, __id1, callId, __id2, phone, __id3, selfPhone, __id5, message);

        String userId = entity.getUserId();
        int __id9 = userId != null ? __ID_userId : 0;

        // The first call passed key 0L; only this completing call passes the entity's current id.
        // It carries userId as a string, timestamp, serverId and state as numbers, and both
        // booleans as 1 or 0. Every unused slot is padded with id 0.
        long id = collect313311(cursor, entity.getId(), 2,
                __id9, userId, 0, null, 0, null, 0, null,
                __ID_timestamp, entity.getTimestamp(), __ID_serverId, entity.getServerId(),
                __ID_state, entity.getState(), __ID_direction, entity.isDirection() ? 1 : 0,
                __ID_deleted, entity.isDeleted() ? 1 : 0, 0, 0,
                0, 0.0F, 0, 0.0);
        // Writing the returned id back means the next put of this object passes that id instead of
        // the old value.
        entity.setId(id);
        return id;
    }

    public MessageRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MessageRecord_.__INSTANCE, boxStore);
    }

    static final class MessageRecordCursorFactory implements CursorFactory<MessageRecord> {
        @Override
        public Cursor<MessageRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new MessageRecordCursor(tx, cursor, boxStore);
        }
    }
}
