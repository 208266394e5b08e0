/*
 * Describes the CallConversation entity to ObjectBox: its names, entity id 2, and eleven
 * properties with their ordinals, ids and types, along with the id getter and the cursor factory.
 * CallConversationCursor caches the property ids from these Property fields and tags each value it
 * writes with them. The store reaches the description through __INSTANCE.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity {@link CallConversation}.
 */
public final class CallConversation_ implements EntityInfo<CallConversation> {

    public static final String __DB_NAME = "CallConversation";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "CallConversation";

    public static final Class<CallConversation> __ENTITY_CLASS = CallConversation.class;

    public static final CursorFactory<CallConversation> __CURSOR_FACTORY = new CallConversationCursor.CallConversationCursorFactory();

    static final CallConversationIdGetter __ID_GETTER = new CallConversationIdGetter();

    /**
     * This is declared before the Property fields because static initialisers run in textual
     * order. Each Property takes __INSTANCE as its owner, which would otherwise still be null.
     */
    public final static CallConversation_ __INSTANCE = new CallConversation_();

    /**
     * The arguments are owner, ordinal, property id, type and name. id also sets the is-id flag
     * and gives its database name.
     */
    public final static Property<CallConversation> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<CallConversation> callId = new Property<>(__INSTANCE, 1, 2, String.class, "callId");

    public final static Property<CallConversation> phone = new Property<>(__INSTANCE, 2, 3, String.class, "phone");

    public final static Property<CallConversation> selfPhone = new Property<>(__INSTANCE, 3, 4, String.class, "selfPhone");

    public final static Property<CallConversation> direction = new Property<>(__INSTANCE, 4, 5, boolean.class, "direction");

    /**
     * Property ids need not follow the ordinals: status is ordinal 5 but id 13, and ids 6 and 9
     * belong to no property here. The cursor writes each value under its id, not its ordinal.
     */
    public final static Property<CallConversation> status = new Property<>(__INSTANCE, 5, 13, int.class, "status");

    public final static Property<CallConversation> timestamp = new Property<>(__INSTANCE, 6, 7, long.class, "timestamp");

    public final static Property<CallConversation> duration = new Property<>(__INSTANCE, 7, 8, int.class, "duration");

    /**
     * isMissed likewise has id 12 at ordinal 8.
     */
    public final static Property<CallConversation> isMissed = new Property<>(__INSTANCE, 8, 12, boolean.class, "isMissed");

    public final static Property<CallConversation> userId = new Property<>(__INSTANCE, 9, 10, String.class, "userId");

    public final static Property<CallConversation> serverId = new Property<>(__INSTANCE, 10, 11, long.class, "serverId");

    /**
     * The array positions match the ordinals 0 to 10.
     */
    public final static Property<CallConversation> [] __ALL_PROPERTIES = new Property[] {
    id,
    callId,
    phone,
    selfPhone,
    direction,
    status,
    timestamp,
    duration,
    isMissed,
    userId,
    serverId
    };

    public final static Property<CallConversation> __ID_PROPERTY = id;

    @Override
    public Class<CallConversation> getEntityClass() {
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
    public Property<CallConversation>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<CallConversation> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CallConversation> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CallConversation> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Gets the ID from a CallConversation without boxing the long.
     */
    static final class CallConversationIdGetter implements IdGetter<CallConversation> {
        @Override
        public long getId(CallConversation entity) {
            return entity.getId();
        }
    }
}
