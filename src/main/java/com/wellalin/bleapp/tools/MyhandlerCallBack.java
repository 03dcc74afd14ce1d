/*
 * Combines DataInfor delivery, confirmations for saved target, user information and time, and the
 * BluetoothDevice connection lifecycle (connected, failed, disconnected) in one listener.
 */
package com.wellalin.bleapp.tools;

import android.bluetooth.BluetoothDevice;

import com.wellalin.bleapp.objects.DataInfor;

public interface MyhandlerCallBack  {
    public void receiveValue(DataInfor infor);
    public void saveTargetSuccess();

    public void saveUserInformationSuccess();

    public void saveUserTimeSuccess();


    public void connected(BluetoothDevice device);
    public void connectFail(BluetoothDevice device);
    public void disconnected(BluetoothDevice device);
}
