/*
 * Stores one blocked number for one user as an ObjectBox entity, with the two transient fields
 * carrying list-screen state that is empty again after every load.
 */
package com.obvavel.telephony.roamapp.db.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import java.io.Serializable;

/**
 * A blacklisted phone of one user. area and select are for the list screen only and are not stored.
 */
@Entity
public class Blacklist implements Serializable {
    @Id
    private long id;
    private String phone;
    private String userId;

    /**
     * Stays null until the list screen fills it, and must be set again after each load because the
     * store does not keep it.
     */
    @Transient
    private String area;
    @Transient
    private boolean select;

    public Blacklist() {
    }

    /**
     * Sets only the stored properties, so area starts null and select false.
     */
    public Blacklist(long id, String phone, String userId) {
        this.id = id;
        this.phone = phone;
        this.userId = userId;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
