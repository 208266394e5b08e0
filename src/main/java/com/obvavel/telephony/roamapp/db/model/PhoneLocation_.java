/*
 * Describes PhoneLocation to ObjectBox: its database name, entity id, three properties, an id
 * getter and the cursor factory. Each EntityInfo method returns one static field. Its ids match
 * the PhoneLocation entry in MyObjectBox.getModel, where phone (property id 2) also has index 12.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "PhoneLocation". Can be used for QueryBuilder and for referencing DB names.
 */
public final class PhoneLocation_ implements EntityInfo<PhoneLocation> {
    public static final String __DB_NAME = "PhoneLocation";

    /**
     * Same value as PhoneLocation's id in the model and as lastEntityId there, the highest entity
     * id in use.
     */
    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "PhoneLocation";

    public static final Class<PhoneLocation> __ENTITY_CLASS = PhoneLocation.class;

    public static final CursorFactory<PhoneLocation> __CURSOR_FACTORY = new PhoneLocationCursor.PhoneLocationCursorFactory();
    static final PhoneLocationIdGetter __ID_GETTER = new PhoneLocationIdGetter();

    /**
     * Must stay above the Property fields, which receive this instance during static
     * initialization in textual order.
     */
    public final static PhoneLocation_ __INSTANCE = new PhoneLocation_();

    /**
     * Ordinals 0 to 2 match positions in __ALL_PROPERTIES, and property ids 1 to 3 match the model
     * entry.
     */
    public final static Property<PhoneLocation> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<PhoneLocation> phone = new Property<>(__INSTANCE, 1, 2, String.class, "phone");

    public final static Property<PhoneLocation> location = new Property<>(__INSTANCE, 2, 3, String.class, "location");

    @SuppressWarnings("unchecked")
    public final static Property<PhoneLocation>[] __ALL_PROPERTIES = new Property[]{
            id,
            phone,
            location
    };

    public final static Property<PhoneLocation> __ID_PROPERTY = id;

    @Override
    public Class<PhoneLocation> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<PhoneLocation>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<PhoneLocation> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<PhoneLocation> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<PhoneLocation> getCursorFactory() {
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
     * PhoneLocationCursor.getId reads ids through this class via the shared __ID_GETTER.
     */
    static final class PhoneLocationIdGetter implements IdGetter<PhoneLocation> {
        @Override
        public long getId(PhoneLocation object) {
            return object.getId();
        }
    }

}
