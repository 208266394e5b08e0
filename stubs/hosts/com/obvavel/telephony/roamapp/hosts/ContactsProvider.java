/* Stand-in for the phone's contacts provider (ContactsContract, authority "com.android.contacts"): it
   answers the one query the app makes, the phone numbers (data/phones) with their contact id, name,
   number, type and photo, all of them or those of one contact ("contact_id=?"). Contacts live in
   memory. Register it with Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY). */
package com.obvavel.telephony.roamapp.hosts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    /** One number of one contact: the row of data/phones. */
    private static class Row {
        final long contactId;
        final String name, number;
        final int type;

        Row(long contactId, String name, String number, int type) {
            this.contactId = contactId;
            this.name = name;
            this.number = number;
            this.type = type;
        }

        Object column(String name) {
            switch (name) {
                case Phone.CONTACT_ID:
                    return contactId;
                case Phone.DISPLAY_NAME:
                    return this.name;
                case Phone.NUMBER:
                    return number;
                case Phone.TYPE:
                    return type;
                default:
                    return null; // no photos
            }
        }
    }

    private final List<Row> rows = new ArrayList<>();
    private long lastId;

    /** Adds a contact with mobile numbers; returns its id. */
    public synchronized long addContact(String name, String... numbers) {
        long id = ++lastId;
        for (String number : numbers) {
            rows.add(new Row(id, name, number, Phone.TYPE_MOBILE));
        }
        changed();
        return id;
    }

    /** Adds a number of the given type (Phone.TYPE_*) to a contact. */
    public synchronized void addPhone(long contactId, String number, int type) {
        String name = null;
        for (Row row : rows) {
            if (row.contactId == contactId) {
                name = row.name;
            }
        }
        rows.add(new Row(contactId, name, number, type));
        changed();
    }

    public synchronized void deleteContact(long contactId) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).contactId == contactId) {
                rows.remove(i);
            }
        }
        changed();
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI other than Phone.CONTENT_URI throws here, unlike the real contacts provider,
        // which answers many more URIs.
        if (!uri.equals(Phone.CONTENT_URI)) {
            throw new IllegalArgumentException("Not answered by the stand-in: " + uri);
        }
        // A null projection fails here, where the real provider returns its default columns.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Row row : rows) {
            // Any non-null selection is read as contact_id=? with selectionArgs[0], and sortOrder
            // is ignored; the real provider evaluates both.
            if (selection == null || String.valueOf(row.contactId).equals(selectionArgs[0])) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.column(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_TYPE;
    }

    /**
     * Writes always throw here; the real provider accepts inserts, deletes and updates.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The app only reads contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app only reads contacts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app only reads contacts");
    }
}
