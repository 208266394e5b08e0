/*
 * Keeps one process-wide manager that scans for BLE devices whose names start with "RoamBox-",
 * connects to them by the id after that prefix, and exchanges JSON commands and call audio with
 * them through BluetoothLeClient. Connect requests queue ids in pendingDevices, and pendingAddress
 * lets them proceed one at a time; scan results and service discovery both drain that queue. Each
 * id holds at most one ResultCallback in callbacks, ended by a reply, a disconnect or a 10 s
 * timeout. JSON messages that carry a method update CallSession state, start or stop AudioPlayer
 * and AudioRecorder, and notify listeners. initialize must run once before getInstance.
 */
package com.obvavel.telephony.roamapp.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.obvavel.telephony.roamapp.ble.CallSession.CallState;
import com.obvavel.telephony.roamapp.receiver.BluetoothReceiver;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.will.net.callback.ResultCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BLEClientManager implements BluetoothLeClient.BleCallback, BleUuids {
	
    private static BLEClientManager instance;
    private BluetoothLeClient gattClient;
    private Context context;
    
    /**
     * Call audio packets from the TX characteristic, filled by onCharacteristicData and drained by
     * pollResponse; a LinkedBlockingQueue built without a capacity is bounded only by
     * Integer.MAX_VALUE.
     */
    private BlockingQueue<byte[]> responseQueue;
    
    /**
     * Set together with pendingRequest after a write succeeds; while pendingRequest is non-null
     * and under 3000 ms have passed, sendCommand refuses new commands with 480.
     */
    private Long lastRequestTime;
    private JSONObject pendingRequest;
    /**
     * At most one command waits here for its device to connect; while it is set, sendCommand
     * returns at once for any other unconnected device.
     */
    private JSONObject queuedRequest;
    /**
     * Accumulates RX text fragments until handleResponse parses a whole JSON object; it is emptied
     * on a new command, on startConnection and after each parse attempt that is not a full-MTU
     * fragment.
     */
    private String receivedBuffer;
    private boolean dataReceived;
    
    private AudioRecorder audioRecorder;
    private AudioPlayer audioPlayer;
    private List<CallSession> calls;
    
    /**
     * Id whose connect is in progress; while it is non-null connectNextPending starts nothing, so
     * only one connect runs at a time.
     */
    private String pendingAddress;
    private Queue<String> pendingDevices;
    /**
     * One callback per device id; a later put replaces the earlier one, and the timeout runnable
     * compares identity so a replaced callback is not failed.
     */
    private Map<String, ResultCallback> callbacks;
    
    private List<CallStateListener> callStateListeners;
    private CallSession currentCall;
    
    /**
     * Keyed by id (name minus prefix): connectedDevices after service discovery, discoveredDevices
     * from scans; addressToName maps hardware address to id and also filters repeat scan results.
     */
    private Map<String, BluetoothDevice> connectedDevices = new HashMap<>();
    private Map<String, BluetoothDevice> discoveredDevices = new HashMap<>();
    private Map<String, String> addressToName = new HashMap<>();
    /**
     * Bound to the Looper of the thread that builds the manager, so timeouts and delayed GATT
     * steps run on that thread.
     */
    private Handler timeoutHandler = new Handler();
    
    protected BLEClientManager(Context context) {
    	this.context = context;
    	initState(); 	
    }
    
    /**
     * A second call throws, so the context given first stays for the life of the process.
     */
    public static synchronized final BLEClientManager initialize(Context context) {
		if (instance == null)
			instance = new BLEClientManager(context);
		else
			throw new RuntimeException("BLEClientManager is already initialized");
		return instance;
	}
    
    public static BLEClientManager getInstance() {
    	if (instance == null) 
    		throw new IllegalStateException("No BLEClientManager here!");
    	return instance;
    } 
    
    private void initState() {
    	responseQueue = new LinkedBlockingQueue<byte[]>();
    	calls = new ArrayList<>();
    	callStateListeners = new ArrayList<>();
    	currentCall = null;   	
    	pendingDevices = new ConcurrentLinkedQueue<>();
    	callbacks = new HashMap<>();
    }
    
    /**
     * Returns null when the Bluetooth system service is unavailable, which isBluetoothEnabled
     * treats as disabled.
     */
    public BluetoothAdapter getBluetoothAdapter() {
    	BluetoothAdapter adapter = null;
    	final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null)
			adapter = bluetoothManager.getAdapter();
        return adapter;
    }
    
    public boolean isBluetoothEnabled() {
    	BluetoothAdapter adapter = getBluetoothAdapter();
    	if (adapter != null)
    		return adapter.isEnabled();
    	return false;
    }
    
    public boolean isBleSupported() {
    	return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
    
    /**
     * Does nothing if BLE is unsupported or already on; the user's answer reaches the activity's
     * onActivityResult with requestCode.
     */
    public void requestEnableBluetooth(Activity activity, int requestCode) {
    	if (isBleSupported() && !isBluetoothEnabled()) {
	        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	        activity.startActivityForResult(enableBtIntent, requestCode);
    	}
    }
    
    /**
     * The client is created once with autoConnect off; every call restarts scanning and drops any
     * partly received message.
     */
    public void startConnection() {
    	if (gattClient == null) {
    		gattClient = BluetoothLeClient.getInstance(context, this);
    		gattClient.setAutoConnect(false);
    	}
    	gattClient.startScan();
    	receivedBuffer = "";
    	dataReceived=false;
    }
    
    public void stopConnection() {
    	if (gattClient != null)
    		gattClient.stopScan();
    }
    
    // connect with callback for method invocation
    public synchronized void connectDevice(String deviceId, final ResultCallback callback) {
    	// An empty id fails at once with 404. An id already connected succeeds at once with
    	// {"result":"<id>"}. Otherwise the id is queued and a 10 s timeout is armed.
    	// The connect starts now if a scan has already seen the device, or else once a scan finds
    	// it.
    	if (StringUtil.isEmpty(deviceId)) {
    		if (callback != null) {
    			Map<String, String> errors = new HashMap<>();
    			errors.put("404", "Device Not Found");
    			callback.onFailure(errors);
    		}
    		return;
    	}
    	// Clearing pendingRequest lifts the 3 s busy lock in sendCommand even if an earlier
    	// command's reply is still outstanding.
    	pendingRequest = null;
    	if (isDeviceConnected(deviceId)) {
    		if (callback != null)
    			callback.onSuccess("{\"result\":\"" + deviceId + "\"}");
    	} else {
    		pendingDevices.add(deviceId);
        	final BluetoothDevice device = discoveredDevices.get(deviceId);
        	// With a null callback no timeout is armed, so a quiet connect stays queued until the
        	// device is found, disconnects or reset runs.
        	scheduleTimeout(deviceId, callback);
        	if (device != null)
        		connectNextPending(deviceId);
        	else
        		startConnection();
    	}
    }
    
    /**
     * Frees the in-progress slot if it holds this id and removes one queued entry for it; null
     * does nothing.
     */
    private void removePending(String address) {
    	if (address != null) {
	    	if (address.equals(pendingAddress))
				pendingAddress = null;
			pendingDevices.remove(address);
    	}
    }
    
    /**
     * Picks the given address if it is queued, else the queue head, and connects only if a scan
     * has seen that device. Example: queue [A, B], a scan finds B first, so
     * connectNextPending("B") connects B while A keeps waiting; if the chosen id has no discovered
     * device nothing starts and it stays queued.
     */
    private void connectNextPending(String address) {
    	if (pendingAddress == null) {
			String nextAddress = pendingDevices.peek();
			if (address != null && pendingDevices.contains(address))
				nextAddress = address;
			if (nextAddress != null) {
				final BluetoothDevice localDevice = discoveredDevices.get(nextAddress);
				if (localDevice != null) {
					pendingAddress = nextAddress;
					gattClient.connect(localDevice);
				}
			}
    	}
    }
    
    /**
     * Runs 10 000 ms later on timeoutHandler. The identity check skips a callback already
     * completed or replaced for the same id; either way the id leaves the queue and the next
     * pending connect is tried.
     */
    private void scheduleTimeout(final String address, final ResultCallback callback) {
    	if (callback != null) {
	    	callbacks.put(address, callback);
	    	timeoutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (callbacks.get(address) == callback) {						
						Map<String, String> errors = new HashMap<>();
						errors.put("504", "Timeout");
						callback.onFailure(errors);
						callbacks.remove(address);
					}				
					removePending(address);
					connectNextPending(null);
				}
			}, 1000 * 10);	
    	}
    }
    
    public synchronized void connectDeviceQuietly(String deviceId) {
    	connectDevice(deviceId, null);
    }
    
    /**
     * False for an empty id; true only once services were discovered for that id.
     */
    public boolean isDeviceConnected(String deviceId) {    	
    	return StringUtil.isEmpty(deviceId) || connectedDevices == null ? false: 
    		connectedDevices.containsKey(deviceId);
    }
    
    public synchronized void sendCommand(final JSONObject request, final ResultCallback callback) {  	
    	// Example: last write at t=1000 ms and a new call at t=3500 gives 2500 < 3000, so 480; at
    	// t=4200 the outstanding request is ignored and the send goes ahead.
    	if (pendingRequest != null && (System.currentTimeMillis() - lastRequestTime < 3000)) {
    		Map<String, String> errors = new HashMap<>();
			errors.put("480", "Temporarily Unavailable");
			callback.onFailure(errors);
    	} else {
			receivedBuffer = "";
			final String deviceId = request.optString("devid");
			if (!isDeviceConnected(deviceId)) {
				if (queuedRequest != null)
					return;
				queuedRequest = request;
				connectDevice(deviceId, new ResultCallback() {
					@Override
					public void onSuccess(String data) {
						// The fresh sendCommand now finds the device connected and takes the write
						// path.
						if (queuedRequest != null)
							sendCommand(queuedRequest, callback);
						queuedRequest = null;
					}
					@Override
					public void onFailure(Map<String, ?> extras) {
						queuedRequest = null;
						Map<String, String> errors = new HashMap<>();
						errors.put("404", "Device Not Found");
						callback.onFailure(errors);
					}				
				});
			} else {
				// The client is addressed by the full device name, prefix plus id; the request
				// travels as JSON text.
				boolean sent = gattClient.writeCharacteristic("RoamBox-" + deviceId, SERVICE_UUID, RX_CHARACTERISTIC_UUID, request.toString());
				if (sent) {
					pendingRequest = request;
					// The reply, a disconnect or the 10 s timeout resolves this callback through
					// the id's callbacks slot.
					scheduleTimeout(deviceId, callback);
					lastRequestTime = System.currentTimeMillis();
				} else {
					// onDisconnected then removes the id from every map and fails any callback
					// still stored for it.
					gattClient.disconnect("RoamBox-" + deviceId);
					onDisconnected(connectedDevices.get(deviceId));
					Map<String, String> errors = new HashMap<>();
					errors.put("404", "Device Not Found");
					callback.onFailure(errors);
				}
			}
    	}
    }
    
    @Override
    public void onServicesDiscovered(BluetoothDevice btDevice, List<BluetoothGattService> services) {
    	final String name = btDevice.getName();
    	if (name != null && name.startsWith("RoamBox-")) {
    		// Strips the 8-character prefix: "RoamBox-12AB" gives id "12AB".
    		final String deviceId = name.substring(8);
    		connectedDevices.put(deviceId, btDevice);
            removePending(deviceId);
            connectNextPending(null);
			timeoutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					gattClient.setNotification(name, SERVICE_UUID, RX_CHARACTERISTIC_UUID, TX_CHARACTERISTIC_UUID, true);
				}
			}, 200);
			timeoutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ResultCallback callback = callbacks.remove(deviceId);
					if (callback != null)
						callback.onSuccess("{\"result\":\"" + deviceId + "\"}");
				}
			}, 400);
    	}
    }
    
    @Override
    public void onScanResult(android.bluetooth.BluetoothDevice btDevice, int rssi, byte[] scanRecord){
    	final String name = btDevice.getName();
    	// Only the first result per hardware address is used; later ones are ignored until a
    	// disconnect or reset removes the address from addressToName.
    	if (!addressToName.containsKey(btDevice.getAddress()) && !StringUtil.isEmpty(name) && name.startsWith("RoamBox-")) {
    		final String deviceId = name.substring(8);
            discoveredDevices.put(deviceId, btDevice);
            addressToName.put(btDevice.getAddress(), deviceId);
            connectNextPending(deviceId);       
            BluetoothReceiver.sendDeviceBroadcast(context, btDevice);
    	}
    }
    
    @Override
    public void onConnecting(BluetoothDevice device) {
    }
    
    @Override
    public void onCharacteristicData(BluetoothDevice device, BluetoothGattCharacteristic btChar) {
    	dataReceived=true;
    	if (btChar.getUuid().equals(RX_CHARACTERISTIC_UUID)) {	
    		// Each notification is one fragment, appended before parsing so a split message builds
    		// up across calls.
    		String data = btChar.getStringValue(0);
    		receivedBuffer += data;
    		android.util.Log.i("bleclient", "recv:" + data);
    		android.util.Log.i("bleclient", "message:" + receivedBuffer);
    		handleResponse(device.getName(), data);
    	} else if (btChar.getUuid().equals(TX_CHARACTERISTIC_UUID)) {
    		// The box's call audio, played by AudioPlayer through pollResponse.
    		responseQueue.offer(btChar.getValue());
    	}
    }
    
    @Override
    public void onDisconnected(BluetoothDevice device) {
    	String address = device.getAddress();
    	// Only a device whose address was recorded from a scan is cleaned up; an unknown address
    	// changes nothing.
    	String deviceId = addressToName.remove(address);
    	if(deviceId != null){
    		connectedDevices.remove(deviceId);
    		discoveredDevices.remove(deviceId);
    		removePending(deviceId);
    		ResultCallback callback = callbacks.remove(deviceId);
    		if (callback != null) {
    			Map<String, String> errors = new HashMap<>();
				errors.put("404", "Device Not Found");
				callback.onFailure(errors);
    		}
    	}
    }
    
    @Override
    public void onDescriptorWritten(BluetoothDevice device, BluetoothGattDescriptor btChar){
    	dataReceived=true;
    }
    
    @Override
    public void onScanError(BluetoothLeClient.ScanErrorCode errorCode) {

    }
    
    // Parses a (possibly fragmented) JSON message from a RoamBox and dispatches call events
    private boolean handleResponse(String device, String data) {
		// A packet that starts with { and ends with } is parsed alone, ignoring the buffer;
		// otherwise the buffer is parsed once it holds a }. Example: '{"a":' fails the test and
		// returns false; then '1}' makes the buffer '{"a":1}', which parses.
		if (receivedBuffer.contains("}") || (data.startsWith("{") && data.endsWith("}"))) {
			JSONObject responseObj;
			JSONTokener tokener = new JSONTokener(data.startsWith("{") && data.endsWith("}") ? data : receivedBuffer);
			try {
				// A value that is not a JSON object throws and goes to the catch block.
				responseObj = (JSONObject) tokener.nextValue();
				android.util.Log.i("bleclient", "Recv:" + (data.startsWith("{") && data.endsWith("}") ? data : receivedBuffer));
				String method = responseObj.optString("method");
				if (!StringUtil.isEmpty(method)) {
					if (method.equals("invite")) {
						// params are [caller, callee, callId], in the order CallSession takes
						// them; the session starts INCOMING and its device id is the sender's name
						// after the prefix, or the caller when the name is empty.
						JSONArray params = responseObj.getJSONArray("params");
						final CallSession call = new CallSession(
										params.getString(0),
										params.getString(1),
										params.getString(2));
						if (!StringUtil.isEmpty(device))
							call.setDeviceId(device.substring(8));
						else
							call.setDeviceId(call.getCaller());
						calls.add(call);
						notifyCallState(CallState.INCOMING, call);
					} else if (method.equals("early")) {
						JSONArray params = responseObj.getJSONArray("params");
						String callId = params.getString(0);
						// Only the first session with a matching call id is updated; an unknown id
						// changes nothing and starts no audio.
						for (CallSession c : calls) {
							if (c.getCallId().equals(callId)) {
								c.setConnectTime(new Date());
								c.setState(CallState.OutgoingEarlyMedia);
								notifyCallState(CallState.OutgoingEarlyMedia, c);
								// A running player is stopped and replaced, so one player plays at
								// a time.
								if (audioPlayer != null) {
									audioPlayer.stopPlayback();
									audioPlayer = null;
								}
								audioPlayer = new AudioPlayer();
								audioPlayer.start();
								break;
							}
						}
					} else if (method.equals("answer")) {
						JSONArray params = responseObj.getJSONArray("params");
						String callId = params.getString(0);
						for (CallSession c : calls) {
							if (c.getCallId().equals(callId)) {
								c.setConnectedTime(new Date());
								c.setState(CallState.Connected);
								notifyCallState(CallState.Connected, c);
								if (audioPlayer != null) {
									audioPlayer.stopPlayback();
									audioPlayer = null;
								}
								audioPlayer = new AudioPlayer();
								audioPlayer.start();
								// An existing recorder is only pointed at this call's device;
								// otherwise a new one is started.
								if (audioRecorder != null)
									audioRecorder.setDestination("RoamBox-" + c.getDeviceId());
								else {
									audioRecorder = new AudioRecorder();
									audioRecorder.setDestination("RoamBox-" + c.getDeviceId());
									audioRecorder.start();
								}
								break;
							}
						}
					} else if (method.equals("bye")) {
						JSONArray params = responseObj.getJSONArray("params");
						String callId = params.getString(0);
						CallSession cs = null;
						for (CallSession c : calls) {
							if (c.getCallId().equals(callId)) {
								c.setEndTime(new Date());
								c.setState(CallState.CallEnd);
								cs = c;
								notifyCallState(CallState.CallEnd, c);
								break;
							}
						}
						if (cs != null)
							calls.remove(cs);
						// Audio stops on any bye, even if the call id matched no session.
						if (audioPlayer != null) {
							audioPlayer.stopPlayback();
							audioPlayer = null;
						}
						if (audioRecorder != null) {
							audioRecorder.stopRecording();
							audioRecorder =  null;
						}
					}
				}
				// A reply (a message with no method; call events are none) completes the sending
				// device's callback and clears the busy state. The device name must be at least 8
				// characters here.
				if (StringUtil.isEmpty(method)) {
					ResultCallback callback = callbacks.remove(device.substring(8));
					if (callback != null)
						callback.onSuccess(responseObj.toString());
					pendingRequest = null;
				}
				receivedBuffer = "";
				return true;
			} catch (Exception e) {
				// A packet of exactly MTU minus the 3-byte ATT header (20 bytes at the default MTU
				// of 23) is treated as a fragment; any other failed parse drops the buffer and the
				// pending request.
				if (data.getBytes().length == BluetoothLeClient.mtuSizes.get(device) - 3) {
					// a packet filling the whole MTU payload means more data follows; keep the buffer
					return true;
				} else {
					receivedBuffer = "";
					pendingRequest = null;
				}
			}
		} 
		return false;
    }

    public boolean sendBytes(String deviceName, byte[] data) {
    	// Audio bytes go out only while the last notified call is connected.
    	if (currentCall != null && currentCall.getState() == CallState.Connected)
    		return gattClient.writeBytes(deviceName, SERVICE_UUID, WRITE_CHARACTERISTIC_UUID, data);
		return false;
    }
    
    /**
     * Waits at most 60 ms; null means nothing arrived or the wait was interrupted.
     */
    public byte[] pollResponse() {
    	try {
			return responseQueue.poll(60, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
    }
    
    public void clearResponses() {
    	responseQueue.clear();
    }
    
    public void addCallStateListener(CallStateListener listener) {
    	callStateListeners.add(listener);
    }

    /**
     * currentCall follows the most recently notified session, which sendBytes checks; listeners
     * run on the caller's thread.
     */
    private void notifyCallState(CallState callState, CallSession call) {
    	currentCall = call;
    	for (CallStateListener listener : callStateListeners)
    		listener.onCallStateChanged(callState, call);
    }
    
    /**
     * Forgets scan and queue state, disconnects each connected device by name and restarts
     * scanning so devices are found again; stored callbacks and their timeouts are left as they
     * are.
     */
    public void reset() {
    	discoveredDevices.clear();
    	addressToName.clear();
    	pendingDevices.clear();
    	pendingAddress = null;
    	for (String deviceId : connectedDevices.keySet())
    		gattClient.disconnect("RoamBox-" + deviceId);
    	connectedDevices.clear();
    	stopConnection();
		startConnection();
    }
    

}
