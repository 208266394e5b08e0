/*
 * Describes the MessageRecord entity to ObjectBox: its database name, entity id, eleven properties
 * with their ids and Java types, an id getter and a cursor factory. Each EntityInfo method returns
 * one of the static fields. MessageRecordCursor and queries use the Property fields directly. The
 * numbers here must agree with the MessageRecord entry in MyObjectBox.getModel.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "MessageRecord". Can be used for QueryBuilder and for referencing DB names.
 */
public final class MessageRecord_ implements EntityInfo<MessageRecord> {
    public static final String __DB_NAME = "MessageRecord";

    /**
     * Matches the id 5 given to MessageRecord in the MyObjectBox model.
     */
    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "MessageRecord";

    public static final Class<MessageRecord> __ENTITY_CLASS = MessageRecord.class;

    public static final CursorFactory<MessageRecord> __CURSOR_FACTORY = new MessageRecordCursor.MessageRecordCursorFactory();
    static final MessageRecordIdGetter __ID_GETTER = new MessageRecordIdGetter();

    /**
     * Declared before the Property fields because each Property constructor receives this
     * instance. Static fields initialize in textual order, so moving it below them would hand
     * every property null.
     */
    public final static MessageRecord_ __INSTANCE = new MessageRecord_();

    /**
     * The second argument is the position in __ALL_PROPERTIES (0 to 10), and the third is the
     * property id used in the model (1 to 11). Only this field passes true, marking it as the id
     * property.
     */
    public final static Property<MessageRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<MessageRecord> callId = new Property<>(__INSTANCE, 1, 2, String.class, "callId");

    public final static Property<MessageRecord> phone = new Property<>(__INSTANCE, 2, 3, String.class, "phone");

    public final static Property<MessageRecord> selfPhone = new Property<>(__INSTANCE, 3, 4, String.class, "selfPhone");

    public final static Property<MessageRecord> direction = new Property<>(__INSTANCE, 4, 5, boolean.class, "direction");

    public final static Property<MessageRecord> message = new Property<>(__INSTANCE, 5, 6, String.class, "message");

    public final static Property<MessageRecord> state = new Property<>(__INSTANCE, 6, 7, int.class, "state");

    public final static Property<MessageRecord> timestamp = new Property<>(__INSTANCE, 7, 8, long.class, "timestamp");

    public final static Property<MessageRecord> userId = new Property<>(__INSTANCE, 8, 9, String.class, "userId");

    public final static Property<MessageRecord> deleted = new Property<>(__INSTANCE, 9, 10, boolean.class, "deleted");

    public final static Property<MessageRecord> serverId = new Property<>(__INSTANCE, 10, 11, long.class, "serverId");

    /**
     * Listed in ordinal order, so __ALL_PROPERTIES[n] is the property whose second constructor
     * argument is n.
     */
    @SuppressWarnings("unchecked")
    public final static Property<MessageRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            callId,
            phone,
            selfPhone,
            direction,
            message,
            state,
            timestamp,
            userId,
            deleted,
            serverId
    };

    public final static Property<MessageRecord> __ID_PROPERTY = id;

    @Override
    public Class<MessageRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<MessageRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<MessageRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<MessageRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<MessageRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Reads the id straight from the object. MessageRecordCursor.getId goes through this same
     * instance.
     */
    static final class MessageRecordIdGetter implements IdGetter<MessageRecord> {
        @Override
        public long getId(MessageRecord object) {
            return object.getId();
        }
    }

}
