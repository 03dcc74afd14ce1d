/*
 * Maps BluetoothLe GATT broadcasts onto the shared OADManager state. A connect sets the connected
 * flag and notifies the listener. A disconnect reports once and clears the flag. Service discovery
 * starts a NotificationEnabler on a new thread. Write and notify broadcasts are matched but do
 * nothing.
 */
package com.evnofen.oad.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class GattEventReceiver extends BroadcastReceiver {

	final OADManager oadManager;
	
	GattEventReceiver(OADManager oadManager) {
		this.oadManager = oadManager;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		
		if(BluetoothLe.ACTION_GATT_CONNECTED.equals(action)) {
			
			oadManager.connected = true;
			if(oadManager.listener != null)
				oadManager.listener.didConnectedDevice();
			
		} else if(BluetoothLe.ACTION_GATT_DISCONNECTED.equals(action)) {

			// Because the flag is cleared here, a second disconnect broadcast while not connected
			// is not reported again.
			if((oadManager.listener != null) && oadManager.connected) {
				oadManager.listener.didDisconnectedDevice();
				oadManager.connected = false;
			}
			
		} else if (BluetoothLe.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
			
			Toast.makeText(context, "Service Discovered", Toast.LENGTH_SHORT).show();
			new Thread(new NotificationEnabler(this)).start();
			
		} else if (BluetoothLe.ACTION_DATA_WRITE.equals(action)) {
			
		} else if (BluetoothLe.ACTION_DATA_NOTIFY.equals(action)) {

		}
		
	}

}
