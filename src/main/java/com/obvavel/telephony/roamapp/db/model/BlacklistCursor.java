/*
 * Writes Blacklist entities through ObjectBox. The store gets a cursor for each transaction from
 * BlacklistCursorFactory, and put packs the entity's phone and userId into one native collect
 * call, then copies the returned id back onto the entity.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for {@link Blacklist}.
 */
public final class BlacklistCursor extends Cursor<Blacklist> {
    public BlacklistCursor(io.objectbox.Transaction tx, long cursor, BoxStore store) {
        super(tx, cursor, Blacklist_.__INSTANCE, store);
    }

    private static final Blacklist_.BlacklistIdGetter ID_GETTER = Blacklist_.__ID_GETTER;
    private static final int __ID_phone = Blacklist_.phone.id;
    private static final int __ID_userId = Blacklist_.userId.id;

    @Override
    public final long getId(Blacklist entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Blacklist entity) {
        String phone = entity.getPhone();
        // A property id of 0 marks a slot as unused, so a null phone or userId is not written.
        int __id1 = phone != null ? __ID_phone : 0;
        String userId = entity.getUserId();
        int __id2 = userId != null ? __ID_userId : 0;

        // Flag 3 both opens and completes the put in this single call. Every slot that Blacklist
        // does not use gets id 0.
        long __assignedId = collect313311(cursor, entity.getId(), 3, __id1, phone, __id2, userId, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0F, 0, 0);
        // A new entity is put with id 0. Writing the assigned id back means its next put updates
        // the same record instead of inserting it again.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * A factory to create BlacklistCursor instances.
     */
    static final class BlacklistCursorFactory implements CursorFactory<Blacklist> {
        @Override
        public Cursor<Blacklist> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new BlacklistCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
