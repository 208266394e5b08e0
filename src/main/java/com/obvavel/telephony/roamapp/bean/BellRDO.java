/*
 * Wraps a single Bell object read from the reply's bell key; the class has no setter.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BellRDO implements Serializable {
    @SerializedName("bell")
    private Bell bell;

    public Bell getBell() {
        return bell;
    }
}
