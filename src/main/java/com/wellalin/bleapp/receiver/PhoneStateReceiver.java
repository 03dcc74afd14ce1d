package com.wellalin.bleapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.services.BluetoothAppService;

/**
 * Forwards the number of an incoming call to the connected pedometer over Bluetooth, in the frame
 * SMSreceiver sends for a message, with type byte 0x02 in place of 0x01.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    public PhoneStateReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ringing is broadcast once without the number as well; only the one that has it is sent.
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
                || !TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
                || !intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
            return;
        }
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        byte[] callData = new byte[16];
        callData[0] = 0x4D;
        callData[1] = 0x02;
        callData[2] = 0x0B;
        for (int j = 0; number != null && j < number.length() && j <= 11; j++) {
            callData[j + 3] = (byte) number.charAt(j);
        }
        for (int i = 0; i < 15; i++) {
            callData[15] += callData[i];
        }
        if (AscendApp.getInstance().mDevice != null && AscendApp.getInstance().mService != null) {
            AscendApp.getInstance().mService.writeDataToPedometer(
                    BluetoothAppService.UUID_PEDOMETER_SERVICE,
                    BluetoothAppService.UUID_PEDOMETER_SEND,
                    callData);
        }
    }
}
