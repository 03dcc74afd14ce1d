/*
 * Pairing listener: connection outcomes for a BluetoothDevice, plus signals that a device is ready
 * to work or should be added to a displayed list.
 */
package com.wellalin.bleapp.tools;

import android.bluetooth.BluetoothDevice;

public interface PairCallback {
    public void connected(BluetoothDevice device);
    public void connectFail(BluetoothDevice device);
    public void disconnected(BluetoothDevice device);


    public void ReadyToWork(BluetoothDevice device);
    public void AddDeviceToShow(BluetoothDevice device);

}
