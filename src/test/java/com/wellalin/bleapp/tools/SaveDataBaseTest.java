/*
 * Sends daily pedometer records through SaveDataBase, using Robolectric's application context.
 * Three days are saved and one is read back, and a day never saved comes back empty. March's
 * totals add only its two days. Deleting a day lowers both the month sum and the count of stored
 * records.
 */
package com.wellalin.bleapp.tools;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.wellalin.bleapp.objects.PedoMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)

public class SaveDataBaseTest {

	/**
	 * Takes the record that getPedometerInfo gives for the day, fills it in and saves it. Slot 58
	 * of stepsDaily carries the step count as well, so the read-back below can tell the daily
	 * slots were stored too.
	 */
	private static void save(Context context, int day, int month, int year, int steps, int sleepTime) {
		PedoMeter pedoMeter = SaveDataBase.getPedometerInfo(context, day, month, year);
		pedoMeter.steps = steps;
		pedoMeter.sleepTime = sleepTime;
		pedoMeter.stepsDaily[58] = steps;
		SaveDataBase.savePedometerInfo(context, pedoMeter);
	}

	@Test
	public void savesReadsBackAndSumsAMonth() {
		Context context = RuntimeEnvironment.getApplication();
		// The month query below takes no year, so every day is saved in the current year.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		save(context, 1, 3, year, 1000, 400);
		// 31 March and 1 April sit on either side of the month edge, so only the first may count
		// in March's sum.
		save(context, 31, 3, year, 2500, 300);
		save(context, 1, 4, year, 7000, 0);

		PedoMeter day = SaveDataBase.getPedometerInfo(context, 31, 3, year);
		assertEquals(2500, day.getSteps());
		assertEquals(2500, day.getStepsDaily()[58]);
		// A day that was never saved still gives back a record, with 0 in slot 58.
		assertEquals(0, SaveDataBase.getPedometerInfo(context, 2, 3, year).getStepsDaily()[58]);

		PedoMeter march = SaveDataBase.getPedometerInfoInRangeByMonth(context, 3);
		// March is 1000 + 2500 steps and 400 + 300 sleep; April's 7000 steps are left out.
		assertEquals(3500, march.getSteps());
		assertEquals(700, march.getSleepTime());

		SaveDataBase.deletePedometerInfo(context, 1, 3, year);
		assertEquals(2500, SaveDataBase.getPedometerInfoInRangeByMonth(context, 3).getSteps());
		// Two of the three saved days remain; this count rests on Robolectric giving each test a
		// fresh application.
		assertEquals(2, SaveDataBase.getAllPedometerInfor(context).size());
	}
}
