/*
 * Writes MessageConversation entities through ObjectBox. The store gets a cursor for each
 * transaction from MessageConversationCursorFactory. put sends the entity in two native calls,
 * first four strings including the message text and then userId with the numbers, and stores the
 * returned id on the entity.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for {@link MessageConversation}.
 */
public final class MessageConversationCursor extends Cursor<MessageConversation> {
    public MessageConversationCursor(io.objectbox.Transaction tx, long cursor, BoxStore store) {
        super(tx, cursor, MessageConversation_.__INSTANCE, store);
    }

    /**
     * The property ids are read once from MessageConversation_ when the class loads.
     */
    private static final MessageConversation_.MessageConversationIdGetter ID_GETTER = MessageConversation_.__ID_GETTER;
    private static final int __ID_callId = MessageConversation_.callId.id;
    private static final int __ID_phone = MessageConversation_.phone.id;
    private static final int __ID_selfPhone = MessageConversation_.selfPhone.id;
    private static final int __ID_direction = MessageConversation_.direction.id;
    private static final int __ID_message = MessageConversation_.message.id;
    private static final int __ID_timestamp = MessageConversation_.timestamp.id;
    private static final int __ID_userId = MessageConversation_.userId.id;
    private static final int __ID_unreadCount = MessageConversation_.unreadCount.id;
    private static final int __ID_serverId = MessageConversation_.serverId.id;

    @Override
    public final long getId(MessageConversation entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(MessageConversation entity) {
        String callId = entity.getCallId();
        int __id1 = callId != null ? __ID_callId : 0;
        String phone = entity.getPhone();
        int __id2 = phone != null ? __ID_phone : 0;
        String selfPhone = entity.getSelfPhone();
        int __id3 = selfPhone != null ? __ID_selfPhone : 0;
        String message = entity.getMessage();
        // A property id of 0 marks a slot as unused, so a null message or other null string is not
        // written.
        int __id6 = message != null ? __ID_message : 0;

        // Flag 1 opens a put that spans several calls, with key 0. The entity's id follows in the
        // completing call, which also carries userId because this call holds only four strings.
        collect400000(cursor, 0, 1, __id1, callId, __id2, phone, __id3, selfPhone, __id6, message);
        String userId = entity.getUserId();
        int __id8 = userId != null ? __ID_userId : 0;

        // Flag 2 completes the put and returns the id. direction becomes 1 or 0, and every slot
        // this entity does not fill stays empty with id 0.
        long __assignedId = collect313311(cursor, entity.getId(), 2, __id8, userId, 0, null, 0, null, 0, null, __ID_timestamp, entity.getTimestamp(), __ID_serverId, entity.getServerId(), __ID_unreadCount, entity.getUnreadCount(), __ID_direction, entity.isDirection() ? 1 : 0, 0, 0, 0, 0, 0, 0F, 0, 0);
        // A new entity is put with id 0 and gets its assigned id here, so its next put updates the
        // same record.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * A factory to create MessageConversationCursor instances.
     */
    static final class MessageConversationCursorFactory implements CursorFactory<MessageConversation> {
        @Override
        public Cursor<MessageConversation> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new MessageConversationCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
