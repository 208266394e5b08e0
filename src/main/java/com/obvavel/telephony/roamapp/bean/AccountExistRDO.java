/*
 * Holds a Gson-parsed reply whose is_exist flag goes into a boxed Boolean, so it stays null when
 * the key is missing rather than reading false.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountExistRDO implements Serializable {

    @SerializedName("is_exist")
    private Boolean isExists;

    public Boolean getExists() {
        return isExists;
    }

    public void setExists(Boolean isExists) {
        this.isExists = isExists;
    }
}
