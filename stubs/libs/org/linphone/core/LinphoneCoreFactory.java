/* Stand-in for the unserved org.linphone library: the factory of SIP addresses. */
package org.linphone.core;

public class LinphoneCoreFactory {
    private static final LinphoneCoreFactory instance = new LinphoneCoreFactory();

    public static LinphoneCoreFactory instance() {
        return instance;
    }

    /** Parses "sip:user@domain:port;params" (optionally inside "<...>"). */
    public LinphoneAddress createLinphoneAddress(String uri) throws LinphoneCoreException {
        return new LinphoneAddress(uri);
    }
}
