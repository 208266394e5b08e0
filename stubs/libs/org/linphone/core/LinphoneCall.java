/* Stand-in for the unserved org.linphone library: one call of the in-memory core. */
package org.linphone.core;

import android.os.SystemClock;

public class LinphoneCall {

    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning,
        Error, CallEnd, Released
    }

    final LinphoneCore core;
    private final CallDirection direction;
    private final LinphoneCallLog log;
    private final StringBuilder dtmfs = new StringBuilder();
    private Object userData;
    State state = State.Idle;
    long connectedAt = -1, endedAt = -1; // SystemClock.elapsedRealtime()

    LinphoneCall(LinphoneCore core, CallDirection direction, LinphoneAddress from, LinphoneAddress to) {
        this.core = core;
        this.direction = direction;
        this.log = new LinphoneCallLog(from, to);
    }

    public State getState() {
        return state;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public LinphoneCallLog getCallLog() {
        return log;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /** The DTMF digits the core sent on this call, in order. */
    public String getDtmfs() {
        return dtmfs.toString();
    }

    void addDtmf(char digit) {
        dtmfs.append(digit);
    }

    /** 0..5: a lossless in-memory line rates 5 once its streams ran, 0 before. */
    public float getAverageQuality() {
        return connectedAt < 0 ? 0f : 5f;
    }

    public LinphoneCallStats getAudioStats() {
        long streamed = connectedAt < 0 ? 0 : (endedAt < 0 ? SystemClock.elapsedRealtime() : endedAt) - connectedAt;
        return new LinphoneCallStats(streamed / 20);
    }
}
