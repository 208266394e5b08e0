/* Stand-in for the unserved org.linphone library: one SIP account (its identity) kept by the core. */
package org.linphone.core;

public class LinphoneProxyConfig {
    private final LinphoneAddress address;

    public LinphoneProxyConfig(LinphoneAddress identity) {
        this.address = identity;
    }

    public String getIdentity() {
        return address.asString();
    }

    public LinphoneAddress getAddress() {
        return address;
    }
}
