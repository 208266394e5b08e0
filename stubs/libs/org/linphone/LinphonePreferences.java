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

    private String stunServer;
    private boolean iceEnabled, turnEnabled;
    private String pushRegistrationId, pushPlatform, pushAppId;

    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences();
        }
        return instance;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public String getStunServer() {
        return stunServer;
    }

    public void setIceEnabled(boolean enabled) {
        iceEnabled = enabled;
    }

    public boolean isIceEnabled() {
        return iceEnabled;
    }

    public void setTurnEnabled(boolean enabled) {
        turnEnabled = enabled;
    }

    public boolean isTurnEnabled() {
        return turnEnabled;
    }

    /** Push values stay null until a push service sets them. */
    public void setPushNotification(String registrationId, String platform, String appId) {
        pushRegistrationId = registrationId;
        pushPlatform = platform;
        pushAppId = appId;
    }

    public String getPushNotificationRegistrationID() {
        return pushRegistrationId;
    }

    public String getPushNotificationPlatform() {
        return pushPlatform;
    }

    public String getPushNotificationAppID() {
        return pushAppId;
    }

    /**
     * Builds one account into the core: a proxy config sip:username@domain and its auth info. Expiry, outbound
     * proxy, AVPF, quality reporting and contact parameters have no effect on the in-memory network and are
     * not kept.
     */
    public static class AccountBuilder {
        private final LinphoneCore lc;
        private String username, domain, userId, password, proxy, realm;
        private LinphoneAddress.TransportType transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
        private boolean noDefault;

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
            this.userId = userId;
            return this;
        }

        public AccountBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        public AccountBuilder setProxy(String proxy) {
            this.proxy = proxy;
            return this;
        }

        public AccountBuilder setRealm(String realm) {
            this.realm = realm;
            return this;
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
            this.transport = transport;
            return this;
        }

        public AccountBuilder setNoDefault(boolean noDefault) {
            this.noDefault = noDefault;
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
            String transportName = transport.name().substring("LinphoneTransport".length()).toLowerCase();
            LinphoneProxyConfig cfg = new LinphoneProxyConfig(identity,
                    "sip:" + (proxy != null ? proxy : domain) + ";transport=" + transportName);
            lc.addProxyConfig(cfg);
            lc.addAuthInfo(new LinphoneAuthInfo(username, userId, password, realm, domain));
            if (!noDefault) {
                lc.setDefaultProxyConfig(cfg);
            }
        }
    }
}
