/* Stand-in for the unserved org.linphone library: the core's checked exception. */
package org.linphone.core;

public class LinphoneCoreException extends Exception {

    public LinphoneCoreException(String message) {
        super(message);
    }
}
