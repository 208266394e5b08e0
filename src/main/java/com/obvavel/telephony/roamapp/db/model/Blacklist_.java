/*
 * Describes the Blacklist entity to ObjectBox: its names, entity id 1, its three properties, how
 * to read an entity's id and which cursor factory writes it. BlacklistCursor reads its property
 * ids from the Property fields here. The store reaches all of it through the single __INSTANCE.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity {@link Blacklist}.
 */
public final class Blacklist_ implements EntityInfo<Blacklist> {

    public static final String __DB_NAME = "Blacklist";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "Blacklist";

    public static final Class<Blacklist> __ENTITY_CLASS = Blacklist.class;

    public static final CursorFactory<Blacklist> __CURSOR_FACTORY = new BlacklistCursor.BlacklistCursorFactory();

    static final BlacklistIdGetter __ID_GETTER = new BlacklistIdGetter();

    /**
     * This must stay above the Property fields. Static fields initialise in textual order, so
     * declaring it lower would pass null as each property's owner.
     */
    public final static Blacklist_ __INSTANCE = new Blacklist_();

    /**
     * The arguments are owner, ordinal, property id, type and name, plus an is-id flag and
     * database name for id. The ordinal is the position in __ALL_PROPERTIES, while the property id
     * is the tag BlacklistCursor.put writes each value under.
     */
    public final static Property<Blacklist> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Blacklist> phone = new Property<>(__INSTANCE, 1, 2, String.class, "phone");

    public final static Property<Blacklist> userId = new Property<>(__INSTANCE, 2, 3, String.class, "userId");

    /**
     * The order follows the ordinals 0, 1 and 2 given to id, phone and userId.
     */
    public final static Property<Blacklist> [] __ALL_PROPERTIES = new Property[] {
    id,
    phone,
    userId
    };

    public final static Property<Blacklist> __ID_PROPERTY = id;

    @Override
    public Class<Blacklist> getEntityClass() {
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
    public Property<Blacklist>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<Blacklist> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Blacklist> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Blacklist> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Gets the ID from a Blacklist without boxing the long.
     */
    static final class BlacklistIdGetter implements IdGetter<Blacklist> {
        @Override
        public long getId(Blacklist entity) {
            return entity.getId();
        }
    }
}
