/*
 * Turns BluetoothGatt callbacks into BluetoothLe actions. Connection, service-discovery, read,
 * notification and pre-OAD write events go out as broadcast intents through BluetoothLe's
 * broadcast methods, which also clear its busy flag and wake threads waiting on its lock.
 * Descriptor callbacks do that clearing and waking directly. This busy/lock pair is what lets
 * BluetoothLe's blocking calls, such as setCharacteristicNotification, return before their
 * one-second wait runs out.
 */
package com.evnofen.oad.common;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class BluetoothLeGattCallback extends BluetoothGattCallback {
	
	/**
	 * The BluetoothLe that created this callback; its gatt, busy and lock fields are read and
	 * written from these callbacks.
	 */
	final BluetoothLe bluetoothLe;
	
	BluetoothLeGattCallback(BluetoothLe bluetoothLe) {
		this.bluetoothLe = bluetoothLe;
	}
	
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Events are dropped once BluetoothLe has cleared gatt through close or destroy, so a
        // state change after that broadcasts nothing.
        if (bluetoothLe.gatt != null) {
            final String address = gatt.getDevice().getAddress();
            switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
            	// Discover Services
            	try {
            		// Discovery only starts here and its result arrives later in
            		// onServicesDiscovered, so the connected broadcast goes out before any
            		// services are known.
            		gatt.discoverServices();
            		
            		bluetoothLe.broadcastAddress(BluetoothLe.ACTION_GATT_CONNECTED, address, status);	// Broadcast connection
            	}
            	catch (NullPointerException e) {
            		e.printStackTrace();
            	}
            	
            	break;
                
            case BluetoothProfile.STATE_DISCONNECTED:
            	try {
            		bluetoothLe.broadcastAddress(BluetoothLe.ACTION_GATT_DISCONNECTED, address, status);	// Broadcast disconnection
            	}
            	catch (NullPointerException e) {
            		e.printStackTrace();
            	}
                break;
                
            // Connecting and disconnecting states are ignored.
            default:
                break;
            }
        }
        
    }
  
    
    @Override
    // Result of a service discovery
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        bluetoothLe.broadcastAddress(BluetoothLe.ACTION_GATT_SERVICES_DISCOVERED, gatt.getDevice().getAddress(), status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                 int status) {
    	// Cleared before notifyAll so that a thread woken from lock.wait sees busy false and
    	// treats the operation as finished rather than timed out.
    	bluetoothLe.busy = false;
    	synchronized(bluetoothLe.lock) {
			try {
				bluetoothLe.lock.notifyAll();
			}
			catch (Exception e) {
			};
    	}
    } 

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                  int status) {
        Log.i("BluetoothLeService", "onDescriptorWrite: " + descriptor.getUuid().toString());

    	// Status is not checked, so a failed descriptor write also clears busy, and
    	// setCharacteristicNotification keeps the result of its writeDescriptor call.
    	bluetoothLe.busy = false;
    	synchronized(bluetoothLe.lock) {
			try {
				bluetoothLe.lock.notifyAll();
			}
			catch (Exception e) {
			};
    	}
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                     int status) {
    	Log.i("BluetoothLeService", "onCharacteristicRead");
    	
        bluetoothLe.broadcastCharacteristic(BluetoothLe.ACTION_DATA_READ, characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
    	Log.i("BluetoothLeService", "onCharacteristicChanged");
    	
        StringBuilder stringBuilder = new StringBuilder();
        byte[] data = characteristic.getValue();
        
        for(byte a : data) {
        	// Masking gives 0 to 255, so negative bytes print as positive hex, and values up to 15
        	// get a leading zero: 0x0A prints as "0a " and -1 as "ff ".
        	int b = a & 0xFF;
        	if (b <= 15) {
        		stringBuilder.append("0");
        	}
        	stringBuilder.append(Integer.toHexString(b)+" ");
        }
        Log.i("BluetoothLeService", "notify value is "+stringBuilder.toString());
        
        // This callback carries no status, so success is always reported.
        bluetoothLe.broadcastCharacteristic(BluetoothLe.ACTION_DATA_NOTIFY, characteristic, BluetoothGatt.GATT_SUCCESS);
    }
    
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
            						  BluetoothGattCharacteristic characteristic,
            						  int status) {
    	Log.i("BluetoothLeService", "onCharacteristicWrite");
    // Only writes to the pre-OAD characteristic are broadcast, and so only they clear busy through
    // broadcastCharacteristic; writes to any other characteristic produce no broadcast.
    if (OADManager.PRE_OAD_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
    	
    	bluetoothLe.broadcastCharacteristic( BluetoothLe.ACTION_DATA_WRITE, characteristic, status);
    }
    }

};
