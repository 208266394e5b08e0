/*
 * Immutable pair of a phone number and its type code, both fixed at construction.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;

/**
 * One number of a phone contact. The type is ContactsContract's Phone.TYPE_* code (1 home, 2
 * mobile, 3 work, 4 fax work, ...).
 */
public class RDContactPhone implements Serializable {

    private final String number;
    /**
     * Kept as the raw int code.
     */
    private final int type;

    public RDContactPhone(String number, int type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }
}
