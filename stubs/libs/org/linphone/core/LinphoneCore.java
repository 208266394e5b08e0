/* Stand-in for the unserved org.linphone library: an in-memory SIP core. It keeps accounts (proxy configs and
   auth infos), sends messages and places calls to the peers of SipNetwork, and takes their messages and calls
   for its accounts. Listeners hear of every change through Runnables posted on the main looper, in order. */
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCore {
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
    private final List<LinphoneCall> calls = new ArrayList<>();
    private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean networkReachable = true;

    /** A new core joins SipNetwork, so peers can reach its accounts, until destroy(). */
    public LinphoneCore() {
        SipNetwork.cores.add(this);
    }

    public void destroy() {
        SipNetwork.cores.remove(this);
    }

    public void addListener(LinphoneCoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    // ---- accounts

    public void addProxyConfig(LinphoneProxyConfig cfg) {
        proxyConfigs.add(cfg);
    }

    public void removeProxyConfig(LinphoneProxyConfig cfg) {
        proxyConfigs.remove(cfg);
    }

    public void clearProxyConfigs() {
        proxyConfigs.clear();
    }

    public LinphoneProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new LinphoneProxyConfig[0]);
    }

    /**
     * Only stored, since no request here is ever challenged, unlike liblinphone, which answers
     * digest challenges with these credentials.
     */
    public void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    public void removeAuthInfo(LinphoneAuthInfo info) {
        authInfos.remove(info);
    }

    public void clearAuthInfos() {
        authInfos.clear();
    }

    public LinphoneAuthInfo[] getAuthInfosList() {
        return authInfos.toArray(new LinphoneAuthInfo[0]);
    }

    public boolean isNetworkReachable() {
        return networkReachable;
    }

    /** While unreachable, nothing is sent (NotDelivered, calls end in Error) and peers cannot reach the core. */
    public void setNetworkReachable(boolean reachable) {
        networkReachable = reachable;
    }

    // ---- messages

    /**
     * Sends text from the account whose identity user is account (e.g. the box's phone) to to, a SIP URI or a
     * bare user put at the account's domain. The peer registered for the To user gets it (Delivered), else
     * NotDelivered.
     */
    public LinphoneChatMessage sendMessage(String account, String to, String text) throws LinphoneCoreException {
        LinphoneProxyConfig cfg = account(account);
        LinphoneChatMessage msg = new LinphoneChatMessage(cfg.getAddress(), address(to, cfg), text);
        messageState(msg, LinphoneChatMessage.State.InProgress);
        SipNetwork.Peer peer = networkReachable ? SipNetwork.peer(SipNetwork.target(msg.getTo())) : null;
        messageState(msg, peer != null ? LinphoneChatMessage.State.Delivered : LinphoneChatMessage.State.NotDelivered);
        if (peer != null) {
            peer.onMessage(msg.getFrom().asString(), msg.getTo().asString(), text);
        }
        return msg;
    }

    /** A peer's message to one of this core's accounts; false if no account of this core has the To user. */
    boolean receive(LinphoneAddress from, LinphoneAddress to, String text) {
        if (!networkReachable || proxyFor(SipNetwork.target(to)) == null) {
            return false;
        }
        LinphoneChatMessage msg = new LinphoneChatMessage(from, to, text);
        msg.state = LinphoneChatMessage.State.Delivered;
        post(null, null, msg, null, null);
        return true;
    }

    private void messageState(LinphoneChatMessage msg, LinphoneChatMessage.State state) {
        msg.state = state;
        post(null, null, msg, state, null);
    }

    // ---- calls

    /** Calls to (as in sendMessage) from account. A registered peer gets onCall while it rings, else Error. */
    public LinphoneCall invite(String account, String to) throws LinphoneCoreException {
        LinphoneProxyConfig cfg = account(account);
        LinphoneCall call = new LinphoneCall(this, CallDirection.Outgoing, cfg.getAddress(), address(to, cfg));
        calls.add(call);
        setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        setState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
        SipNetwork.Peer peer = networkReachable ? SipNetwork.peer(SipNetwork.target(call.getCallLog().getTo())) : null;
        if (peer == null) {
            finish(call, LinphoneCall.State.Error, networkReachable ? "Not Found" : "Network unreachable");
        } else {
            setState(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
            peer.onCall(call);
        }
        return call;
    }

    /** A peer's call to one of this core's accounts; null if no account of this core has the To user. */
    LinphoneCall incoming(LinphoneAddress from, LinphoneAddress to) {
        if (!networkReachable || proxyFor(SipNetwork.target(to)) == null) {
            return null;
        }
        LinphoneCall call = new LinphoneCall(this, CallDirection.Incoming, from, to);
        calls.add(call);
        setState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    /** Answers an incoming call that rings. */
    public void acceptCall(LinphoneCall call) {
        connect(call);
    }

    /**
     * Hangs up, or declines a ringing incoming call. Status: Success once connected; otherwise Aborted for an
     * outgoing call and Declined for an incoming one.
     */
    public void terminateCall(LinphoneCall call) {
        end(call, true);
    }

    /** The latest call that has not ended, or null. */
    public LinphoneCall getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    public boolean isIncall() {
        return !calls.isEmpty();
    }

    /** Sends a DTMF digit on the current connected call (see LinphoneCall.getDtmfs()). */
    public void sendDtmf(char digit) {
        LinphoneCall call = getCurrentCall();
        if (call != null && call.connectedAt >= 0) {
            call.addDtmf(digit);
        }
    }

    void connect(LinphoneCall call) {
        if (call.state != LinphoneCall.State.IncomingReceived && call.state != LinphoneCall.State.OutgoingRinging) {
            return;
        }
        call.connectedAt = SystemClock.elapsedRealtime();
        setState(call, LinphoneCall.State.Connected, "Connected");
        setState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    /** Ends call from this side (local) or the peer's. */
    void end(LinphoneCall call, boolean local) {
        if (call.state == LinphoneCall.State.Released) {
            return;
        }
        LinphoneCallLog log = call.getCallLog();
        boolean outgoing = call.getDirection() == CallDirection.Outgoing;
        if (call.connectedAt >= 0) {
            call.endedAt = SystemClock.elapsedRealtime();
            log.duration = (int) ((call.endedAt - call.connectedAt) / 1000);
            log.status = LinphoneCallLog.CallStatus.Success;
        } else if (outgoing == local) {
            log.status = local ? LinphoneCallLog.CallStatus.Aborted : LinphoneCallLog.CallStatus.Missed;
        } else {
            log.status = LinphoneCallLog.CallStatus.Declined;
        }
        finish(call, LinphoneCall.State.CallEnd, local ? "Call terminated" : "Call ended by remote");
    }

    private void finish(LinphoneCall call, LinphoneCall.State state, String message) {
        setState(call, state, message);
        setState(call, LinphoneCall.State.Released, "Call released");
        calls.remove(call);
    }

    private void setState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.state = state;
        post(call, state, null, null, message);
    }

    // ---- helpers

    /** Tells the listeners, on the main looper: a call state if call is given, else a message state if
     *  messageState is given, else a received message. */
    private void post(final LinphoneCall call, final LinphoneCall.State callState, final LinphoneChatMessage msg,
                      final LinphoneChatMessage.State messageState, final String text) {
        // Listeners run from the main looper with no iterate() call, unlike liblinphone, whose
        // listeners fire only inside the app's calls to iterate().
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LinphoneCoreListener l : listeners) {
                    if (call != null) {
                        l.callState(LinphoneCore.this, call, callState, text);
                    } else if (messageState != null) {
                        l.messageStateChanged(LinphoneCore.this, msg, messageState);
                    } else {
                        l.messageReceived(LinphoneCore.this, msg);
                    }
                }
            }
        });
    }

    LinphoneProxyConfig proxyFor(String user) {
        for (LinphoneProxyConfig cfg : proxyConfigs) {
            if (TextUtils.equals(user, cfg.getAddress().getUserName())) {
                return cfg;
            }
        }
        return null;
    }

    private LinphoneProxyConfig account(String user) throws LinphoneCoreException {
        LinphoneProxyConfig cfg = proxyFor(user);
        if (cfg == null) {
            throw new LinphoneCoreException("No SIP account " + user);
        }
        return cfg;
    }

    private static LinphoneAddress address(String to, LinphoneProxyConfig cfg) throws LinphoneCoreException {
        return new LinphoneAddress(to.startsWith("sip:") ? to : "sip:" + to + "@" + cfg.getAddress().getDomain());
    }
}
