/* Stand-in for the unserved org.linphone library: the credentials of one SIP account kept by the core. The
   network in memory asks for none, so an auth info only stands beside its proxy config. */
package org.linphone.core;

/**
 * Holds no username or password, unlike liblinphone's auth info.
 */
public class LinphoneAuthInfo {
}
