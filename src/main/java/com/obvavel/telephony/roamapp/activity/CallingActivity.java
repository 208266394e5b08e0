/*
 * onCreate picks one of two modes. With a current SIP call, the screen listens to the core and
 * follows that call. With none, it registers on EventBus and takes the sticky CallSession instead.
 * Both paths end in showState, which puts each state onto the incoming and in-call layouts, the
 * text and the chronometer, and schedules finish once the call has ended. peer and line read the
 * call log's To and From URIs through SipUris, and the quick reply uses both.
 */
package com.obvavel.telephony.roamapp.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.base.BaseActivity;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.ble.CallSession;
import com.obvavel.telephony.roamapp.ble.CallSession.CallState;
import com.obvavel.telephony.roamapp.dialog.QuickOptionDialog;
import com.obvavel.telephony.roamapp.helper.ContactRepository;
import com.obvavel.telephony.roamapp.helper.DialPadKeyboard;
import com.obvavel.telephony.roamapp.util.SipUris;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

/**
 * The call screen of the current call: who, its state and the talk time; answer, decline or reply by
 * message while an incoming call rings (leaving the screen then lets the call end as missed); a
 * keypad that sends DTMF and hang up once it goes on. It closes a second after the call ends. Extra
 * "display_name" (optional) names the other side. With no SIP call, it shows the call a box reports
 * over Bluetooth (posted by RoamApplication): the caller and the box, without buttons, as the phone
 * has no command for such a call.
 */
public class CallingActivity extends BaseActivity implements LinphoneCoreListener {

    /**
     * The core's current call when the screen opened, or null for a box call; the buttons act on
     * it and callState follows only it.
     */
    private LinphoneCall call;
    private TextView stateText;
    private Chronometer timer;
    private View incomingLayout, inCallLayout, keypadLayout;

    /** The other side's number: the dialled number of an outgoing call, the caller of an incoming one. */
    public static String peer(LinphoneCall call) {
        LinphoneCallLog log = call.getCallLog();
        // Outgoing: the to parameter of the To URI holds the dialled number, as
        // LinphoneActivity.sipUri builds it; incoming: resolveParam takes the from parameter,
        // using both URIs.
        return call.getDirection() == CallDirection.Outgoing ? SipUris.parseToParam(log.getTo().asString())
                : SipUris.resolveParam(log.getFrom().asString(), log.getTo().asString(), "from");
    }

