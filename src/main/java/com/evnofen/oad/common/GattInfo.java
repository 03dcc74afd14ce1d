/*
 * Two fixed UUID constants used to find a GATT service and a descriptor over Bluetooth LE.
 */
package com.evnofen.oad.common;

import java.util.UUID;

public class GattInfo {
	public final static UUID OAD_SERVICE_UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
