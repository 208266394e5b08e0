/*
 * A phone-book contact with its numbers, a pinyin search unit built from the display name, and
 * sort and search state set after construction. setSortKey also derives the letter used for
 * grouping. matchPhone holds the number the last search matched. Equality and hash use only the
 * id, so contacts with the same id collapse in sets and maps even when their other fields differ.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the phone's address book. The id is ContactsContract.Contacts._ID, and two
 * contacts are equal when their ids are.
 */
public class RDContact implements Serializable {

    private final long id;
    private final String displayName;
    private final String photoUri;
    /**
     * Starts empty and is returned by reference, so numbers are added through getPhoneList.
     */
    private final List<RDContactPhone> phoneList = new ArrayList<>();
    private final PinyinSearchUnit pinyinSearchUnit;
    private String sortKey;
    private String sortLetter;
    private String matchPhone;

    public RDContact(long id, String displayName, String photoUri) {
        this.id = id;
        this.displayName = displayName;
        this.photoUri = photoUri;
        // Built once from the name given at construction.
        this.pinyinSearchUnit = new PinyinSearchUnit(displayName);
    }

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The content Uri of the contact's photo thumbnail, or null. */
    public String getPhotoUri() {
        return photoUri;
    }

    public List<RDContactPhone> getPhoneList() {
        return phoneList;
    }

    /** The first number, or null when the contact has none. */
    public RDContactPhone getDialPhone() {
        return phoneList.isEmpty() ? null : phoneList.get(0);
    }

    public PinyinSearchUnit getPinyinSearchUnit() {
        return pinyinSearchUnit;
    }

    /** The name spelled in pinyin, upper case; the contacts are sorted by it. */
    public String getSortKey() {
        return sortKey;
    }

    /** "A" to "Z", or "#" for a name that starts with no letter. */
    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
        // For example, "ZHANGSAN" gives "Z", while "123" and "" give "#". Lowercase "zhang" also
        // gives "#", since only 'A' to 'Z' count. sortKey must not be null.
        char first = sortKey.isEmpty() ? '#' : sortKey.charAt(0);
        this.sortLetter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /** The number that matched the last search (the dial number when the name matched). */
    public String getMatchPhone() {
        return matchPhone;
    }

    public void setMatchPhone(String matchPhone) {
        this.matchPhone = matchPhone;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RDContact && ((RDContact) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits, the same way Long.hashCode does. This is consistent
        // with equals, which compares only the id.
        return (int) (id ^ (id >>> 32));
    }
}
