/*
 * Runs on its own thread after service discovery. It looks up the OAD service on the shared GATT
 * handle and turns on notifications for every characteristic the service holds. It then logs
 * either success or a missing service.
 */
package com.evnofen.oad.common;

import java.util.List;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

class NotificationEnabler implements Runnable {

	final GattEventReceiver receiver;
	
	NotificationEnabler(GattEventReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void run() {

		BluetoothGattService gattService = BluetoothLe.getBtGatt().getService(GattInfo.OAD_SERVICE_UUID);
		
		if(gattService != null) {

			List<BluetoothGattCharacteristic> list = gattService.getCharacteristics();

			for(BluetoothGattCharacteristic ch : list)
				receiver.oadManager.bluetoothLe.setCharacteristicNotification(ch, true);

			Log.i("OAD Manager", "Notification enable success");
			
		} else {
			Log.i("OAD Manager", "Service is null...Notification enable failed");
		}//if
		
	}

}
