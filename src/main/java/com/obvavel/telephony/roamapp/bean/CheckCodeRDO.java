/*
 * Gson target that holds a reply's checkid value. checkId stays 0 when the key is absent.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckCodeRDO implements Serializable {

    @SerializedName("checkid")
    private int checkId;

    public int getCheckId() {
        return checkId;
    }
}
