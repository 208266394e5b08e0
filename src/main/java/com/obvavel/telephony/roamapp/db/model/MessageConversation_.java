/*
 * Describes the MessageConversation entity to ObjectBox: its names, entity id 4, and ten
 * properties with their ordinals, ids and types, along with the id getter and the cursor factory.
 * MessageConversationCursor caches the property ids from these fields and tags each value it
 * writes with them. The store reaches the description through __INSTANCE.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity {@link MessageConversation}.
 */
public final class MessageConversation_ implements EntityInfo<MessageConversation> {

    public static final String __DB_NAME = "MessageConversation";

    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "MessageConversation";

    public static final Class<MessageConversation> __ENTITY_CLASS = MessageConversation.class;

    /**
     * getCursorFactory returns this shared factory, which creates a MessageConversationCursor
     * bound to a transaction and a native handle.
     */
    public static final CursorFactory<MessageConversation> __CURSOR_FACTORY = new MessageConversationCursor.MessageConversationCursorFactory();

    static final MessageConversationIdGetter __ID_GETTER = new MessageConversationIdGetter();

    /**
     * This must precede the Property fields, which pass __INSTANCE as their owner. Static
     * initialisers run in textual order, so a later declaration would leave it null for them.
     */
    public final static MessageConversation_ __INSTANCE = new MessageConversation_();

    /**
     * The arguments are owner, ordinal, property id, type and name. Only id passes the is-id flag
     * and a database name.
     */
    public final static Property<MessageConversation> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<MessageConversation> callId = new Property<>(__INSTANCE, 1, 2, String.class, "callId");

    public final static Property<MessageConversation> phone = new Property<>(__INSTANCE, 2, 3, String.class, "phone");

    public final static Property<MessageConversation> selfPhone = new Property<>(__INSTANCE, 3, 4, String.class, "selfPhone");

    public final static Property<MessageConversation> direction = new Property<>(__INSTANCE, 4, 5, boolean.class, "direction");

    /**
     * Every property id here is one more than its ordinal, from id 1 at ordinal 0 to id 10 at
     * ordinal 9. The cursor tags each value by its id, not its ordinal.
     */
    public final static Property<MessageConversation> message = new Property<>(__INSTANCE, 5, 6, String.class, "message");

    public final static Property<MessageConversation> timestamp = new Property<>(__INSTANCE, 6, 7, long.class, "timestamp");

    public final static Property<MessageConversation> userId = new Property<>(__INSTANCE, 7, 8, String.class, "userId");

    public final static Property<MessageConversation> unreadCount = new Property<>(__INSTANCE, 8, 9, int.class, "unreadCount");

    public final static Property<MessageConversation> serverId = new Property<>(__INSTANCE, 9, 10, long.class, "serverId");

    /**
     * The array positions match the ordinals 0 to 9.
     */
    public final static Property<MessageConversation> [] __ALL_PROPERTIES = new Property[] {
    id,
    callId,
    phone,
    selfPhone,
    direction,
    message,
    timestamp,
    userId,
    unreadCount,
    serverId
    };

    public final static Property<MessageConversation> __ID_PROPERTY = id;

    @Override
    public Class<MessageConversation> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<MessageConversation>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<MessageConversation> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<MessageConversation> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<MessageConversation> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Gets the ID from a MessageConversation without boxing the long.
     */
    static final class MessageConversationIdGetter implements IdGetter<MessageConversation> {
        @Override
        public long getId(MessageConversation entity) {
            return entity.getId();
        }
    }
}