    /** The own line the call goes over. */
    private static String line(LinphoneCall call) {
        String to = call.getCallLog().getTo().asString();
        // Outgoing: the To URI's user part is the line, the part sipUri puts before the @;
        // incoming: the line is the To URI's to parameter.
        return call.getDirection() == CallDirection.Outgoing ? SipUris.extractSipUser(to) : SipUris.parseToParam(to);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);
        call = LinphoneManager.getLc().getCurrentCall();
        // With neither kind of call there is nothing to show, so the screen closes at once.
        if (call == null && EventBus.getDefault().getStickyEvent(CallSession.class) == null) {
            finish();
            return;
        }
        stateText = (TextView) findViewById(R.id.tv_state);
        timer = (Chronometer) findViewById(R.id.call_timer);
        incomingLayout = findViewById(R.id.layout_incoming);
        inCallLayout = findViewById(R.id.layout_in_call);
        keypadLayout = findViewById(R.id.layout_keypad);
        new DialPadKeyboard(this, keypadLayout);
        for (int id : new int[]{R.id.tv_answer, R.id.tv_decline, R.id.tv_quick_reply, R.id.tv_keypad, R.id.tv_hang_up}) {
            findViewById(id).setOnClickListener(this);
        }
        // A box call needs neither the core listener nor showPeer here, because the sticky event
        // fills the screen.
        if (call == null) {
            EventBus.getDefault().register(this); // the box call's state arrives at once
            return;
        }
        showPeer(peer(call));
        LinphoneManager.getLc().addListener(this);
        // The state is shown right away, since the call may already be ringing or connected when
        // the screen opens; later changes arrive through callState.
        showState(call.getState());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LinphoneManager.getLc().removeListener(this);
        // Only a box-call screen registers on EventBus, so unregistering is guarded.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void showPeer(String number) {
        String name = getIntent().getStringExtra("display_name");
        RDContact contact = ContactRepository.findByPhone(number);
        ((TextView) findViewById(R.id.tv_name)).setText(name != null ? name : contact != null ? contact.getDisplayName() : number);
        ((TextView) findViewById(R.id.tv_number)).setText(number);
    }

    /** Each state of the box call: ringing (invite, early media), connected once answered, ended at bye. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBoxCall(CallSession boxCall) {
        showPeer(boxCall.getCaller());
        ((TextView) findViewById(R.id.tv_number)).append("\nRoamBox-" + boxCall.getDeviceId());
        CallState state = boxCall.getState();
        // Box states become core states so showState's texts and timer can be reused: Connected
        // and CallEnd map directly, and every other state counts as incoming.
        showState(state == CallState.Connected ? LinphoneCall.State.Connected
                : state == CallState.CallEnd ? LinphoneCall.State.CallEnd : LinphoneCall.State.IncomingReceived);
        // Both button layouts are hidden after showState, so a box call never shows answer,
        // decline or hang up.
        incomingLayout.setVisibility(View.GONE);
        inCallLayout.setVisibility(View.GONE);
    }

    private void showState(LinphoneCall.State state) {
        // Only IncomingReceived shows the answer and decline layout; every other state shows the
        // in-call layout.
        boolean ringing = state == LinphoneCall.State.IncomingReceived;
        incomingLayout.setVisibility(ringing ? View.VISIBLE : View.GONE);
        inCallLayout.setVisibility(ringing ? View.GONE : View.VISIBLE);
        switch (state) {
            case IncomingReceived:
                stateText.setText(R.string.incoming_call);
                break;
            case OutgoingInit:
            case OutgoingProgress:
                stateText.setText(R.string.calling);
                break;
            case OutgoingRinging:
                stateText.setText(R.string.ringing);
                break;
            case Connected:
            case StreamsRunning:
                stateText.setText(R.string.in_call);
                // The timer starts from LinphoneActivity's talk time, so reopening the screen
                // mid-call does not restart at zero: 65 seconds sets the base 65 000 ms before
                // now.
                int seconds = LinphoneActivity.isInstantiated() ? LinphoneActivity.instance().getCallSeconds() : 0;
                timer.setBase(SystemClock.elapsedRealtime() - seconds * 1000L);
                timer.setVisibility(View.VISIBLE);
                timer.start();
                break;
            case Error:
            case CallEnd:
            case Released:
                stateText.setText(R.string.call_ended);
                timer.stop();
                // The in-call buttons go away, and finish comes a second later so the ended state
                // stays visible briefly.
                inCallLayout.setVisibility(View.GONE);
                presenter.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        LinphoneCore lc = LinphoneManager.getLc();
        int id = v.getId();
        if (id == R.id.tv_answer) {
            lc.acceptCall(call);
        } else if (id == R.id.tv_decline || id == R.id.tv_hang_up) {
            lc.terminateCall(call);
        } else if (id == R.id.tv_keypad) {
            // INVISIBLE rather than GONE keeps the keypad's space, so the layout does not shift.
            keypadLayout.setVisibility(keypadLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        } else if (id == R.id.tv_quick_reply) {
            showQuickReply();
        }
    }

    /** Declines the ringing call and answers with a set text, or opens the chat for a text of one's own. */
    private void showQuickReply() {
        QuickOptionDialog dialog = new QuickOptionDialog(this);
        dialog.setListener(new QuickOptionDialog.QuickOptionListener() {
            @Override
            public void onOptionSelected(int id) {
                // Cancel leaves the call ringing; every other option declines it first.
                if (id == R.id.tv_cancel) {
                    return;
                }
                LinphoneManager.getLc().terminateCall(call);
                if (id == R.id.tv_define) {
                    // A custom reply opens the chat with the caller.
                    LinphoneActivity.instance().startChat(peer(call));
                } else {
                    String text = getString(id == R.id.tv_calllater ? R.string.quick_call_later : R.string.quick_what_thing);
                    // A set reply goes from the line the call came in on to the caller.
                    LinphoneActivity.instance().sendChatMessage(line(call), peer(call), text);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall changed, LinphoneCall.State state, String message) {
        // Reports about other calls are ignored.
        if (changed == call) {
            showState(state);
        }
    }

    /**
     * LinphoneActivity's listener handles messages and their states; this screen ignores them.
     */
    @Override
    public void messageReceived(LinphoneCore lc, LinphoneChatMessage message) {
    }

    @Override
    public void messageStateChanged(LinphoneCore lc, LinphoneChatMessage message, LinphoneChatMessage.State state) {
    }
}
