/*
 * Sets up the process and holds app-wide state. onCreate starts, in order, the session manager,
 * the ObjectBox store, LinphoneManager and the BLE client manager, and registers this object to
 * hear call state changes. The static fields are global state that screens read and write
 * directly. Bluetooth call events become sticky EventBus posts, and an incoming call opens the
 * calling screen.
 */
package com.obvavel.telephony.roamapp.application;

import android.app.Application;
import android.content.Intent;

import com.obvavel.telephony.roamapp.activity.CallingActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.ble.BLEClientManager;
import com.obvavel.telephony.roamapp.ble.CallSession;
import com.obvavel.telephony.roamapp.ble.CallSession.CallState;
import com.obvavel.telephony.roamapp.ble.CallStateListener;
import com.obvavel.telephony.roamapp.bean.RoamBoxConfigBean;
import com.obvavel.telephony.roamapp.bean.TouchDBModel;
import com.obvavel.telephony.roamapp.db.model.MyObjectBox;

import java.util.ArrayList;
import java.util.List;

import io.objectbox.BoxStore;

import org.greenrobot.eventbus.EventBus;
import org.linphone.LinphoneManager;

public class RoamApplication extends Application implements CallStateListener {

    /** The local store of calls, messages, blacklist and phone areas. */
    public static BoxStore boxStore;

    /** The boxes bound to the user, as the last touch_gets returned them. */
    public static List<TouchDBModel> touchDbModels = new ArrayList<>();

    /** The box being configured. */
    public static RoamBoxConfigBean boxConfig;

    /** The LuCI auth token of the 2G box reached over its Wi-Fi. */
    public static String boxAuthToken;

    /** The unread message count shown on the message tab. */
    public static int unreadMessageCount;

    /** The missed call count shown on the keyboard tab. */
    public static int missedCallCount;

    public static boolean autoSync;
    public static boolean debugMode;
    public static boolean sipAccountsAdded;
    public static boolean networkAvailable;

    /** Set when a box's config was changed, so the box list reloads. */
    public static boolean touchListChanged;

    /** Set when the box list must reload on its next show. */
    public static boolean reloadBoxList;

    @Override
    public void onCreate() {
        super.onCreate();
        SessionManager.getInstance().init(this);
        // boxStore stays null until this line runs, so nothing can use it before the application
        // is created.
        boxStore = MyObjectBox.builder().androidContext(this).build();
        LinphoneManager.createAndStart(this);
        // Registering here means call events reach onCallStateChanged for the life of the process.
        // This class never unregisters.
        BLEClientManager.initialize(this).addCallStateListener(this);
    }

    /**
     * A call a box reports over Bluetooth: the call screen opens as it rings. The call stays posted
     * (sticky) until it ends, so the screen finds its latest state when it opens and follows it.
     */
    @Override
    public void onCallStateChanged(CallState state, CallSession call) {
        // Every state is posted before any screen starts, so a newly created CallingActivity can
        // pick up the latest call as a sticky event. FLAG_ACTIVITY_NEW_TASK is required because an
        // Application context, not an Activity, starts the screen.
        EventBus.getDefault().postSticky(call);
        if (state == CallState.INCOMING) {
            startActivity(new Intent(this, CallingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (state == CallState.CallEnd) {
            // The end state was already posted above, so current subscribers still see it.
            // Removing the sticky event means a screen opened later does not receive the finished
            // call.
            EventBus.getDefault().removeStickyEvent(call);
        }
    }
}
