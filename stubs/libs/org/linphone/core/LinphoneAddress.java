/* Stand-in for the unserved org.linphone library: a parsed SIP address sip:user@domain[:port][;params]. */
package org.linphone.core;

public class LinphoneAddress {

    public enum TransportType {
        LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls
    }

    private final String userName;
    private final String domain;
    private final int port;
    private final String params; // ";k=v;..." as given, or ""

    LinphoneAddress(String uri) throws LinphoneCoreException {
        try {
            String s = uri.trim();
            int lt = s.indexOf('<');
            if (lt >= 0) {
                // A display name before the angle brackets is dropped, so asString loses it,
                // unlike Linphone.
                s = s.substring(lt + 1, s.indexOf('>', lt));
            }
            if (!s.startsWith("sip:")) {
                throw new IllegalArgumentException("not a sip URI");
            }
            s = s.substring(4);
            int semi = s.indexOf(';');
            params = semi < 0 ? "" : s.substring(semi);
            String userHost = semi < 0 ? s : s.substring(0, semi);
            int at = userHost.lastIndexOf('@');
            userName = at < 0 ? null : userHost.substring(0, at);
            String host = userHost.substring(at + 1);
            int colon = host.indexOf(':');
            domain = colon < 0 ? host : host.substring(0, colon);
            port = colon < 0 ? 0 : Integer.parseInt(host.substring(colon + 1));
            if (domain.isEmpty()) {
                throw new IllegalArgumentException("no domain");
            }
        } catch (RuntimeException e) {
            throw new LinphoneCoreException("Cannot parse SIP address " + uri + ": " + e.getMessage());
        }
    }

    public String asString() {
        return "sip:" + (userName == null ? "" : userName + "@") + domain + (port > 0 ? ":" + port : "") + params;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    /** The value of the URI parameter name (e.g. "to" in ";to=RoamBox-1"), or null. */
    public String getParam(String name) {
        for (String p : params.split(";")) {
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1);
            }
        }
        return null;
    }
}
