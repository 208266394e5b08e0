/*
 * Tests CommunicationDao with calls and messages taken from the SIP core. Each test logs in, then
 * a core listener collects incoming messages and every call that reaches CallEnd. The test hands
 * these to the dao and checks the stored call records, the call and message conversation lists,
 * the unread counts and the blacklist. PEER is registered in SipNetwork by the tests that need it,
 * and leave unregisters it after each test.
 */
package com.obvavel.telephony.roamapp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.google.gson.Gson;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.UserRDO;
import com.obvavel.telephony.roamapp.db.model.CallConversation;
import com.obvavel.telephony.roamapp.db.model.CallRecord;
import com.obvavel.telephony.roamapp.db.model.MessageConversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.SipNetwork;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The local store of calls and messages, fed with calls and messages of the SIP core. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationDaoTest {

    private static final String SELF = "13900000200";
    private static final String PEER = "13800000138";

    /**
     * The listener added in logIn fills these. JUnit makes a new test instance for each test, so
     * they start empty every time.
     */
    private final List<LinphoneChatMessage> received = new ArrayList<>();
    private final List<LinphoneCall> ended = new ArrayList<>();
    private CommunicationDao dao;
    private String domain;

    @Before
    public void logIn() {
        // Each test logs in as a user of its own: the store keeps its rows per user.
        UserRDO user = new Gson().fromJson("{\"phone\":\"" + SELF + "\",\"username\":\"" + SELF + "\"}", UserRDO.class);
        SessionManager session = SessionManager.getInstance();
        // A random user id gives each test an empty set of rows.
        String userId = UUID.randomUUID().toString();
        // saveLogin comes first, then loginSip. The domain is read only after loginSip, since
        // every URI in the tests is built from it.
        session.saveLogin(userId, "session-1", "secret1", user);
        session.loginSip(userId, "session-1", SELF);
        domain = session.getSipDomain();
        // Each test adds its own listener to the shared core, and only the callbacks that feed the
        // lists do anything.
        LinphoneManager.getLc().addListener(new LinphoneCoreListener() {
            @Override
            public void messageReceived(LinphoneCore lc, LinphoneChatMessage message) {
                received.add(message);
            }

            @Override
            public void messageStateChanged(LinphoneCore lc, LinphoneChatMessage message, LinphoneChatMessage.State state) {
            }

            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                // Only CallEnd is kept, so each finished call is added once, whatever states it
                // passed through.
                if (state == LinphoneCall.State.CallEnd) {
                    ended.add(call);
                }
            }
        });
        dao = CommunicationDao.getInstance();
    }

    @After
    public void leave() {
        SipNetwork.unregister(PEER);
    }

    private String incomingTo() {
        // Incoming traffic is addressed to the autodispatch user, with the user's number in the to
        // parameter.
        return "sip:autodispatch@" + domain + ";to=" + SELF;
    }

    @Test
    public void recordsCallsAndMessagesAsConversations() throws Exception {
        SipNetwork.register(PEER, new SipNetwork.Peer() {
            @Override
            public void onMessage(String from, String to, String text) {
            }

            @Override
            public void onCall(LinphoneCall call) {
                // PEER accepts every call it gets, so the user's outgoing call connects.
                SipNetwork.accept(call);
            }
        });
        // The user calls out from SELF, with PEER as the to parameter of the target URI.
        LinphoneCall call = LinphoneManager.getLc().invite(SELF, "sip:" + SELF + "@" + domain + ";to=" + PEER);
        // The first idle delivers the invite so the peer answers. Moving the clock 65 s then makes
        // the recorded duration 65.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
        LinphoneManager.getLc().terminateCall(call);
        ShadowLooper.idleMainLooper();
        // Exactly one CallEnd shows that the hang-up ended the single call.
        assertEquals(1, ended.size());

        CallRecord record = dao.recordCall(ended.get(0));
        assertEquals(PEER, record.getPhone());
        assertEquals(SELF, record.getSelfPhone());
        // Here direction is true for this outgoing answered call; the missed-call test expects
        // false for an incoming one.
        assertTrue(record.isDirection());
        assertEquals(0, record.getStatus());
        assertEquals(65, record.getDuration());

        assertTrue(SipNetwork.sendMessage("sip:" + PEER + "@" + domain, incomingTo(), "hello"));
        // Both messages come from PEER to the user's line. The send returns true when the network
        // delivered them.
        assertTrue(SipNetwork.sendMessage("sip:" + PEER + "@" + domain, incomingTo(), "are you there?"));
        ShadowLooper.idleMainLooper();
        for (LinphoneChatMessage message : received) {
            // Each collected message is stored in the order it arrived.
            dao.recordMessage(message);
        }

        List<CallConversation> calls = dao.getCallConversations(false);
        assertEquals(1, calls.size());
        assertEquals(PEER, calls.get(0).getPhone());
        // The answered call is in the full list (false) but not in the missed list (true).
        assertTrue(dao.getCallConversations(true).isEmpty());

        List<MessageConversation> chats = dao.getMessageConversations();
        assertEquals(1, chats.size());
        assertEquals(PEER, chats.get(0).getPhone());
        // The conversation shows the later of the two messages, and its unread count is 2, one per
        // stored message.
        assertEquals("are you there?", chats.get(0).getMessage());
        assertEquals(2, dao.getUnreadMessageCount());
        // Clearing PEER's unread count brings the total to zero.
        dao.clearUnreadCount(PEER);
        assertEquals(0, dao.getUnreadMessageCount());
    }

    @Test
    public void missedCallGoesToTheMissedList() {
        // No peer is registered here. The caller hangs up while the call rings, so the user's side
        // never answers.
        LinphoneCall call = SipNetwork.call("sip:" + PEER + "@" + domain, incomingTo());
        ShadowLooper.idleMainLooper();
        SipNetwork.hangUp(call);
        ShadowLooper.idleMainLooper();

        // The missed call is the only call that ended, so it sits at index 0.
        CallRecord record = dao.recordCall(ended.get(0));
        assertEquals(PEER, record.getPhone());
        assertEquals(SELF, record.getSelfPhone());
        assertFalse(record.isDirection());
        // The status expected for a missed incoming call is 2, while the answered outgoing call
        // expects 0.
        assertEquals(2, record.getStatus());
        assertEquals(PEER, dao.getCallConversations(true).get(0).getPhone());
        // A missed call appears both in the missed list and in the full list.
        assertEquals(PEER, dao.getCallConversations(false).get(0).getPhone());
    }

    @Test
    public void blacklistHidesTheNumberWhileListed() {
        SipNetwork.sendMessage("sip:" + PEER + "@" + domain, incomingTo(), "hi");
        ShadowLooper.idleMainLooper();
        dao.recordMessage(received.get(0));

        dao.addToBlacklist(PEER);
        // Adding the same number twice still leaves one blacklist entry.
        dao.addToBlacklist(PEER);
        assertTrue(dao.isBlacklisted(PEER));
        assertEquals(1, dao.getBlacklist().size());
        // While PEER is listed, its conversation and its unread count are hidden but not deleted.
        // After it is removed they come back, with the count still 1.
        assertTrue(dao.getMessageConversations().isEmpty());
        assertEquals(0, dao.getUnreadMessageCount());

        dao.removeFromBlacklist(PEER);
        assertFalse(dao.isBlacklisted(PEER));
        assertEquals(1, dao.getUnreadMessageCount());
        assertEquals(PEER, dao.getMessageConversations().get(0).getPhone());
    }
}
