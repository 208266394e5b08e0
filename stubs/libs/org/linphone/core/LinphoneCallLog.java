/* Stand-in for the unserved org.linphone library: the log of one call of the in-memory core. */
package org.linphone.core;

import java.util.UUID;

public class LinphoneCallLog {

    /** Declared in the order of the codes the app stores: 0 Success, 1 Aborted, 2 Missed, 3 Declined. */
    public enum CallStatus {
        Success, Aborted, Missed, Declined;

        public int toInt() {
            return ordinal();
        }
    }

    private final LinphoneAddress from, to;
    private final String callId = UUID.randomUUID().toString();
    private final long timestamp = System.currentTimeMillis();
    CallStatus status = CallStatus.Aborted; // until the call ends
    int duration;

    LinphoneCallLog(LinphoneAddress from, LinphoneAddress to) {
        this.from = from;
        this.to = to;
    }

    public LinphoneAddress getFrom() {
        return from;
    }

    public LinphoneAddress getTo() {
        return to;
    }

    public String getCallId() {
        return callId;
    }

    public CallStatus getStatus() {
        return status;
    }

    /** Start of the call, epoch ms. */
    public long getTimestamp() {
        return timestamp;
    }

    /** Connected time in seconds, set when the call ends. */
    public int getCallDuration() {
        return duration;
    }
}
