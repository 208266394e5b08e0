/*
 * query reads phone rows and folds them into one RDContact per contact id. spell builds each
 * contact's pinyin units and its upper-case sort key. load sorts the result and swaps it into the
 * volatile cache. findByPhone, search and the avatar helpers all read that cache, so they find
 * nothing until load has run. getContact instead asks the provider directly for a single id.
 */
package com.obvavel.telephony.roamapp.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.ContextCompat;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.bean.PinyinBaseUnit;
import com.obvavel.telephony.roamapp.bean.PinyinSearchUnit;
import com.obvavel.telephony.roamapp.bean.PinyinUnit;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.bean.RDContactPhone;
import com.obvavel.telephony.roamapp.util.PinyinMatcher;
import com.obvavel.telephony.roamapp.view.RoundImageView;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts, read from ContactsContract (the contacts that have numbers), with their
 * pinyin, sorted by letter. ContactHelper.load fills the cache the lookups here read.
 */
public class ContactRepository {

    /**
     * Column order matters because query reads by index: 0 is the id, 1 the name, 2 the number, 3
     * the type and 4 the thumbnail URI.
     */
    private static final String[] PROJECTION = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE,
            Phone.PHOTO_THUMBNAIL_URI};

    /**
     * The list is replaced whole and never changed after assignment here. Being volatile, it lets
     * readers on other threads see either the old or the new complete list without a lock.
     */
    private static volatile List<RDContact> contacts = new ArrayList<>();

    /** "+86 138-0000-0000" -> "13800000000", the form numbers are compared and stored in. */
    public static String normalize(String number) {
        // A null number becomes an empty string, so callers can compare without a null check.
        // "+86" is removed wherever it occurs in the string.
        return number == null ? "" : number.replace("-", "").replace(" ", "").replace("+86", "");
    }

    /** Reads every contact with a number, sorted by letter and pinyin, and keeps them for the lookups. */
    static List<RDContact> load(ContentResolver resolver) {
        // With no selection, every row of Phone.CONTENT_URI is read, so only contacts with at
        // least one number appear.
        List<RDContact> list = query(resolver, null, null);
        Collections.sort(list, new Comparator<RDContact>() {
            @Override
            public int compare(RDContact a, RDContact b) {
                // "#" goes after the letters.
                int byLetter = Boolean.compare(a.getSortLetter().equals("#"), b.getSortLetter().equals("#"));
                // Boolean.compare puts false before true, so contacts whose letter is not "#" come
                // first. Within a group the pinyin sort key decides, e.g. "LISI" before
                // "ZHANGSAN".
                return byLetter != 0 ? byLetter : a.getSortKey().compareTo(b.getSortKey());
            }
        });
        // The list is published only after sorting, so lookups never see a half-sorted list.
        contacts = list;
        return list;
    }

    /** The contact as the provider has it now, or null when it was deleted. */
    public static RDContact getContact(ContentResolver resolver, long id) {
        // The selection limits rows to one contact id, and all its phone rows fold into one
        // RDContact, so the list holds at most one entry.
        List<RDContact> list = query(resolver, Phone.CONTACT_ID + "=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<RDContact> query(ContentResolver resolver, String selection, String[] args) {
        // LinkedHashMap keeps contacts in the order their first phone row arrives. Later rows with
        // the same id are merged into the existing contact.
        Map<Long, RDContact> byId = new LinkedHashMap<>();
        Cursor cursor = resolver.query(Phone.CONTENT_URI, PROJECTION, selection, args, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                RDContact contact = byId.get(id);
                if (contact == null) {
                    // When the display name is null, the number is used as the name.
                    String name = cursor.getString(1) == null ? cursor.getString(2) : cursor.getString(1);
                    contact = new RDContact(id, name, cursor.getString(4));
                    // The sort key is computed once per contact, on its first row. spell also
                    // fills that contact's pinyin units as a side effect.
                    contact.setSortKey(spell(contact.getPinyinSearchUnit()));
                    byId.put(id, contact);
                }
                // Each row adds one number with its Phone.TYPE, so a contact with two numbers ends
                // up with two entries in its phone list.
                contact.getPhoneList().add(new RDContactPhone(cursor.getString(2), cursor.getInt(3)));
            }
            // The cursor is closed only when query returned one. A null cursor yields an empty
            // list.
            cursor.close();
        }
        return new ArrayList<>(byId.values());
    }

    /**
     * Splits the name into units for PinyinMatcher: one per Chinese character with its readings, one
     * per run of other characters. Returns the name spelled with the first readings, upper case.
     */
    private static String spell(PinyinSearchUnit unit) {
        // Upper case, no tones and WITH_V spell ü as v, giving keys such as "LV".
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        String name = unit.getBaseData();
        StringBuilder spelled = new StringBuilder(), run = new StringBuilder();
        // The loop runs one index past the end, so a trailing run of non-Chinese characters is
        // flushed when i equals the length.
        for (int i = 0; i <= name.length(); i++) {
            String[] readings = i < name.length() ? readings(name.charAt(i), format) : null;
            // Non-Chinese characters other than spaces collect in run. A space or a Chinese
            // character ends the run without being added to it.
            if (i < name.length() && readings == null && name.charAt(i) != ' ') {
                run.append(Character.toUpperCase(name.charAt(i)));
                continue;
            }
            if (run.length() > 0) {
                // The run's start index is i minus its length. For "Tom李", at i=3 the run "TOM"
                // gets position 0, and 李 gets a Chinese unit at 3, so the result is spelled
                // "TOMLI".
                PinyinUnit other = new PinyinUnit(false, i - run.length());
                other.getPinyinBaseUnitIndex().add(new PinyinBaseUnit(run.toString()));
                unit.getPinyinUnits().add(other);
                spelled.append(run);
                run.setLength(0);
            }
            if (readings != null) {
                PinyinUnit chinese = new PinyinUnit(true, i);
                for (String reading : readings) {
                    // With tones dropped, several readings can have the same spelling. Only the
                    // first copy of each spelling is added.
                    if (!containsReading(chinese, reading)) {
                        chinese.getPinyinBaseUnitIndex().add(new PinyinBaseUnit(reading));
                    }
                }
                unit.getPinyinUnits().add(chinese);
                // The sort key uses only the first reading, so a character with several readings
                // sorts by that one.
                spelled.append(readings[0]);
            }
        }
        return spelled.toString();
    }

    /** The readings of a Chinese character, or null for any other character. */
    private static String[] readings(char c, HanyuPinyinOutputFormat format) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // pinyin4j returns null for a character that is not Chinese. An empty array is treated
            // the same way, so spell takes that character into a run.
            return readings == null || readings.length == 0 ? null : readings;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    private static boolean containsReading(PinyinUnit unit, String reading) {
        for (PinyinBaseUnit base : unit.getPinyinBaseUnitIndex()) {
            if (base.getPinyin().equals(reading)) {
                return true;
            }
        }
        return false;
    }

    /** A copy of the loaded contacts, sorted. */
    public static List<RDContact> getAllContacts() {
        // Returning a copy lets callers sort or change the list without touching the cache.
        return new ArrayList<>(contacts);
    }

    /** The loaded contact owning the number (compared without "-", spaces and "+86"), or null. */
    public static RDContact findByPhone(String phone) {
        String number = normalize(phone);
        // Every number of every contact is scanned linearly. When two contacts share a number, the
        // one earlier in sort order wins.
        for (RDContact contact : contacts) {
            for (RDContactPhone contactPhone : contact.getPhoneList()) {
                if (normalize(contactPhone.getNumber()).equals(number)) {
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * The contacts whose name matches the keyword (as text or pinyin, see PinyinMatcher) or one of
     * whose numbers contains it; limit -1 means all. Fills each match's matched name part and number.
     */
    public static List<RDContact> search(String keyword, int limit) {
        List<RDContact> result = new ArrayList<>();
        for (RDContact contact : contacts) {
            // The check runs before each contact, so at most limit contacts come back. A limit of
            // 0 returns an empty list, and any negative limit means no cap.
            if (limit >= 0 && result.size() >= limit) {
                break;
            }
            String matched = null;
            for (RDContactPhone phone : contact.getPhoneList()) {
                // The stored number is normalized but the keyword is not. Only the first number
                // that contains the keyword is kept as the match.
                if (matched == null && normalize(phone.getNumber()).contains(keyword)) {
                    matched = phone.getNumber();
                }
            }
            if (PinyinMatcher.matchPinyin(contact.getPinyinSearchUnit(), keyword) || matched != null) {
                // A match by name alone shows the contact's dial number. This writes to the shared
                // cached object, so the latest search decides matchPhone.
                contact.setMatchPhone(matched != null ? matched : contact.getDialPhone().getNumber());
                result.add(contact);
            }
        }
        return result;
    }

    /** The search of the contact picker: the same matches as search. */
    public static List<RDContact> searchForSelect(String keyword, int limit) {
        return search(keyword, limit);
    }

    /** Opens the system editor of the contact; the caller gets requestCode back. */
    public static void editContact(Activity activity, long id, int requestCode) {
        // The id is appended to Contacts.CONTENT_URI, so it must be a contact id as read from
        // Phone.CONTACT_ID.
        Intent intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
        activity.startActivityForResult(intent, requestCode);
    }

    /** The contact's photo, or a coloured disc with the last character of the name. */
    public static void loadAvatar(Context context, RoundImageView view, RDContact contact, int textSize) {
        String name = contact.getDisplayName();
        if (contact.getPhotoUri() != null) {
            view.setImageURI(Uri.parse(contact.getPhotoUri()));
            // The label is cleared so that text does not cover the photo.
            view.setLabel("", textSize);
        } else {
            view.setImageDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.roam_color)));
            // "Zhang San" shows "n" and "张三" shows "三". An empty name shows no label.
            view.setLabel(name.isEmpty() ? "" : name.substring(name.length() - 1), textSize);
        }
    }

    /** The avatar of the contact owning phone, or the stranger head. */
    public static void loadAvatar(RoundImageView view, String phone, int textSize) {
        // This reads the cache, so before load has run every number gets the stranger head.
        RDContact contact = findByPhone(phone);
        if (contact != null) {
            loadAvatar(view.getContext(), view, contact, textSize);
        } else {
            view.setImageResource(R.drawable.ic_stranger_head);
            view.setLabel("", textSize);
        }
    }
}
