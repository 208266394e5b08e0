/*
 * Holds whether a mobile number exists and the matching userid; the flag is a primitive, so a
 * missing is_exist reads as false.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MobileExistRDO implements Serializable {

    @SerializedName("is_exist")
    private boolean isExist;

    @SerializedName("userid")
    private String userId;

    public Boolean getExist() {
        return isExist;
    }

    /**
     * The argument must not be null, since unboxing it into the primitive field throws
     * NullPointerException.
     */
    public void setExist(Boolean exist) {
        isExist = exist;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {

        return userId;
    }
}
