package com.evnofen.oad.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

public class BluetoothLe {
    // Intent notifications
    public final static String ACTION_GATT_CONNECTED           = "com.example.ti.ble.common.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED        = "com.example.ti.ble.common.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.ti.ble.common.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_NOTIFY              = "com.example.ti.ble.common.ACTION_DATA_NOTIFY";
	public final static String ACTION_DATA_WRITE               = "com.example.ti.ble.common.ACTION_DATA_WRITE";
	public final static String ACTION_DATA_READ                = "com.example.ti.ble.common.ACTION_DATA_READ";
	public final static String EXTRA_UUID                      = "com.example.ti.ble.common.EXTRA_UUID";
	public final static String EXTRA_STATUS                    = "com.example.ti.ble.common.EXTRA_STATUS";
	public final static String EXTRA_ADDRESS                   = "com.example.ti.ble.common.EXTRA_ADDRESS";
    public final static String EXTRA_DATA            = "com.example.ti.ble.common.EXTRA_DATA"; 
	  
	private static BluetoothLe sharedInstance = null;
			
    // Members
	private BluetoothManager bluetoothManager = null;
	private BluetoothAdapter bluetoothAdapter = null;	
	BluetoothGatt gatt = null;
    
	private String connectedAddress;
	private Context context;
	Object lock = new Object();
	volatile boolean busy = false;
	
    /**
     * Constructor
     * @param context The application's context. 
     */
    public BluetoothLe(Context context) {
    	this.context = context;
    }
    

    /**
     * Broadcast update for a characteristic
     * 
     * @param action
     * @param characteristic
     */
    void broadcastCharacteristic(final String action, final BluetoothGattCharacteristic characteristic, int status) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        intent.putExtra(EXTRA_STATUS, status);
      
