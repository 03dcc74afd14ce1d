/*
 * Callbacks for firmware-update devices: a found device's name and address, then connect and
 * disconnect events.
 */
package com.wellalin.bleapp.tools;

public interface DFUCallback {

    public void FoundDFUDevice(String name, String address);

    public void ConnectedDevice();

    public void DisConnectedDevice();
}
