package com.wellalin.bleapp.band;

import static org.junit.Assert.assertEquals;

import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.objects.PedoMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply rules BLETaskList rests on: a frame with a wrong sum is dropped; a history slot decodes to its day. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

	private static byte[] frame(int... bytes) {
		byte[] f = new byte[16];
		int sum = 0;
		for (int i = 0; i < bytes.length; i++) {
			f[i] = (byte) bytes[i];
			sum += f[i];
		}
		f[15] = (byte) sum;
		return f;
	}

	@Test
	public void historySlotDecodesAndBadSumIsDropped() {
		AscendApp app = AscendApp.getInstance();
		app.mPedoMeter = new PedoMeter();
		app.saveDataTimes = 0;
		app.totalDateTime = 0;
		// step slot 40: 16-bit, byte 10 high, byte 9 low
		app.bleTaskList.DecodeRecvData(frame(0x43, 0xF0, 0, 0, 0, 40, 0, 0, 0, 0x02, 0x01));
		assertEquals(258, app.mPedoMeter.stepsDaily[40]);
		byte[] bad = frame(0x43, 0xF0, 0, 0, 0, 41, 0, 0, 0, 0x05, 0x00);
		bad[15]++;
		app.bleTaskList.DecodeRecvData(bad);
		assertEquals(0, app.mPedoMeter.stepsDaily[41]);
		// sleep slot 2: levels below 4 count as sleep, the most common band sets the quality
		app.bleTaskList.DecodeRecvData(frame(0x43, 0xF0, 0, 0, 0, 2, 1, 1, 1, 2, 0, 5, 1, 1, 20));
		assertEquals(3, app.mPedoMeter.sleptQuality[2]);
	}
}
