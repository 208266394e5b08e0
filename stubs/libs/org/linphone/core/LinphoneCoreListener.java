/* Stand-in for the unserved org.linphone library: what the in-memory core reports, on the main looper. */
package org.linphone.core;

public interface LinphoneCoreListener {

    /** A peer's message reached one of the core's accounts. */
    void messageReceived(LinphoneCore lc, LinphoneChatMessage message);

    /** A message sent by the core went InProgress, then Delivered or NotDelivered. */
    void messageStateChanged(LinphoneCore lc, LinphoneChatMessage message, LinphoneChatMessage.State state);

    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);
}
