/*
 * Read-only domain and transport strings filled from JSON; unlike SipDomain it has no port field.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;

public class UcDomain {

    @SerializedName("domain")
    private String domain;

    @SerializedName("transport")
    private String transport;

    public String getDomain() {
        return domain;
    }

    public String getTransport() {
        return transport;
    }
}
