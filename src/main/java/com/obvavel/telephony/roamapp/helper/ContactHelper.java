/*
 * load runs the provider query through ContactRepository, which also replaces the cached list. It
 * then posts the count as a sticky event, so subscribers that register later still get the latest
 * result. The first call for a resolver also registers a content observer on the whole contacts
 * authority. That observer re-runs load on the main thread, so every later change repeats the
 * query and the post.
 */
package com.obvavel.telephony.roamapp.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.event.ContactLoadedEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Loads the phone's contacts into ContactRepository, announces them with a sticky
 * ContactLoadedEvent (text: the number of contacts), and loads them again whenever the contacts
 * provider reports a change.
 */
public class ContactHelper {

    /**
     * Holds the resolver the observer was last registered on. Comparing against it keeps repeated
     * load calls, including the observer's own, from stacking observers on the same resolver.
     */
    private static ContentResolver observed;

    public static void load(Context context) {
        // The application context is captured because the observer can outlive any activity passed
        // in.
        final Context app = context.getApplicationContext();
        ContentResolver resolver = app.getContentResolver();
        List<RDContact> list = ContactRepository.load(resolver);
        if (observed != resolver) {
            observed = resolver;
            // notifyForDescendants true makes changes under any URI below the contacts authority
            // fire onChange, not only changes to the root.
            resolver.registerContentObserver(ContactsContract.AUTHORITY_URI, true,
                    new ContentObserver(new Handler(Looper.getMainLooper())) {
                        @Override
                        public void onChange(boolean selfChange) {
                            load(app);
                        }
                    });
        }
        EventBus.getDefault().postSticky(new ContactLoadedEvent(String.valueOf(list.size())));
    }

    /** The contacts sorted by letter, as last loaded. */
    public static List<RDContact> getContacts() {
        return ContactRepository.getAllContacts();
    }

    /** Opens the system screen that adds a contact, with phone filled in. */
    public static void addContact(BaseActivity activity, String phone) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        activity.startActivity(intent);
    }
}
