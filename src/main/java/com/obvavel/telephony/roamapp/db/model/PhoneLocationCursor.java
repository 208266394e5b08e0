/*
 * Writes PhoneLocation objects through a native cursor in one collect call, since its two strings
 * fit one call's slots. The nested factory lets the store create this cursor inside a transaction.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class PhoneLocationCursor extends Cursor<PhoneLocation> {
    private static final PhoneLocation_.PhoneLocationIdGetter ID_GETTER = PhoneLocation_.__ID_GETTER;

    private final static int __ID_phone = PhoneLocation_.phone.id;
    private final static int __ID_location = PhoneLocation_.location.id;

    @Override
    public long getId(PhoneLocation entity) {
        return ID_GETTER.getId(entity);
    }

    /** Puts an object into its box in a single call and stores the resulting id on it. */
    @Override
    public long put(PhoneLocation entity) {
        String phone = entity.getPhone();
        // A null phone or location is tagged with id 0, so that slot is left out.
        int __id1 = phone != null ? __ID_phone : 0;
        String location = entity.getLocation();
        int __id2 = location != null ? __ID_location : 0;

        // Passes flag 3 in a single call, where MessageRecordCursor splits the work between 1 and
        // 2. Every slot after the two strings is padded with id 0.
        long id = collect313311(cursor, entity.getId(),
                3, __id1, phone, __id2, location,
                0, null, 0, null, 0, 0L,
                0, 0L, 0, 0L, 0, 0,
                0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Keeping the returned id on the object makes the next put pass it instead of the old
        // value.
        entity.setId(id);
        return id;
    }

    public PhoneLocationCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PhoneLocation_.__INSTANCE, boxStore);
    }

    static final class PhoneLocationCursorFactory implements CursorFactory<PhoneLocation> {
        @Override
        public Cursor<PhoneLocation> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new PhoneLocationCursor(tx, cursor, boxStore);
        }
    }
}
