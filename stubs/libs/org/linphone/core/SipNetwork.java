/* Stand-in for the unserved org.linphone library: the in-memory SIP network between the cores and the
   peers (test code or stand-in hosts) registered by number. Like the app's SIP server, it routes by the
   To URI's "to" parameter where there is one, else by its user: a core's message or call to
   sip:<line>@domain;to=<target> goes to the peer registered as <target>, and a peer's message or call to
   sip:autodispatch@domain;to=<number> goes to the core that has an account for <number>. */
package org.linphone.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SipNetwork {

    public interface Peer {
        /** A core sent text from from to to (full URIs). Reply with SipNetwork.sendMessage(to, from, reply). */
        void onMessage(String from, String to, String text);

        /** A core calls this peer; it rings until accept(call), hangUp(call) (declines), or the core hangs up. */
        void onCall(LinphoneCall call);
    }

    static final List<LinphoneCore> cores = new CopyOnWriteArrayList<>();
    private static final Map<String, Peer> peers = Collections.synchronizedMap(new HashMap<String, Peer>());

    private SipNetwork() {
    }

    public static void register(String number, Peer peer) {
        peers.put(number, peer);
    }

    public static void unregister(String number) {
        peers.remove(number);
    }

    /** The number a To address is routed to: its "to" parameter, else its user. */
    static String target(LinphoneAddress to) {
        String param = to.getParam("to");
        return param != null ? param : to.getUserName();
    }

    static Peer peer(String number) {
        return peers.get(number);
    }

    /** A peer's message to a core account (the To user); false if no core has that account. */
    public static boolean sendMessage(String from, String to, String text) {
        LinphoneAddress f = parse(from), t = parse(to);
        for (LinphoneCore lc : cores) {
            if (lc.receive(f, t, text)) {
                return true;
            }
        }
        return false;
    }

    /** A peer calls a core account (the To user): the call rings there (IncomingReceived); null if nobody has it. */
    public static LinphoneCall call(String from, String to) {
        LinphoneAddress f = parse(from), t = parse(to);
        for (LinphoneCore lc : cores) {
            LinphoneCall call = lc.incoming(f, t);
            if (call != null) {
                return call;
            }
        }
        return null;
    }

    /** The peer answers a core's ringing call. */
    public static void accept(LinphoneCall call) {
        call.core.connect(call);
    }

    /** The peer hangs up: Success once connected; a ringing call ends Declined (core's) or Missed (peer's). */
    public static void hangUp(LinphoneCall call) {
        call.core.end(call, false);
    }

    private static LinphoneAddress parse(String uri) {
        try {
            return new LinphoneAddress(uri);
        } catch (LinphoneCoreException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
