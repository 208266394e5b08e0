/* Stand-in for the unserved org.linphone library: the direction of a call. */
package org.linphone.core;

public enum CallDirection {
    Outgoing, Incoming
}
