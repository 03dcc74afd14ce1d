package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.wellalin.bleapp.AppStart;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums.ChartType;
import com.wellalin.bleapp.objects.PedoMeter;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.tools.SaveDataBase;
import com.wellalin.bleapp.utils.VerticalProgressBar;

import antistatic.spinnerwheel.WheelHorizontalView;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** The sleep screen: charts of the stored sleep blocks, today's sleep, the goal wheel and its two dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SleepScreenTest {

	@Before
	public void signIn() throws Exception {
		// The clock is fixed first so that sign-in, the seeded days and the charts all see the
		// same today.
		DateTimeUtils.setCurrentMillisFixed(DetailChartsTest.NOW.getMillis());
		BackendServer.start();
		AppStart.signIn("fay@example.com", "secret1", false);
	}

	@After
	public void stop() {
		BackendServer.current.stop();
		// Restores the real clock so the fixed time does not carry into other test classes.
		DateTimeUtils.setCurrentMillisSystem();
	}

	/** Sleep blocks of a day as the band stores them: quality per quarter hour, 15 minutes slept in each but active ones. */
	static void band(DateTime date, int firstSlot, int... quality) {
		// Loads the day's stored record, so slots filled by an earlier call for the same day are
		// kept.
		PedoMeter day = SaveDataBase.getPedometerInfo(RuntimeEnvironment.getApplication(), date.getDayOfMonth(), date.getMonthOfYear(), date.getYear());
		for (int i = 0; i < quality.length; i++) {
			day.sleptQuality[firstSlot + i] = quality[i];
			// Quality 1 counts as awake: eight slots of quality 2 or 3 add 8 × 15 = 120 minutes to
			// sleepTime.
			day.slept[firstSlot + i] = quality[i] > 1 ? 15 : 0;
			day.sleepTime += day.slept[firstSlot + i];
		}
		// The stored row is removed before saving, so the saved copy with the new slots takes its
		// place.
		SaveDataBase.deletePedometerInfo(RuntimeEnvironment.getApplication(), day.day, day.month, day.year);
		SaveDataBase.savePedometerInfo(RuntimeEnvironment.getApplication(), day);
	}

	/**
	 * Opens the sleep screen on today's chart and checks the shown sleep time and progress bar
	 * before returning it; in these tests the progress is ten per hour shown, 90 for 09:00 and 20
	 * for 02:00.
	 */
	static Activity open(String slept, int progress) throws Exception {
		Activity sleep = DetailChartsTest.open(SleepActivity.class, ChartType.SLEEP, 0);
		assertEquals(slept, DetailJobsTest.text(sleep, R.id.tv_time_sleept));
		assertEquals(progress, ((VerticalProgressBar) sleep.findViewById(R.id.progress_slept)).getProgress());
		return sleep;
	}

	@Test
	public void chartsOfALateNightAndAMorning() throws Exception {
		DateTime now = DetailChartsTest.NOW;
		// Slot 88 is 22:00 (88 × 15 minutes): yesterday gets eight slots, 2 hours, one of them
		// quality 2.
		band(now.minusDays(1), 88, 3, 3, 3, 3, 3, 3, 2, 3);
		int[] night = new int[29];
		java.util.Arrays.fill(night, 3);
		// 28 slots of quality 3 give 7 hours today; the last slot, quality 1, adds no minutes.
		night[28] = 1;
		band(now, 0, night);
		// Today's 09:00 is yesterday's 2 late hours plus this morning's 7.
		Activity sleep = open("09:00", 90);
		float[] day = new float[24];
		// An hour of four quality-3 slots is 12; the quality-2 slot makes its hour 3+3+2+3 = 11.
		day[3] = 12;
		day[4] = 11;
		for (int h = 5; h < 12; h++)
			day[h] = 12;
		day[12] = 4;
		assertArrayEquals(day, DetailChartsTest.bars(sleep, R.id.barChartDay), 0f);
		// Yesterday's 2 hours and today's 7 fall in adjacent week bars.
		assertArrayEquals(new float[]{0, 0, 2, 7, 0, 0, 0}, DetailChartsTest.bars(sleep, R.id.barChartWeek), 0f);
		// The month bar at index 5 holds both nights together, 2 + 7 = 9 hours.
		assertEquals(9f, DetailChartsTest.bars(sleep, R.id.barChartMonth)[5], 0f);
	}

	@Test
	public void chartsOnASundayWithAMarchNight() throws Exception {
		DateTime sunday = DetailChartsTest.NOW.withDayOfWeek(DateTimeConstants.SUNDAY);
		// Moves the fixed clock to that Sunday, so it becomes today.
		DateTimeUtils.setCurrentMillisFixed(sunday.getMillis());
		band(sunday, 8, 3, 2, 3, 3, 3, 3, 3, 3);
		// March 9 of the same year, slots 40 to 43: one hour, which lands in month bar 2.
		band(sunday.withMonthOfYear(3).withDayOfMonth(9), 40, 3, 3, 3, 3);
		Activity sleep = open("02:00", 20);
		float[] day = new float[24];
		day[7] = 11;
		day[8] = 12;
		assertArrayEquals(day, DetailChartsTest.bars(sleep, R.id.barChartDay), 0f);
		// The week bars start on Sunday here, so Sunday's 2 hours are bar 0.
		assertArrayEquals(new float[]{2, 0, 0, 0, 0, 0, 0}, DetailChartsTest.bars(sleep, R.id.barChartWeek), 0f);
		float[] months = DetailChartsTest.bars(sleep, R.id.barChartMonth);
		assertEquals(1f, months[2], 0f);
		assertEquals(2f, months[5], 0f);
	}

	@Test
	public void sleepGoalAndGoodMorning() throws Exception {
		Activity sleep = open("00:00", 0);
		// Saving 7 on the goal wheel shows 7:00 and stores 7 as the user's sleep goal.
		DetailJobsTest.saveGoal(sleep, 7);
		assertEquals("7:00", DetailJobsTest.text(sleep, R.id.tv_go_on));
		assertEquals(7, UserInfo.getUserInformation().getSleepGoal());
		// Tapping the slept time opens the good-morning dialog, and its button closes it.
		sleep.findViewById(R.id.tv_time_slept).performClick();
		Dialog morning = ShadowDialog.getLatestDialog();
		assertTrue(morning.isShowing());
		morning.findViewById(R.id.btn_sieze_the_day).performClick();
		assertFalse(morning.isShowing());
	}

	@Test
	public void wakeAlarmSendsTheChosenTime() throws Exception {
		// Taken before the screen opens, so writes to the band are recorded.
		ShadowBluetoothGatt band = DetailJobsTest.band();
		Activity sleep = open("00:00", 0);
		sleep.findViewById(R.id.btn_schedule).performClick();
		Dialog alarm = ShadowDialog.getLatestDialog();
		((WheelHorizontalView) alarm.findViewById(R.id.wheelSchedule)).setCurrentItem(13);
		alarm.findViewById(R.id.btn_schedule_bedtime).performClick();
		// The frame is written off the main thread, so the test polls until it appears.
		assertTrue(Screens.waitFor(() -> band.getLatestWrittenBytes() != null));
		byte[] frame = band.getLatestWrittenBytes();
		assertArrayEquals(new byte[]{0x23, 0, 2, 0x06, 0x30}, java.util.Arrays.copyOf(frame, 5));
		// Reports the band's answer to the alarm as a success.
		AscendApp.getInstance().detailInformationCallBack.setAlarm(true);
		// Six seconds of main-looper time let the delayed result step run and show its toast.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertTrue(ShadowToast.showedToast("Successful"));
		assertFalse(ShadowToast.showedToast("Set alarm failed."));
	}
}
