/*
 * Receives each call state change and its session from BLEClientManager.
 */
package com.obvavel.telephony.roamapp.ble;

import com.obvavel.telephony.roamapp.ble.CallSession.CallState;

public interface CallStateListener {


	public void onCallStateChanged(CallState state, CallSession call);
	
}
