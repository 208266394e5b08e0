/*
 * Describes the CallRecord entity to ObjectBox: its names, entity id 3, and twelve properties with
 * their ordinals, ids and types, along with the id getter and the cursor factory. CallRecordCursor
 * caches the property ids from these fields and tags each value it writes with them. The store
 * reaches the description through __INSTANCE.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity {@link CallRecord}.
 */
public final class CallRecord_ implements EntityInfo<CallRecord> {

    public static final String __DB_NAME = "CallRecord";

    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "CallRecord";

    public static final Class<CallRecord> __ENTITY_CLASS = CallRecord.class;

    /**
     * getCursorFactory returns this shared factory, which creates a CallRecordCursor bound to a
     * transaction and a native handle.
     */
    public static final CursorFactory<CallRecord> __CURSOR_FACTORY = new CallRecordCursor.CallRecordCursorFactory();

    static final CallRecordIdGetter __ID_GETTER = new CallRecordIdGetter();

    /**
     * This must precede the Property fields, which pass __INSTANCE as their owner. Static
     * initialisers run in textual order, so a later declaration would leave it null for them.
     */
    public final static CallRecord_ __INSTANCE = new CallRecord_();

    /**
     * The arguments are owner, ordinal, property id, type and name. Only id passes the is-id flag
     * and a database name.
     */
    public final static Property<CallRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<CallRecord> callId = new Property<>(__INSTANCE, 1, 2, String.class, "callId");

    public final static Property<CallRecord> phone = new Property<>(__INSTANCE, 2, 3, String.class, "phone");

    public final static Property<CallRecord> selfPhone = new Property<>(__INSTANCE, 3, 4, String.class, "selfPhone");

    public final static Property<CallRecord> direction = new Property<>(__INSTANCE, 4, 5, boolean.class, "direction");

    /**
     * status sits at ordinal 5 with id 13, so ids do not follow ordinals. From timestamp onward,
     * each id is one more than its ordinal, for example serverId is ordinal 11 and id 12.
     */
    public final static Property<CallRecord> status = new Property<>(__INSTANCE, 5, 13, int.class, "status");

    public final static Property<CallRecord> timestamp = new Property<>(__INSTANCE, 6, 7, long.class, "timestamp");

    public final static Property<CallRecord> duration = new Property<>(__INSTANCE, 7, 8, int.class, "duration");

    public final static Property<CallRecord> recordPath = new Property<>(__INSTANCE, 8, 9, String.class, "recordPath");

    public final static Property<CallRecord> userId = new Property<>(__INSTANCE, 9, 10, String.class, "userId");

    public final static Property<CallRecord> deleted = new Property<>(__INSTANCE, 10, 11, boolean.class, "deleted");

    public final static Property<CallRecord> serverId = new Property<>(__INSTANCE, 11, 12, long.class, "serverId");

    /**
     * The array positions match the ordinals 0 to 11.
     */
    public final static Property<CallRecord> [] __ALL_PROPERTIES = new Property[] {
    id,
    callId,
    phone,
    selfPhone,
    direction,
    status,
    timestamp,
    duration,
    recordPath,
    userId,
    deleted,
    serverId
    };

    public final static Property<CallRecord> __ID_PROPERTY = id;

    @Override
    public Class<CallRecord> getEntityClass() {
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
    public Property<CallRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<CallRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CallRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CallRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Gets the ID from a CallRecord without boxing the long.
     */
    static final class CallRecordIdGetter implements IdGetter<CallRecord> {
        @Override
        public long getId(CallRecord entity) {
            return entity.getId();
        }
    }
}
