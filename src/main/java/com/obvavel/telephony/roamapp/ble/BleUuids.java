/*
 * Shared UUIDs of the device's GATT service and its characteristics, inherited by
 * BLEClientManager. That class writes commands to RX and reads replies from it, reads call audio
 * from TX and writes outgoing audio to WRITE.
 */
package com.obvavel.telephony.roamapp.ble;

import java.util.UUID;

public interface BleUuids {

	public static final UUID SERVICE_UUID = UUID.fromString("0000F728-0000-1000-8000-00805f9b34fb");
	public static final UUID RX_CHARACTERISTIC_UUID = UUID.fromString("0000F729-0000-1000-8000-00805f9b34fb");
	public static final UUID TX_CHARACTERISTIC_UUID = UUID.fromString("0000F72A-0000-1000-8000-00805f9b34fb");
	public static final UUID CONFIG_DESCRIPTOR_UUID = UUID.fromString("0000F72B-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000F72C-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000F72E-0000-1000-8000-00805f9b34fb");
	
	public static final UUID PAIRING_SERVICE_UUID = UUID.fromString("00006BCF-0000-1000-8000-00805f9b34fb");
	public static final UUID PAIRING_CHARACTERISTIC_UUID = UUID.fromString("00006BD0-0000-1000-8000-00805f9b34fb");
	

}
