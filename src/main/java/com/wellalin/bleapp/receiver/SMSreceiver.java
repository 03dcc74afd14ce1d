/*
 * Listens for incoming SMS broadcasts and forwards the sender's number to the connected pedometer.
 * The number is packed into a 16-byte packet: three header bytes, up to 12 bytes of the number
 * padded with zeros, and a final checksum byte. The packet is written only when the app holds both
 * a device and a Bluetooth service. getPeople looks up a contact display name for a number;
 * onReceive does not call it.
 */
package com.wellalin.bleapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.util.Log;

import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.services.BluetoothAppService;

public class SMSreceiver extends BroadcastReceiver {
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Holds the sender of the last processed PDU. It stays on the instance between broadcasts.
     */
    private String number;
    /**
     * Checksum accumulator kept on the instance; it is reset for each SMS.
     */
    private byte checksum = 0x00;

    public SMSreceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (ACTION_SMS_RECEIVED.equals(intent.getAction())) {
                StringBuilder buf = new StringBuilder();
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // If the bundle has no "pdus" entry, pdus.length throws, and the outer catch
                    // logs the error.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] message = new SmsMessage[pdus.length];
                    for (int k = 0; k < pdus.length; k++) {
                        message[k] = SmsMessage
                                .createFromPdu((byte[]) pdus[k]);
                    }
                    // Only the last message's address is kept. The parts of a multipart SMS
                    // normally share one sender.
                    for (SmsMessage currentMessage : message) {
                        number = currentMessage
                                .getDisplayOriginatingAddress();
                    }

                    Log.i("APP", "message number" + number);
                    // Packet: header 0x4D 0x01 0x0B, up to 12 chars of the sender number, checksum byte
                    byte[] smsData = new byte[16];
                    smsData[0] = 0x4D;
                    smsData[1] = 0x01;
                    smsData[2] = 0x0B;
                    for (int j = 3; j < 15; j++) {
                        smsData[j] = 0x00;
                    }
                    if (number != null) {
                        // The j <= 11 bound copies at most 12 characters into indices 3 to 14,
                        // keeping index 15 free for the checksum. Each char keeps only its low 8
                        // bits.
                        for (int j = 0; j < number.length() && j <= 11; j++) {
                            smsData[j + 3] = (byte) number.charAt(j);
                        }
                    }
                    // The checksum adds bytes 0 to 14 and wraps modulo 256. With a null number,
                    // 0x4D+0x01+0x0B gives 0x59.
                    checksum = 0x00;
                    for (int i = 0; i < 15; i++) {
                        checksum += smsData[i];
                    }
                    smsData[15] = checksum;
                    // When either is missing, the packet is dropped without any message.
                    if (AscendApp.getInstance().mDevice != null && AscendApp.getInstance().mService != null) {
                        AscendApp.getInstance().mService.writeDataToPedometer(
                                BluetoothAppService.UUID_PEDOMETER_SERVICE,
                                BluetoothAppService.UUID_PEDOMETER_SEND,
                                smsData);


                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getPeople(String mNumber) {
        String displayName = "";
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        Cursor mCursor = AscendApp.getInstance().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                new String[]{String.valueOf(mNumber)}, null);
        // A null cursor yields an empty name.
        if (mCursor == null) {
            return "";
        } else {
            // Only the first matching row is read. NUMBER is compared by exact equality, so a
            // number stored in another format does not match and "" is returned.
            if (mCursor.getCount() > 0) {
                mCursor.moveToPosition(0);
                displayName = mCursor
                        .getString(mCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return displayName;
    }


}
