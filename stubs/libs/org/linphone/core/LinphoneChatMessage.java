/* Stand-in for the unserved org.linphone library: one SIP MESSAGE, sent or received by the in-memory core. */
package org.linphone.core;

import java.util.UUID;

public class LinphoneChatMessage {

    public enum State {
        Idle, InProgress, Delivered, NotDelivered
    }

    public interface LinphoneChatMessageListener {
        void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, State state);

        void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage msg, LinphoneContent content, LinphoneBuffer buffer);

        void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage msg, LinphoneContent content, int offset, int size, LinphoneBuffer bufferToFill);

        void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage msg, LinphoneContent content, int offset, int total);
    }

    private final LinphoneAddress from, to;
    private final String text;
    private final String callId = UUID.randomUUID().toString();
    private final long time = System.currentTimeMillis();
    State state = State.Idle;

    LinphoneChatMessage(LinphoneAddress from, LinphoneAddress to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public LinphoneAddress getFrom() {
        return from;
    }

    public LinphoneAddress getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    /** Sending or receiving time, epoch ms. */
    public long getTime() {
        return time;
    }

    /** Only the Call-ID header is kept. */
    public String getCustomHeader(String name) {
        // Any other header name gives null, unlike liblinphone, which returns whatever custom
        // header the message carries.
        return "Call-ID".equalsIgnoreCase(name) ? callId : null;
    }

    public State getState() {
        return state;
    }
}
