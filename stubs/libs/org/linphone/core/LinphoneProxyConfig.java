/* Stand-in for the unserved org.linphone library: one SIP account (identity and proxy) kept by the core. */
package org.linphone.core;

public class LinphoneProxyConfig {
    private final LinphoneAddress address;
    private final String proxy;

    public LinphoneProxyConfig(LinphoneAddress identity, String proxy) {
        this.address = identity;
        this.proxy = proxy;
    }

    public String getIdentity() {
        return address.asString();
    }

    public LinphoneAddress getAddress() {
        return address;
    }

    public String getProxy() {
        return proxy;
    }
}
