package com.wellalin.bleapp.dfunordic;

/**
 * State shared by the firmware update screens.
 */
public class Tools {

    /** The band being updated. */
    public static RFLampDevice device;

    /** Bytes as space-separated hex, for log lines. */
    public static String byte2Hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format("%02X ", b & 0xFF));
            }
        }
        return sb.toString();
    }
}
