package com.obvavel.telephony.roamapp.handler;

import android.os.Message;

/** General message callback for handler.
 */
public interface MessageCallback {

    /**
     * Receives each message a WeakHandler gets, and only while that handler's listener is still
     * reachable.
     */
    void onMessage(Message msg);

}
