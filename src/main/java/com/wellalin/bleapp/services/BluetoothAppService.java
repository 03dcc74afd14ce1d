/*
 * Runs an Android bound service that holds one BluetoothGatt link to a BLE pedometer. It scans for
 * devices, connects, discovers services, turns on notifications and writes command bytes.
 * MyBluetoothcallback receives every GATT event, updates mStatus, enableNotification and fields of
 * the AscendApp singleton, and then forwards the event down one of two paths. When pairCallback is
 * set, events go to it and incoming notifications are decoded by bleTaskList. When dfuCallback is
 * set, events go to it and are also sent as broadcasts. The calls must come in order: scan,
 * connect, the connected callback, service discovery, and only then the write methods, because
 * every GATT call needs mBluetoothGatt to be non-null.
 */
package com.wellalin.bleapp.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.dfunordic.MyLog;
import com.wellalin.bleapp.dfunordic.Tools;
import com.wellalin.bleapp.receiver.PhoneStateReceiver;
import com.wellalin.bleapp.receiver.SMSreceiver;
import com.wellalin.bleapp.tools.DFUCallback;
import com.wellalin.bleapp.tools.PairCallback;
import com.wellalin.bleapp.tools.TransmitData;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothAppService extends Service {
	private final static String TAG = BluetoothAppService.class.getSimpleName();
	/**
	 * Looked up in onCreate only while mBluetoothAdapter is still null. scan() needs both fields
	 * to be set.
	 */
	public BluetoothManager mBluetoothManager;
	public BluetoothAdapter mBluetoothAdapter;
	
	/**
	 * The single active connection. connect() and the connected callback assign it. close() and
	 * disconnectForStride() set it to null, but disconnect() only closes it and keeps the
	 * reference.
	 */
	public BluetoothGatt mBluetoothGatt;
	/**
	 * These broadcast actions are sent only on the dfuCallback path. Connect and disconnect
	 * broadcasts carry the device address under the extra key "seraddress".
	 */
	public final static String ACTION_GATT_CONNECTED = "com.light.ble.service.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_CONNECTING = "com.light.ble.service.ACTION_GATT_CONNECTING";
	public final static String ACTION_GATT_DISCONNECTED = "com.light.ble.service.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.light.ble.service.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.light.ble.service.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.light.ble.service.EXTRA_DATA";
	public final static String DFU_DEVICE = "com.light.ble.service.DFU";
	public final static String ACTION_GATT_RSSI = "com.light.ble.service.RSSI";
	public final static String RFSTAR_CHARACTERISTIC_ID = "com.light.ble.service.characteristic";
	public final static String EXTRA_NO_FOUND = "NO_FOUND";
	public final static String EXTRA_RSSI = "RSSI";
	public final static String EXTRA_SOURCE = "SOURCE";

	public final static int ADV_DATA_FLAG = 1;
	public final static int FIRST_BITMASK = 1;
	public final static int LIMITED_AND_GENERAL_DISC_MASK = 3;

	public final static int HRP_CONNECT_MSG = 1;
	public final static int HRP_DISCONNECT_MSG = 2;
	public final static int HRP_READY_MSG = 3;
	public final static int HRP_VALUE_MSG = 4;
	public final static int GATT_DEVICE_FOUND_MSG = 5;

	/**
	 * Command codes for the device. WriteSomedayData compares its byte argument against
	 * YH_USER_INFO and YH_SET_GET_GOAL to choose how to build the payload.
	 */
	public final static int YH_SHOW_GOAL = 6;
	public final static int YH_SET_GET_GOAL = 7;
	public final static int YH_USER_INFO = 8;
	public final static int YH_SET_USER_INFO = 9;
	public final static int YH_SET_TIME = 10;
	public final static int YH_SET_DEVICE_ID = 11;
	public final static int YH_SET_TARGET = 12;
	public final static int YH_SET_DEVICE_FATIGUE = 13;
	public final static int YH_SET_DEVICE_CLOCK = 14;
	public final static int YH_SET_DEVICE_FACTORY = 15;
	public final static int YH_SET_CLEAR_DATA = 16;
	public final static int YH_SET_CLEAR_DATA2 = 17;
	public final static int YH_HEART_RATE = 99;

	public final static  UUID UUID_PEDOMETER_SEND =  UUID
			.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
	/**
	 * The characteristic on which enableYHNotification and disableNotification switch notifications,
	 * inside UUID_PEDOMETER_SERVICE.
	 */
	public final static  UUID UUID_PEDOMETER = UUID
			.fromString("0000FFF7-0000-1000-8000-00805F9B34FB");

	/**
	 * After discovery, the presence of this service decides whether the connected peripheral is
	 * accepted. It is checked in onServicesDiscovered and in checkbluetoothdeviceCorrect.
	 */
	public final static UUID UUID_PEDOMETER_SERVICE = UUID
			.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard Client Characteristic Configuration descriptor. It has the same value as
	 * CLIENT_CHARACTERISTIC_CONFIG below, and the two names are used interchangeably.
	 */
	public  static final UUID CCC = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Same service and characteristic UUIDs as UUID_PEDOMETER_SERVICE and UUID_PEDOMETER_SEND,
	 * under different names.
	 */
	public final static UUID PRE_OAD_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public final static UUID PRE_OAD_CHARACTERISTIC_UUID = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	
	public final static byte[] OAD_KEY_STRING = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			

	public final static UUID OAD_SERVICE_UUID = UUID
			.fromString("f000ffc0-0451-4000-b000-000000000000");
	public final static UUID IDENTIFY_CHARACTERISTIC_UUID = UUID
			.fromString("f000ffc1-0451-4000-b000-000000000000");
	public final static UUID BLOCK_CHARACTERISTIC_UUID = UUID
			.fromString("f000ffc2-0451-4000-b000-000000000000");
	
	 public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString(
		      "00002902-0000-1000-8000-00805f9b34fb");
	
	public BluetoothGattCharacteristic bluetoothGattCharacteristic;

	public static final String ACTION_GATT_CONNECTED_TI = "ti.android.ble.common.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED_TI = "ti.android.ble.common.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED_TI = "ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String EXTRA_DATA_TI = "ti.android.ble.common.EXTRA_DATA";
	public static final String EXTRA_UUID_TI = "ti.android.ble.common.EXTRA_UUID";
	public static final String EXTRA_STATUS_TI = "ti.android.ble.common.EXTRA_STATUS";
	public static final String EXTRA_ADDRESS_TI = "ti.android.ble.common.EXTRA_ADDRESS";

	public static final String ACTION_DATA_READ_TI = "ti.android.ble.common.ACTION_DATA_READ";
	public static final String ACTION_DATA_WRITE_TI = "ti.android.ble.common.ACTION_DATA_WRITE";
	public static final String ACTION_DATA_NOTIFY_TI = "ti.android.ble.common.ACTION_DATA_NOTIFY";

	/**
	 * Returned by onBind, so clients in the same process can call getService() and then call this
	 * instance directly.
	 */
	private final IBinder mBinder = new LocalBinder();
	/**
	 * A new callback is created on every connect(), so events from an earlier connection go to an
	 * earlier object.
	 */
	private MyBluetoothcallback callback;
	/**
	 * Whichever of pairCallback and dfuCallback is non-null picks the path each GATT event takes.
	 * Both are public and set by clients.
	 */
	public PairCallback pairCallback;

	public DFUCallback dfuCallback;
	/**
	 * Becomes true only in enableYHNotification, right after the CCC write is issued. It is reset to
	 * false on every connection state change, every service discovery, connect() and disconnect.
	 * The write methods check it to decide whether to enable notifications before writing.
	 */
	public boolean enableNotification;

	public class MyBluetoothcallback extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Any state change, connecting included, ends the retry window. Setting handlerRetry
			// to null is what lets connect() start a new attempt.
			if (handlerRetry != null) {
				handlerRetry.removeCallbacks(null);
				handlerRetry = null;
			}
			// Takes the gatt passed to the callback as the live connection. The connection no
			// longer depends on the field that connect()'s posted runnable assigned.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if (handlerScanTimeout != null) {
					handlerScanTimeout.removeCallbacks(null);
					handlerScanTimeout = null;
				}
				mStatus = BluetoothProfile.STATE_CONNECTED;
				mBluetoothGatt = null;
				mBluetoothGatt = gatt;
				// On the pairing path, service discovery starts at once. The device is ready only
				// when onServicesDiscovered calls ReadyToWork.
				if (pairCallback != null) {
					discoverService();
					pairCallback.connected(gatt.getDevice());
				}
				if (dfuCallback != null) {
					dfuCallback.ConnectedDevice();
					Intent intent = new Intent(ACTION_GATT_CONNECTED);
					String address = gatt.getDevice().getAddress();
					if (address != null) {
						intent.putExtra("seraddress", address);
						sendBroadcast(intent);
					}
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A disconnect always calls pairCallback.disconnected and then connectFail, one
				// after the other, whether or not the link was ever ready.
				AscendApp.getInstance().mDevice = null;
				enableNotification = false;
				mStatus = BluetoothProfile.STATE_DISCONNECTED;
				if (pairCallback != null) {
					pairCallback.disconnected(gatt.getDevice());

					pairCallback.connectFail(gatt.getDevice());
				}
				if (dfuCallback != null) {
					Intent intent = new Intent(ACTION_GATT_DISCONNECTED);
					String address = gatt.getDevice().getAddress();
					if (address != null) {
						intent.putExtra("seraddress", address);
						sendBroadcast(intent);
					}
				}
			}
			// Runs after every transition, so a connect also starts with the flag false and with
			// an empty cached firmware version.
			enableNotification = false;
			AscendApp.getInstance().bleTaskList.deviceFirmWareVersion = "";
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.e("============", "onServicesDiscovered==========");
			enableNotification = false;
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (pairCallback != null) {
					// A peripheral without the pedometer service is rejected. It gets
					// notifications on all its characteristics, is disconnected, and has its
					// service cache refreshed. The early return skips ReadyToWork. disconnect()
					// keeps mBluetoothGatt set, so refreshDeviceCache still has an object to
					// invoke on.
					BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(UUID_PEDOMETER_SERVICE);
					if(bluetoothGattService == null){
						enableNotifications(true);
						disconnect(gatt.getDevice());
						refreshDeviceCache();
						return;
					}
					pairCallback.ReadyToWork(gatt.getDevice());
				}
				// On the DFU path, discovery is reported only as a broadcast. Clients then call
				// getSupportedGattServices to see the result.
				if (dfuCallback != null) {
					broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
				}
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			// Successful reads are forwarded only on the DFU path, as ACTION_DATA_AVAILABLE with
			// the value, the UUID and the MAC address.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (dfuCallback != null) {
					broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic, gatt.getDevice().getAddress());
					MyLog.i("onCharacteristicRead received: " + status + Tools.byte2Hex(characteristic.getValue()));
				}
			} else {
				Log.i("RFImagicManage.RFSTAR",
						"onCharacteristicRead false " + status + characteristic.toString());
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {

		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
				int status) {
			// On the DFU path, a successful descriptor write is broadcast with the literal action
			// "onDescriptorWrite", which receivers must match exactly.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (dfuCallback != null) {
					broadcastUpdate("onDescriptorWrite");
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Every notification is logged as hex. Only the pairing path passes the raw bytes to
			// bleTaskList.DecodeRecvData; the DFU path drops them.
			Log.i("notiy", gatt.getDevice().getAddress()+"  "+Tools.byte2Hex(characteristic.getValue()));
			if (pairCallback != null) {
				AscendApp.getInstance().bleTaskList.DecodeRecvData(characteristic.getValue());
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// Sends the RSSI under the extra key "rssi", only while dfuCallback is set.
			if (dfuCallback != null) {
				Intent intent = new Intent(ACTION_GATT_RSSI);
				intent.putExtra("rssi", rssi);
				sendBroadcast(intent);
			}
			System.out.println(gatt.getDevice().getAddress() + "," + rssi);
		}
	}

	/**
	 * Goes through every discovered service and characteristic and requests notifications on each
	 * one with true, sleeping 100 ms after each. The thread is blocked for 100 ms per
	 * characteristic: ten characteristics block the GATT callback for one second. The method
	 * always returns true.
	 */
	private boolean enableNotifications(boolean enable){
		for(BluetoothGattService bluetoothGattService: mBluetoothGatt.getServices()){
			for(BluetoothGattCharacteristic bluetoothGattCharacteristic: bluetoothGattService.getCharacteristics()){
				boolean res = setCharacteristicNotification(bluetoothGattCharacteristic, true);
				Log.i(TAG, "enableNotification "+bluetoothGattCharacteristic.getUuid().toString() +"  "+res);
				try {
					// Leaves time between descriptor writes. An Android GATT write issued while
					// another operation is still pending is rejected.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns true only when the local subscription succeeds, the characteristic has a CCC
	 * descriptor, and writeDescriptor accepts the request. It returns false when there is no
	 * connection or no descriptor. It does not wait for onDescriptorWrite.
	 */
	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
	    boolean result = false;
	    if (mBluetoothGatt != null) {
	      if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
	        Log.w(TAG, "setCharacteristicNotification failed");
	      } else {
	        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
	        if (clientConfig != null) {
	          if (enabled) {
	            Log.i(TAG, "enable notification");
	            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	          } else {
	            Log.i(TAG, "disable notification");
	            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
	          }
	          result = mBluetoothGatt.writeDescriptor(clientConfig);
	        }
	      }
	    }
	    return result;
	  }


	/**
	 * send a no value broadcast
	 * 
	 * @param action
	 *            string value
	 */
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * send a broadcast
	 * 
	 * @param action
	 *            string value
	 * @param characteristic
	 *            is corresponding bluetoothgattcharacteristic
	 */

	protected void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
		// EXTRA_DATA and the characteristic UUID are added only for a non-empty value, so
		// receivers must handle an intent that has neither.
		final Intent intent = new Intent(action);
		final byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			intent.putExtra(RFSTAR_CHARACTERISTIC_ID, characteristic.getUuid().toString());
		}
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic,
			String mac) {
		// Same as the two-argument version, plus "BT-MAC". An empty value means the intent carries
		// no MAC either.
		final Intent intent = new Intent(action);

		final byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			intent.putExtra(RFSTAR_CHARACTERISTIC_ID, characteristic.getUuid().toString());
			intent.putExtra("BT-MAC", mac);
		}
		sendBroadcast(intent);
	}

	/**
	 * 
	 * @ discover the service of created gatt,include service and
	 *    bluetoothgattcharacteristic
	 */
	public void discoverService() {
		// Needs mBluetoothGatt to be non-null. The result arrives later in onServicesDiscovered,
		// not from this call.
		mBluetoothGatt.discoverServices();
	}

	public class LocalBinder extends Binder {
		public BluetoothAppService getService() {
			return BluetoothAppService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Once the last client unbinds, the connection is closed and mBluetoothGatt is set to
		// null.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Does what disconnect() does, and also drops the gatt reference and the callback. After this,
	 * every method guarded by a mBluetoothGatt null check does nothing until the next connect().
	 */
	public void disconnectForStride(BluetoothDevice device) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			// Writes BluetoothProfile.STATE_DISCONNECTED to the service instance that AscendApp holds
			// rather than to this field directly.
			AscendApp.getInstance().mService.mStatus = BluetoothProfile.STATE_DISCONNECTED;
			mBluetoothGatt = null;
			callback = null;
			enableNotification = false;
			AscendApp.getInstance().isBluetoothConnection = false;
			AscendApp.getInstance().mDevice = null;
			AscendApp.getInstance().bleTaskList.bluetoothDevice = null;
		}
	}

	/**
	 * Closes the link and clears the shared app state but leaves mBluetoothGatt set. Code that
	 * checks only for null will therefore still see the closed object.
	 */
	public void disconnect(BluetoothDevice device) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			AscendApp.getInstance().mService.mStatus = BluetoothProfile.STATE_DISCONNECTED;
			enableNotification = false;
			AscendApp.getInstance().isBluetoothConnection = false;
			AscendApp.getInstance().mDevice = null;
			AscendApp.getInstance().bleTaskList.bluetoothDevice = null;
		}
	}

	public void close() {
		// Unlike the two disconnect methods, leaves the AscendApp fields and enableNotification
		// untouched.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public void scan(boolean enable) {
		// With the adapter off, the call returns without starting or stopping a scan and leaves
		// isScanning unchanged.
		if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF){
			return ;
		}
			if (!enable) {
				// 停止扫描
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				
				if (handlerScanTimeout != null) {
					handlerScanTimeout.removeCallbacksAndMessages(null);
					handlerScanTimeout = null;
				}
			}
			// scan(true) while isScanning is already true leaves the running scan as it is.
			if (enable && isScanning == false) {
				// 开始扫描
				mBluetoothAdapter.startLeScan(mLeScanCallback);

				if (handlerScanTimeout == null) {
					// On the main looper: a lost link calls scan(true) from the GATT callback thread.
					handlerScanTimeout = new Handler(getMainLooper());
					// Runs once, 5000 ms after the start. If no device has been chosen by then,
					// the scan is restarted once. Otherwise it is stopped. No further timer is
					// posted.
					handlerScanTimeout.postDelayed(new Runnable() {
						@Override
						public void run() {

							if(AscendApp.getInstance().mDevice == null){
								mBluetoothAdapter.stopLeScan(mLeScanCallback);
								mBluetoothAdapter.startLeScan(mLeScanCallback);
							}else{
								mBluetoothAdapter.stopLeScan(mLeScanCallback);
								// stopped: the next scan(true) starts a scan instead of taking this one for running
								isScanning = false;
							}

						}
					}, 5000);
				}
				isScanning = true;
			} else if (!enable) {
				// 停止扫描
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				if (handlerScanTimeout != null) {
					handlerScanTimeout.removeCallbacksAndMessages(null);
					handlerScanTimeout = null;
				}
				isScanning = false;
			}
		
	}

	/**
	 * Results are dropped when a bonded device's name contains the scanned name, or when AscendApp
	 * already has a device. With pairCallback set, every other device is shown. Otherwise only DFU
	 * targets are reported: a name equal to "DfuTarg", or one that contains "boot fd" ignoring
	 * case. For example, "Boot FD 2" lowercases to "boot fd 2" and matches.
	 */
	BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {
			Log.e("============", "searching===========" + " Device:"+device.getName());
			// checkDeviceInBond runs first on every result and removes the bond of a matching
			// device as a side effect, even if the result is then dropped.
			if(!checkDeviceInBond(device.getName()) && AscendApp.getInstance().mDevice==null){
					if (pairCallback != null) {
					pairCallback.AddDeviceToShow(device);
				} else {
					String name = device.getName();

					String address = device.getAddress();
					if (null != name && name.equals("DfuTarg")) {
						if (dfuCallback != null) {
							dfuCallback.FoundDFUDevice(name, address);
						}
					} else if (null != name && name.toLowerCase().contains("boot fd")) {
						if (dfuCallback != null) {
							dfuCallback.FoundDFUDevice(name, address);
						}
					}
				}
			}
		}

	};
	
	/**
	 * deviceConnecting records the last device passed to connect(). handlerRetry acts as a gate:
	 * while it is non-null, connect() does not start a connection.
	 */
	BluetoothDevice deviceConnecting;
	Handler handlerRetry;
	Handler handlerScanTimeout;
	int retryTime = 0;
	public boolean isScanning;
	/**
	 * Holds a BluetoothProfile state constant. It is set by the callback, and disconnect() also
	 * sets it to STATE_DISCONNECTED through AscendApp.
	 */
	public int mStatus;
	public Handler mActivityHandler;

	/**
	 * Tears down any earlier connection first, so at most one gatt exists at a time. connectGatt
	 * is posted to the main looper with autoConnect false, so mBluetoothGatt is still null when
	 * this method returns. Callers must wait for onConnectionStateChange. isBluetoothConnection
	 * becomes true before the link is up.
	 */
	public void connect(final BluetoothDevice bluetoothDevice, boolean autoConnect) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		enableNotification = false;
		Log.e(TAG, "connecting device.....");
		if (handlerRetry == null) {
			deviceConnecting = bluetoothDevice;
			callback = new MyBluetoothcallback();
			new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mBluetoothGatt = bluetoothDevice.connectGatt(getApplicationContext(), false, callback);
				}
			});
			AscendApp.getInstance().isBluetoothConnection = true;
		}
	}

	/**
	 * Uses UUID_PEDOMETER_SERVICE, UUID_PEDOMETER and CCC whatever UUIDs are passed in. Needs
	 * mBluetoothGatt to be non-null. The flag becomes true once writeDescriptor is called, without
	 * checking its result or waiting for onDescriptorWrite.
	 */
	public void enableYHNotification(UUID uuid, UUID uuid2){
		Log.e("=====", "enableNotification");
		BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(UUID_PEDOMETER_SERVICE);
		if (bluetoothGattService == null) {
			Log.e("APP", "======service not found");
		} else {
			BluetoothGattCharacteristic bluetoothGattCharacteristic;
			bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID_PEDOMETER);
			if (bluetoothGattCharacteristic == null) {
				Log.e("APP", "charateristic not found");
			} else {
				boolean res =  mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
				if (res) {
					BluetoothGattDescriptor mBluetoothGattDescriptor = bluetoothGattCharacteristic.getDescriptor(CCC);
					if (mBluetoothGattDescriptor == null) {
						Log.e("=====", "bluetoothGattDescriptor not found");
					} else {
						mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						mBluetoothGatt.writeDescriptor(mBluetoothGattDescriptor);
						Log.e("=====", "success  wirite");
						enableNotification = true;
					}
				}
			}
		}
	}
	
	/**
	 * Mirrors enableYHNotification with the disable value. It leaves enableNotification as it is, so
	 * a later write will not enable notifications again.
	 */
	public void disableNotification(UUID uuid, UUID uuid2, BluetoothDevice device) {
		Log.e("=====", "disableNotification ");
		BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(UUID_PEDOMETER_SERVICE);
		if (bluetoothGattService == null) {
			Log.e("=====", "service not found");
		} else {
			BluetoothGattCharacteristic bgCharacteristic = bluetoothGattService.getCharacteristic(UUID_PEDOMETER);
			if (bgCharacteristic == null) {
				Log.e("=====", "charateristic not found!");
			}else {
				boolean bgCha = mBluetoothGatt.setCharacteristicNotification(bgCharacteristic, false);
				if (bgCha) {
					BluetoothGattDescriptor bgDescript = bgCharacteristic.getDescriptor(CCC);
					if (bgDescript == null) {
						Log.e("=====", "bg");
					} else {
						bgDescript.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
						mBluetoothGatt.writeDescriptor(bgDescript);
					}
				}
			}
		}
	}
	
	/**
	 * Builds the payload with TransmitData.sendData(set_what). If notifications are off, they are
	 * enabled first with a 150 ms pause, then there is another 150 ms pause before the write. At
	 * worst the caller is blocked for 300 ms. A disconnect during either pause that sets
	 * mBluetoothGatt to null ends the method without writing.
	 */
	public void writeDataToPedometer(UUID uuid, UUID uuid2, int set_what){
		if (mBluetoothGatt == null) {
			Log.e("=====", "BluetoothGatt HRP not found");
		} else {
			BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(uuid);
			if (bluetoothGattService == null) {
				Log.e("=====", "BluetoothGattService HRP not found");
			} else {
				BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(uuid2);
				if (bluetoothGattCharacteristic == null) {
					Log.e("=====", "HEART RATE Copntrol Point charateristic not found!");
				} else {
					byte[] data;
					data = TransmitData.sendData(set_what);
					if(!enableNotification){
						enableYHNotification(uuid, uuid2);
						try {
							Thread.sleep(150);
							if(mBluetoothGatt == null){
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Log.e("=======calling API=====", "" + set_what);
					bluetoothGattCharacteristic.setValue(data);
					try {
						Thread.sleep(150);
						if(mBluetoothGatt == null){
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
				}
			}
		}
	}
	
	/**
	 * Same order as the int version, but with the caller's bytes. After the second pause the write
	 * goes ahead without checking mBluetoothGatt again.
	 */
	public void writeDataToPedometer(UUID uuid, UUID uuid2, byte[] data){
		if (mBluetoothGatt != null) {
			BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(uuid);
			if (bluetoothGattService == null) {
				Log.e("=writeDataToPedometer=", "HRP service not found");
			} else {
				BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(uuid2);
				if (bluetoothGattCharacteristic == null) {
					Log.e("=====", "HEART REATE Conpntrol Point charateristic not found!");
				} else {
					if(!enableNotification){
						enableYHNotification(uuid, uuid2);
						try {
							Thread.sleep(150);
							if(mBluetoothGatt == null){
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					bluetoothGattCharacteristic.setValue(data);
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
				}
			}
		}
	}
	
	static TransmitData mtransmitData;
	
	/**
	 * Sends a 16-byte buffer of zeros unless someDayOrCount is YH_USER_INFO (8), YH_SET_GET_GOAL
	 * (7) or 67, in which case TransmitData.readSomeData builds it from the code and index. For
	 * example, a code of 5 writes 16 zero bytes. The pause before the write is only 15 ms.
	 */
	public void WriteSomedayData(UUID uuid, UUID uuid2, BluetoothDevice from,
			byte someDayOrCount, byte index) {
		if (mBluetoothGatt != null) {
			BluetoothGattService mGS = mBluetoothGatt.getService(uuid);
			if (mGS != null) {
				BluetoothGattCharacteristic bGC = mGS
						.getCharacteristic(uuid2);
				if (bGC == null) {
					Log.e("=====",
							"HEART RATE Copntrol Point characteristic not found!");
				} else {
					byte[] data = new byte[16];
					switch (someDayOrCount) {
					case YH_USER_INFO:
						data = TransmitData.readSomeData(
								someDayOrCount,index);
						break;
					case YH_SET_GET_GOAL:
						data = TransmitData.readSomeData(
								someDayOrCount, index);
						break;
					case 67:
						data = TransmitData.readSomeData(
								someDayOrCount, index);
						break;
					default:
						break;
					}
					if (enableNotification == false) {
						enableYHNotification(uuid, uuid2);
						try {
							Thread.sleep(150);
							if (mBluetoothGatt == null) {
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					bGC.setValue(data);
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();

					}
					mBluetoothGatt.writeCharacteristic(bGC);
				}
			}
		}
	}

	/**
	 * Needs mBluetoothGatt to be non-null. The value arrives in onReadRemoteRssi and is broadcast
	 * only on the DFU path.
	 */
	public void readRssi(BluetoothDevice bluetoothDevice) {
		mBluetoothGatt.readRemoteRssi();
	}

	public void setCharacteristicNotification(BluetoothDevice device,
			BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean enable) {
		if (mBluetoothGatt != null) {// 等于null的时候不能发送数据的
			// 使能接收数据
			boolean result = mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic,
					enable);
			// Waits 100 ms between the local subscription and the descriptor write. The result of
			// the subscription is not checked.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic
					.getDescriptor(CCC);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);
			} else {
				MyLog.e("setCharacteristicNotification"+"  descriptor"+"=null，所以不能发送使能数据");
			}
		} else {
			MyLog.e("setCharacteristicNotification"+"  BluetoothGatt"+"=null，所以不能发送使能数据");
		}
	}

	/**
	 * Pauses 150 ms and then starts the read. The value comes back in onCharacteristicRead, not
	 * from this method.
	 */
	public void readValue(BluetoothDevice device, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		if (mBluetoothGatt == null) {
			MyLog.i("BluetoothGatt 没有初始化，所以不能读取数据");
		} else {
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mBluetoothGatt.readCharacteristic(bluetoothGattCharacteristic);
		}
	}

	/**
	 * Skips characteristics that have no value set. Only characteristics whose UUID string
	 * contains "ffb1" get a 150 ms pause before the write.
	 */
	public void writeValue(BluetoothDevice device, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		if (mBluetoothGatt == null) {
			MyLog.e("BluetoothGatt 没有初始化，所以不能写入数据");
		} else {
			byte[] value = bluetoothGattCharacteristic.getValue();
			if (value == null) {
				MyLog.e("特征值为0 不能写入数据");
			} else {
				if (bluetoothGattCharacteristic.getUuid().toString().contains("ffb1")) {
					try {
						Thread.sleep(150);
					} catch (Exception e) {
					}
				}
				mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Without BLE support the service only shows a toast and goes on creating the adapter and
		// receivers.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "ble not support", Toast.LENGTH_SHORT).show();
		}
		if (mBluetoothAdapter == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = mBluetoothManager.getAdapter();
		}
		
		// Both receivers are registered with the same filter, so each one gets both the SMS and
		// the phone-state broadcasts and must sort them itself.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("android.provider.Telephony.SMS_RECEIVED");// 动态注册无须在manifest中配置
		iFilter.addAction("android.intent.action.PHONE_STATE");
		iFilter.addAction("your_action_strings");
		iFilter.addAction("your_action_strings");
		PhoneStateReceiver phone = new PhoneStateReceiver();
		SMSreceiver sms = new SMSreceiver();
		registerReceiver(phone, iFilter);// 注册监听
		registerReceiver(sms, iFilter);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Received start id " + startId + ": " + intent);
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	/**
	 * Returns null when there is no connection. The list is filled only after onServicesDiscovered
	 * has run.
	 */
	public List<BluetoothGattService> getSupportedGattServices(BluetoothDevice bluetoothDevice) {
		if (mBluetoothGatt == null){
			MyLog.e("getServices, gatt is null ");
			return null;
		}
		return mBluetoothGatt.getServices();
	}
	
	/**
	 * Invokes the hidden BluetoothGatt "refresh" method by reflection to clear the cached service
	 * table. It returns true when there is no gatt, the refresh result otherwise, and false on any
	 * reflection failure.
	 */
	public boolean refreshDeviceCache(){  
        try {  
            BluetoothGatt localBluetoothGatt = mBluetoothGatt;  
            if (localBluetoothGatt == null) {  
                return true;  
            }  
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);  
            if (localMethod != null) {  
                return ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();  
            }  
        }  
        catch (Exception localException) {  
            Log.e(TAG, "An exception occured while refreshing device");  
        }  
        return false;  
    }
	
	/**
	 * True only when a connection exists and discovery found UUID_PEDOMETER_SERVICE. Before
	 * discovery it returns false.
	 */
	public boolean checkbluetoothdeviceCorrect(){
		if (mBluetoothGatt == null) {
			return false;
		} else {
			BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(UUID_PEDOMETER_SERVICE);
			if(bluetoothGattService == null){
				return false;
			} else {
				return true;
			}
		}
	}
	
	/**
	 * Matches by whole name: a bonded device of the scanned name is unbonded and true returned,
	 * so the scan callback ignores the result. A bonded "Band-01" does not match a scanned
	 * "Band". A null scanned name never matches.
	 */
	public boolean checkDeviceInBond(String deviceName){
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		for(BluetoothDevice bt : pairedDevices){
			// unnamed devices cannot be matched by name
			if(bt.getName() != null && deviceName != null && bt.getName().equals(deviceName)){
				unpairDevice(bt);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Calls the hidden removeBond method by reflection. Any failure is only logged, and the result
	 * of the invoke is not checked.
	 */
	private void unpairDevice(BluetoothDevice device) {
	    try {
	        Method m = device.getClass()
	            .getMethod("removeBond", (Class[]) null);
	        m.invoke(device, (Object[]) null);
	        Log.e("remove from bound", "remove from bound");
	    } catch (Exception e) {
	    	Log.e(TAG, e.getMessage());
	    }
	
	}
}
