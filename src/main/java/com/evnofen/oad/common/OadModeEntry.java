/*
 * Puts the device into OAD mode. It writes a 16-byte unlock key, ending in a checksum, to the
 * pre-OAD characteristic. Only if that write succeeds does it write the OAD key string to the same
 * characteristic. The final status is kept in oadModeEntered and passed to didEnterOADMode, and
 * once it is true, later runs return at once.
 */
package com.evnofen.oad.common;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

class OadModeEntry implements Runnable {

	final OADManager oadManager;
	
	boolean oadModeEntered;
	
	OadModeEntry(OADManager oadManager) {
		this.oadManager = oadManager;
		oadModeEntered 	= false;
	}
	
	@Override
	public void run() {

		if(oadModeEntered)	// done already
			return;
		
		byte[] unlockKey = new byte[16];
		byte checksum = 0;

		unlockKey[0] 	 = 'U';
		unlockKey[1] 	 = 'N';
		unlockKey[2] 	 = 'L';
		unlockKey[3] 	 = 'O';
		unlockKey[4] 	 = 'C';
		unlockKey[5] 	 = 'K';
		unlockKey[6] 	 = '_';
		unlockKey[7] 	 = 'K';
		unlockKey[8] 	 = 'E';
		unlockKey[9] 	 = 'Y';
		unlockKey[10]	 = '_';
		unlockKey[11]	 = 'H';
		unlockKey[12]	 = 'E';
		unlockKey[13]	 = 'R';
		unlockKey[14]	 = 'E';
		
		// The checksum is the byte-wrapped sum of bytes 0 to 14, so a sum of 300 would be stored
		// as 300 - 256 = 44.
		for(int i = 0; i < 15; i++)
			checksum += unlockKey[i];

		unlockKey[15] = checksum;

		BluetoothGattService gattService = BluetoothLe.getBtGatt().getService(OADManager.PRE_OAD_SERVICE_UUID);
		
		// A missing service or characteristic ends the run without any write or listener call.
		if(gattService == null)
			return;
		
		BluetoothGattCharacteristic characteristic =
				gattService.getCharacteristic(OADManager.PRE_OAD_CHARACTERISTIC_UUID);
		
		if(characteristic != null) {
			
			characteristic.setValue(unlockKey);
			boolean status = oadManager.bluetoothLe.writeCharacteristic(characteristic);
			
			if(status) {
				characteristic.setValue(OADManager.OAD_KEY_STRING);
				status = oadManager.bluetoothLe.writeCharacteristic(characteristic);
			} else 
				Log.i("oad", "Device unlock failed");
			
			oadModeEntered = status;
			
			if(oadManager.listener != null)
				oadManager.listener.didEnterOADMode(status);
			
			if(!status) {
				Log.i("oad", "Entering OAD mode failed");
				return;
			}
		}
	}

}
