/*
 * Checks the 16-byte command frames TransmitData builds. Byte 0 holds the command code and byte 15
 * holds the low 8 bits of the sum of bytes 0 to 14. Spot checks cover one user value, the goal and
 * the read argument.
 */
package com.wellalin.bleapp.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TransmitDataTest {

    @Test
    public void framesCarryCodeAndChecksum() {
        // userInfo and setDataGoal are static, so they are set afresh before any frame is built.
        TransmitData.userInfo.clear();
        for (String v : new String[] {"180", "81", "75", "30", "1"}) {
            TransmitData.userInfo.add(v);
        }
        TransmitData.setDataGoal = 10000;
        byte[][] frames = {TransmitData.sendData(1), TransmitData.sendData(2), TransmitData.sendData(11),
                TransmitData.sendData(9), TransmitData.readSomeData((byte) 0x43, (byte) 3)};
        int[] codes = {1, 2, 11, 9, 0x43};
        for (int f = 0; f < frames.length; f++) {
            assertEquals(16, frames[f].length);
            assertEquals(codes[f], frames[f][0]);
            int sum = 0;
            for (int i = 0; i < 15; i++) {
                sum += frames[f][i];
            }
            // Both sides are masked to 0..255, since a sum of signed bytes can be negative or pass
            // 255.
            assertEquals(sum & 0xFF, frames[f][15] & 0xFF);
        }
        assertEquals(180, frames[1][1] & 0xFF);
        // A goal of 10000 is 0x2710, stored high byte first: 0x27 in byte 2 and 0x10 in byte 3.
        assertEquals(0x2710, ((frames[2][2] & 0xFF) << 8) | (frames[2][3] & 0xFF));
        assertEquals(3, frames[4][1]);
    }
}
