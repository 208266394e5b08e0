/*
 * Holds the device id from devid and the is_self flag from a phone check reply; isSelf is a
 * primitive boolean, so a missing key reads as false, while a missing devid leaves devId null.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckRoamBoxPhoneRDO implements Serializable{

    @SerializedName("devid")
    private String devId;

    @SerializedName("is_self")
    private boolean isSelf;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }
}