		context.sendBroadcast(intent);
		busy = false;
		synchronized(lock) {
			try {
				lock.notifyAll();
			}
			catch (Exception e) {
			};
    	}
	}
    
    
    /** 
     * Broadcast update containing an address
     * 
     * @param action
     * @param address
     */
    void broadcastAddress(final String action, final String address, int status) {
        final Intent intent = new Intent(action);
        
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_STATUS, status);
        
        context.sendBroadcast(intent);
        busy = false;
        synchronized(lock) {
			try {
				lock.notifyAll();
			}
			catch (Exception e) {
			};
    	}
    }    
    
    
    /**
     * Return all GATT services.
     */
    public List getSupportedGattServices() {
    	return (gatt == null) ? null : gatt.getServices();
    }

    
    /**
     * Returns the number of services available from the currently connected peripheral
     * @return        Number of services.
     */
    public int getNumServices() {
    	int ret = 0;

    	if (gatt != null) {
    		ret = gatt.getServices().size();
    	}
    	
    	return ret;
    }
    
    
    /** 
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        sharedInstance = this;

        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }

        return true;
    }    

    
    /** 
     * Connect to a remote peripheral
     * 
     * @param address
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        boolean ret = true;
                
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address); 
        final int connState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT); 
        
        // If a device is already connected. return error
        if (connState != BluetoothProfile.STATE_DISCONNECTED) {
        	ret = false;
        }
        else {

	        if (connectedAddress != null && address.equals(connectedAddress) && gatt != null) {
	            if (gatt.connect()) {
	            	ret = true;
	            } else {
	            	ret = false;
	            }
	        }
	        else {
		        // We want to directly connect to the device, so we are setting the autoConnect
		        // parameter to false.
	            // BluetoothLeGattCallback: local interface.
	            // must implement in order to receive adapter communication
		        if (device == null) {
		            ret = false;
		        } else {
		        	gatt = device.connectGatt(context, false, gattCallback);
		        	this.connectedAddress = address;
		        }                	
	        }
        }
        return ret;
    }
    
    private BluetoothGattCallback gattCallback = new BluetoothLeGattCallback(this);
	
	/**
     * After using a given BLE device, the app must call this method to ensure resources
     * are released properly.
     */
    public void destroy() {
    	if (gatt != null) {
    		gatt.close();
    		gatt = null;
    	}
    }
    
    
    /**
     * Disconnects an existing connection or cancel a pending connection.
     */
    public void disconnect(final String address) {
    	if (bluetoothAdapter != null) {
	    	final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
	    	
	    	final int connState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
	
	    	
	    	if ((gatt != null) && (connState != BluetoothProfile.STATE_DISCONNECTED)) {
	    		gatt.disconnect();
	    		close();
	    	}
    	}
    }
    
    
    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     * 
     * @param characteristic The characteristic to read from.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (isReady()) {
			busy = true;
        	if (!gatt.readCharacteristic(characteristic))
        		busy = false;
        }
    }
    
    
    /**
     * Enables or disables notification on a give characteristic.
     * 
     * @param characteristic Characteristic to act on.
     * @param enabled If true, enable notification.  False otherwise.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        boolean ok = false;
    		if (isReady()) {
		    	if(gatt.setCharacteristicNotification(characteristic, enabled)) {
		        	BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG); 
			        if((clientConfig != null)){
			        	if(enabled) {
			            	ok = clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			            }
			            else {
			            	ok = clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			            }
			        	
			        	if (ok) {
			        		busy = true;
			        		ok = gatt.writeDescriptor(clientConfig);
			        		if (!ok)
			        			busy = false;
			        	}
		        	}
		        }

	        	// wait for operation to complete or timeout
	        	synchronized(lock) {
	        		try {
						lock.wait(1000);
						if (busy) {
							ok = false;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	        	}
    		}
        return ok;
    }
    
    
    private boolean isReady() {
    	return (bluetoothAdapter != null && gatt != null &&  busy == false);
    }
    
    
    /**
     * Return true if notifications are on for the given characteristic.
     * 
     * @param characteristic
     */
    public boolean isNotificationEnabled(BluetoothGattCharacteristic characteristic) {
    	boolean notificationEnabled = false;
    	
    	if (isReady()) {
	    	BluetoothGattDescriptor desc = characteristic.getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
	    	
	    	if (desc != null) {
	    		if (Arrays.equals(desc.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
	    			notificationEnabled = true;
	    		}
	    	}
    	}
    	
    	return notificationEnabled;
    }
    
    
    /**
     * Returns the number of connected peripherals.
     * 
     */
    public int numConnectedDevices() {
    	int ret = 0;
    	
    	if (gatt != null) {
    		ret = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT).size();
    	}
    	
    	return ret;
    }
    
    
    /** 
     * Return the currently connected GATT instance.
     */
    public static BluetoothGatt getBtGatt() {
    	return sharedInstance.gatt;
    }
    
    
    /**
     * Returns the singleton instance of BluetoothLe.
     */
    public static BluetoothLe getInstance() {
    	return sharedInstance;
    }
      
    
    /**
     * Return the currently connected BluetoothManager.
     */
    public static BluetoothManager getBtManager() {
    	return sharedInstance.bluetoothManager;
    }
    
    
    public void close() {
    	if (gatt != null) {
    		gatt.close();
    		gatt = null;
    	}
    }
 
    
    /**
     * Returns true if write operation is successful.
     * 
     * @param characteristic
     */
    public boolean writeCharacteristicAsync(BluetoothGattCharacteristic characteristic) {
        return gatt.writeCharacteristic(characteristic);
    }
    
    
    /**
     * Returns true if write operation is successful.
     * 
     * @param characteristic
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
    	boolean ret = false;
    	if (isReady()) {
			busy = true;
        	ret = gatt.writeCharacteristic(characteristic);
        	if (!ret)
        		busy = false;
        	
        	// wait for operation to complete or timeout
        	synchronized(lock) {
        		try {
					lock.wait(1000);
					if (busy) {
						ret = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}
		}
		return ret;
    }    
    
   
    /**
     * Writes data into the given characteristic.
     * 
     * @param characteristic
     * @param value
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte value) {
    	boolean ret = false;
    	if (isReady()) {
			byte[] b = new byte[1];
			b[0] = value;
			characteristic.setValue(b);
			busy = true;
        	ret = gatt.writeCharacteristic(characteristic);
        	if (!ret)
        		busy = false;
		}
		return ret;
    }
    
    
    /**
     * Writes data into the given characteristic.
     * 
     * @param characteristic
     * @param bval
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, boolean bval) {
		boolean ret = false;

		if (isReady()) {
			byte[] b = new byte[1];
			b[0] = (byte) (bval ? 1 : 0);
			characteristic.setValue(b);
			busy = true;
			ret = gatt.writeCharacteristic(characteristic);
			if (!ret)
				busy = false;
		}
		return ret;
	}

	// Polls the busy flag every 10 ms for at most timeoutMillis milliseconds.
	public boolean waitIdle(int timeoutMillis) {
        int count = timeoutMillis / 10;
        while (--count > 0) {
            if (busy)
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            else
                break;
        }

        return count > 0;
    }

}
