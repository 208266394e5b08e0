/* Stand-in for the unserved org.linphone library: the credentials of one SIP account kept by the core. */
package org.linphone.core;

public class LinphoneAuthInfo {
    private final String username, userId, password, realm, domain;

    public LinphoneAuthInfo(String username, String userId, String password, String realm, String domain) {
        this.username = username;
        this.userId = userId;
        this.password = password;
        this.realm = realm;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getRealm() {
        return realm;
    }

    public String getDomain() {
        return domain;
    }
}
