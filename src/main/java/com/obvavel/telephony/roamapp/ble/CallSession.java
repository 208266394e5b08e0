/*
 * Holds one call's parties, call id, device id, state and timestamps; a new session starts
 * INCOMING with its creation time set, and BLEClientManager changes state and times as call events
 * arrive. Two sessions are equal when their call ids match.
 */
package com.obvavel.telephony.roamapp.ble;

import java.util.Date;

public class CallSession {

	public enum CallState {IDLE, INCOMING, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia, Connected, StreamsRunning, CallEnd};

	private String caller;
	private String callee;
	private String callId;
	private String deviceId;

	private int sequence;
	private Date connectTime;
	private Date endTime;
	private Date createdTime;
	private Date lastEventTime;
	private CallState state;

	
	public CallSession(String caller, String callee, String callId) {
		this.caller = caller;
		this.callee = callee;
		this.callId = callId;
		this.createdTime = new Date();
		this.state = CallState.INCOMING;
		this.sequence = 0;
	}
	
	public String getCaller(){
		return caller;
	}
	
	public String getCallId(){
		return callId;
	}
	
	public CallState getState(){
		return state;
	}
	
	public void setState(CallState state){
		this.state = state;
	}
	
	public void setEndTime(Date endTime){
		this.endTime = endTime;
	}
	
	public void setConnectTime(Date connectTime){
		this.connectTime = connectTime;
	}
	
	/**
	 * Keeps the first connect time, so a time set earlier by early media stays, while
	 * lastEventTime always takes the new time.
	 */
	public void setConnectedTime(Date time) {
		if (connectTime == null)
			connectTime = time;
		lastEventTime = time;
	}
	
	public int getSequence() {
		return sequence;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof CallSession))
			return false;
		CallSession s = (CallSession)o;
		return s.getCallId().equals(callId);
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
}
