/*
 * Wraps a single UcDomain in the field domains, with a getter only.
 */
package com.obvavel.telephony.roamapp.bean;

public class UcDomainRDO {

    private UcDomain domains;

    public UcDomain getDomains() {
        return domains;
    }
}
