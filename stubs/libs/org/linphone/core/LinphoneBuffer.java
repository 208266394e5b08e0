/* Stand-in for the unserved org.linphone library: file-transfer buffer, used as a type only. */
package org.linphone.core;

public interface LinphoneBuffer {
}
