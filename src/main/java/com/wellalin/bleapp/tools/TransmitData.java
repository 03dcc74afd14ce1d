package com.wellalin.bleapp.tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds the 16-byte command frames written to the band: byte 0 is the command code, byte 15 the
 * low byte of the sum of bytes 0 to 14. Commands without a payload send only their code.
 */
public class TransmitData {

    /** Step goal sent by command 11. */
    public static int setDataGoal;

    /** Profile sent by command 2, in order: height cm, weight kg, stride, age, gender ("1" male). */
    public static List<String> userInfo = new ArrayList<String>();

    public static byte[] sendData(int setWhat) {
        byte[] frame = new byte[16];
        frame[0] = (byte) setWhat;
        switch (setWhat) {
            case 1:
                // Set time: yy MM dd HH mm ss in BCD, as the alarm frame carries hour and minute.
                Calendar now = Calendar.getInstance();
                frame[1] = bcd(now.get(Calendar.YEAR) % 100);
                frame[2] = bcd(now.get(Calendar.MONTH) + 1);
                frame[3] = bcd(now.get(Calendar.DAY_OF_MONTH));
                frame[4] = bcd(now.get(Calendar.HOUR_OF_DAY));
                frame[5] = bcd(now.get(Calendar.MINUTE));
                frame[6] = bcd(now.get(Calendar.SECOND));
                break;
            case 2:
                for (int i = 0; i < userInfo.size(); i++) {
                    frame[i + 1] = (byte) Integer.parseInt(userInfo.get(i));
                }
                break;
            case 11:
                // 24-bit big-endian, the way the band reports steps.
                frame[1] = (byte) (setDataGoal >> 16);
                frame[2] = (byte) (setDataGoal >> 8);
                frame[3] = (byte) setDataGoal;
                break;
            default:
                break;
        }
        return checksum(frame);
    }

    /** Request for one day's record: code 7 (summary) or 0x43 (detail); index is days back from today. */
    public static byte[] readSomeData(byte code, byte index) {
        byte[] frame = new byte[16];
        frame[0] = code;
        frame[1] = index;
        return checksum(frame);
    }

    private static byte bcd(int n) {
        return (byte) ((n / 10) * 16 + n % 10);
    }

    private static byte[] checksum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            sum += frame[i];
        }
        frame[15] = (byte) (sum & 0xFF);
        return frame;
    }
}
