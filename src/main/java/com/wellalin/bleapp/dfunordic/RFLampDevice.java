/*
 * Holds one band and its GATT link. Everything after connectGatt happens in callbacks, in order:
 * connect, then service discovery, then one write.
 */
package com.wellalin.bleapp.dfunordic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.evnofen.oad.common.OADManager;

/**
 * The band during a firmware update. sendUpdate opens a link to it and writes the update-mode key
 * to the command characteristic (fff0/fff6), after which the band restarts into its bootloader.
 */
public class RFLampDevice {

    private final Context context;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;

    public RFLampDevice(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    public void sendUpdate() {
        // autoConnect false makes this a direct connection attempt; the handle is kept so that
        // disconnectedDevice can end it.
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // getService finds services only after discovery, so the write waits for
                    // onServicesDiscovered.
                    g.discoverServices();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                BluetoothGattService service = g.getService(OADManager.PRE_OAD_SERVICE_UUID);
                BluetoothGattCharacteristic ch = (service == null) ? null
                        : service.getCharacteristic(OADManager.PRE_OAD_CHARACTERISTIC_UUID);
                // A missing service or characteristic is only logged, and the link stays open
                // until disconnectedDevice is called.
                if (ch == null) {
                    MyLog.e("sendUpdate: command characteristic not found");
                    return;
                }
                ch.setValue(OADManager.OAD_KEY_STRING);
                // The logged boolean says whether the write was started, not whether the band
                // received it.
                MyLog.i("sendUpdate: update mode requested " + g.writeCharacteristic(ch));
            }
        });
    }

    public void disconnectedDevice() {
        if (gatt != null) {
            gatt.disconnect();
            // close frees the GATT client after disconnect, and clearing the field makes a
            // repeated call do nothing.
            gatt.close();
            gatt = null;
        }
    }
}
