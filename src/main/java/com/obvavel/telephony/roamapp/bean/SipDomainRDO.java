/*
 * Wraps a single SipDomain, not a list, in the field domains.
 */
package com.obvavel.telephony.roamapp.bean;

public class SipDomainRDO {

    private SipDomain domains;

    public SipDomain getDomains() {
        return domains;
    }
}
