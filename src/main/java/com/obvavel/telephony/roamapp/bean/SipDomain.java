/*
 * Read-only SIP endpoint settings filled from domain, sip_port and transport. The port stays a
 * String, so callers must parse it themselves.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;

public class SipDomain {

    @SerializedName("domain")
    private String domain;

    @SerializedName("sip_port")
    private String sipPort;

    @SerializedName("transport")
    private String transport;

    public String getDomain() {
        return domain;
    }

    public String getSipPort() {
        return sipPort;
    }

    public String getTransport() {
        return transport;
    }
}
