/* Stand-in for the unserved org.linphone library: the app-layer SIP settings and account builder. */
package org.linphone;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;

public class LinphonePreferences {
    private static LinphonePreferences instance;

    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences();
        }
        return instance;
    }

    // The in-memory network has no NAT to cross and no push service: these settings change nothing.

    public void setStunServer(String stunServer) {
    }

    public void setIceEnabled(boolean enabled) {
    }

    public void setTurnEnabled(boolean enabled) {
    }

    public String getPushNotificationRegistrationID() {
        return null;
    }

    public String getPushNotificationPlatform() {
        return null;
    }

    public String getPushNotificationAppID() {
        return null;
    }

    /**
     * Builds one account into the core: a proxy config sip:username@domain and its auth info. The network
     * in memory asks for no credentials and knows no transports, proxies or registrations, so only the
     * identity is kept.
     */
    public static class AccountBuilder {
        private final LinphoneCore lc;
        private String username, domain;

        public AccountBuilder(LinphoneCore lc) {
            this.lc = lc;
        }

        public AccountBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        public AccountBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public AccountBuilder setUserId(String userId) {
            return this;
        }

        public AccountBuilder setPassword(String password) {
            return this;
        }

        public AccountBuilder setProxy(String proxy) {
            return this;
        }

        public AccountBuilder setRealm(String realm) {
            return this;
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
            return this;
        }

        public AccountBuilder setNoDefault(boolean noDefault) {
            return this;
        }

        public AccountBuilder setExpires(String expires) {
            return this;
        }

        public AccountBuilder setOutboundProxyEnabled(boolean enabled) {
            return this;
        }

        public AccountBuilder setAvpfEnabled(boolean enabled) {
            return this;
        }

        public AccountBuilder setAvpfRRInterval(int interval) {
            return this;
        }

        public AccountBuilder setQualityReportingCollector(String collector) {
            return this;
        }

        public AccountBuilder setQualityReportingEnabled(boolean enabled) {
            return this;
        }

        public AccountBuilder setQualityReportingInterval(int interval) {
            return this;
        }

        public AccountBuilder setContactParameters(String params) {
            return this;
        }

        /** Throws LinphoneCoreException when username and domain make no SIP address. */
        public void saveNewAccount() throws LinphoneCoreException {
            LinphoneAddress identity = LinphoneCoreFactory.instance().createLinphoneAddress("sip:" + username + "@" + domain);
            lc.addProxyConfig(new LinphoneProxyConfig(identity));
            lc.addAuthInfo(new LinphoneAuthInfo());
        }
    }
}
