/*
 * Stores one area text per phone number; phone is unique, so each number has at most one row,
 * shared by all users.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Unique;

import java.io.Serializable;

/**
 * The cached area of a phone number, shared by all users.
 */
@Entity
public class PhoneLocation implements Serializable {
    @Id
    private long id;
    @Unique
    private String phone;
    /**
     * The area text as stored; nothing here limits its form or says when it goes stale.
     */
    private String location;

    public PhoneLocation() {
    }

    public PhoneLocation(long id, String phone, String location) {
        this.id = id;
        this.phone = phone;
        this.location = location;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
