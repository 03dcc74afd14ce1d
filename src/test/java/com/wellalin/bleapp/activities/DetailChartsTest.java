/*
 * Builds step histories in the app's pedometer store, opens the steps, calories and miles screens
 * and compares each bar of their day, week and month charts with what those days should give.
 * Joda's clock is pinned to NOW for each test, so today, its week and its month are fixed. band
 * writes a day the way a sync does, and open sets the statics a screen reads, then runs its first
 * second of main-looper work. bars reads a chart back as an array, and floats turns expected step
 * counts into each chart's unit with the signed-in user's conversions. check runs one set of
 * stored days through all three screens.
 */
package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.data.BarEntry;
import com.wellalin.bleapp.AppStart;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.Chart.CustomCombinedChart;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.objects.DataInfor;
import com.wellalin.bleapp.objects.PedoMeter;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.tools.SaveDataBase;
import com.wellalin.bleapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackendServer;

/** The day, week and month charts of the steps, calories and miles screens, read from the days the band stored. */
@RunWith(RobolectricTestRunner.class)
public class DetailChartsTest {

	/** A Wednesday afternoon in June of this year. */
	static final DateTime NOW = DateTime.now().withMonthOfYear(6).withDayOfMonth(17)
			.withDayOfWeek(DateTimeConstants.WEDNESDAY).withTime(14, 30, 0, 0);

	/**
	 * The signed-in account; floats takes its step-to-calorie and step-to-mile conversions, so
	 * expected values come from this user rather than fixed numbers.
	 */
	UserInfo user;

	@Before
	public void signIn() throws Exception {
		// Pinned before signing in and before any day is stored, so Joda's now() returns NOW here
		// and in any code that reads Joda's clock.
		DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
		BackendServer.start();
		user = AppStart.signIn("dana@example.com", "secret1", false);
	}

	@After
	public void stop() {
		BackendServer.current.stop();
		// Restores Joda's system clock so the pinned time does not carry into other test classes.
		DateTimeUtils.setCurrentMillisSystem();
	}

	/** Adds steps to a quarter hour of a day as the band's sync does: the day read, added to, deleted and saved again. */
	static void band(DateTime date, int slot, int steps) {
		// Starts from whatever is already stored for that date, so repeated calls on one day add
		// up, as the three calls on NOW in the first test do.
		PedoMeter day = SaveDataBase.getPedometerInfo(RuntimeEnvironment.getApplication(), date.getDayOfMonth(), date.getMonthOfYear(), date.getYear());
		// A slot is a quarter hour: slots 8 and 9 both fall in hour 2 (8 / 4), slot 40 in hour 10,
		// slot 30 in hour 7 and slot 20 in hour 5, where the expected hour arrays put them.
		day.stepsDaily[slot] += steps;
		day.steps += steps;
		// Integer division truncates per call: 300, 200 and 1200 steps add 21, 14 and 84, so NOW's
		// week distance is 119, and 9999 steps add 699.
		day.distance += steps * 7 / 100;
		day.calories += steps * 5;
		// day.day, day.month and day.year come from the record read above, so the delete and the
		// save act on the same day.
		SaveDataBase.deletePedometerInfo(RuntimeEnvironment.getApplication(), day.day, day.month, day.year);
		SaveDataBase.savePedometerInfo(RuntimeEnvironment.getApplication(), day);
	}

	static float[] bars(Activity screen, int chart) {
		// Reads the first bar data set; getXIndex gives the column, so a column with no entry
		// stays 0, and an index at or past the entry count would throw.
		List<BarEntry> entries = ((CustomCombinedChart) screen.findViewById(chart)).getData().getBarData().getDataSets().get(0).getEntries();
		float[] values = new float[entries.size()];
		for (BarEntry e : entries)
			values[e.getXIndex()] = e.getVal();
		return values;
	}

	/** Opens a screen as the dashboard does: the chart type and today's reading set first. */
	static Activity open(Class<? extends Activity> screen, AscendEnums.ChartType type, double stepsToday) throws Exception {
		// Both are statics shared by every screen opened later, so each call replaces the chart
		// type and reading left by the previous one.
		Constants.chartType = type;
		DataInfor today = new DataInfor();
		today.setStep(stepsToday);
		AscendBaseActivity.currentData = today;
		Activity a = Screens.open(new Intent(RuntimeEnvironment.getApplication(), screen));
		// Runs main-looper work posted up to one second ahead, so charts filled by posted tasks
		// are in place before bars reads them.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return a;
	}

	/** Each screen's three charts against the step columns a set of stored days gives. */
	void check(int[] hours, int[] week, int[] months, int[] weekDistance) throws Exception {
		// Today's total is the sum of the hour columns, for example 500 + 1200 = 1700 in the first
		// test. It is both the reading each screen gets and the number tv_steps must show.
		int today = 0;
		for (int s : hours)
			today += s;
		Activity steps = open(StepsActivity.class, AscendEnums.ChartType.STEP, today);
		assertArrayEquals(floats(hours, 0), bars(steps, R.id.barChartDay), 0f);
		List<String> labels = ((CustomCombinedChart) steps.findViewById(R.id.barChartDay)).getData().getXVals();
		// Midnight in the first column, 2 AM in the third and noon in the thirteenth show that the
		// 24 columns are the hours of the day.
		assertEquals("12AM 2AM 12PM", labels.get(0) + " " + labels.get(2) + " " + labels.get(12));
		// Week columns begin on Sunday: NOW is a Wednesday, so index 3 is today and index 0 is the
		// Sunday three days back.
		assertArrayEquals(floats(week, 0), bars(steps, R.id.barChartWeek), 0f);
		assertArrayEquals(floats(months, 0), bars(steps, R.id.barChartMonth), 0f);
		assertEquals("" + today, Screens.texts(steps.findViewById(R.id.tv_steps)).get(0));
		Activity cals = open(CaloriesActivity.class, AscendEnums.ChartType.CALORIE, today);
		// A tolerance of 0.001 lets through only float error around the two-place values that
		// floats produces.
		assertArrayEquals(floats(hours, 1), bars(cals, R.id.barChartDay), 0.001f);
		assertArrayEquals(floats(week, 1), bars(cals, R.id.barChartWeek), 0.001f);
		assertArrayEquals(floats(months, 1), bars(cals, R.id.barChartMonth), 0.001f);
		Activity miles = open(MilesActivity.class, AscendEnums.ChartType.MILE, today);
		assertArrayEquals(floats(hours, 2), bars(miles, R.id.barChartDay), 0.001f);
		// Only the miles week chart is checked against the band's stored distance (mode 3); the
		// miles day and month charts use the user's step conversion.
		assertArrayEquals(floats(weekDistance, 3), bars(miles, R.id.barChartWeek), 0.001f);
		assertArrayEquals(floats(months, 2), bars(miles, R.id.barChartMonth), 0.001f);
	}

	/** Steps as each chart shows them: 0 steps, 1 calories, 2 miles from steps, 3 miles from the band's distance. */
	float[] floats(int[] steps, int as) {
		float[] values = new float[steps.length];
		// Mode 0 keeps the steps; modes 1 to 3 go through Utils.round with 2. In mode 3 a distance
		// of 70 becomes 70 * 0.621 / 100 = 0.4347 before rounding.
		for (int i = 0; i < steps.length; i++)
			values[i] = as == 0 ? steps[i] : Utils.round(as == 1 ? user.ConvertStepToCalories(steps[i])
					: as == 2 ? user.ConvertStepToMiles(steps[i]) : steps[i] * 0.621f / 100, 2);
		return values;
	}

	@Test
	public void chartsOfAWeekWithAMayDay() throws Exception {
		// NOW is Wednesday: slots 8 and 9 make 500 in hour 2 and slot 40 makes 1200 in hour 10.
		// Tuesday (one day back) gets 4000 and Sunday (three back) 1000.
		band(NOW, 8, 300);
		band(NOW, 9, 200);
		band(NOW, 40, 1200);
		band(NOW.minusDays(1), 40, 4000);
		band(NOW.minusDays(3), 10, 1000);
		// Four days back is the previous Saturday. It is outside this week's chart but inside
		// June's month bar: 1700 + 4000 + 1000 + 9999 = 16699.
		band(NOW.minusDays(4), 10, 9999);
		// A May day counts only in the month chart, at index 4.
		band(NOW.withMonthOfYear(5).withDayOfMonth(10), 30, 7000);
		int[] hours = new int[24];
		hours[2] = 500;
		hours[10] = 1200;
		check(hours, new int[]{1000, 0, 4000, 1700, 0, 0, 0}, new int[]{0, 0, 0, 0, 7000, 16699, 0, 0, 0, 0, 0, 0},
				new int[]{70, 0, 280, 119, 0, 0, 0});
	}

	@Test
	public void chartsOfJanuaryAndLastYear() throws Exception {
		// Slot 20 is hour 5, and Monday, two days back, is week index 1.
		band(NOW, 20, 800);
		band(NOW.minusDays(2), 30, 3000);
		band(NOW.withMonthOfYear(1).withDayOfMonth(5), 30, 2500);
		// Last year's June day is stored too, yet June's bar is only 800 + 3000 = 3800, so the
		// month chart counts the current year alone.
		band(NOW.minusYears(1), 30, 5000);
		int[] hours = new int[24];
		hours[5] = 800;
		// Week distances are 3000 * 7 / 100 = 210 for Monday and 800 * 7 / 100 = 56 for today.
		check(hours, new int[]{0, 3000, 0, 800, 0, 0, 0}, new int[]{2500, 0, 0, 0, 0, 3800, 0, 0, 0, 0, 0, 0},
				new int[]{0, 210, 0, 56, 0, 0, 0});
	}

	/** On a Sunday each week chart starts with today, Saturday being last week's. */
	@Test
	public void onASundayTheWeekStartsWithToday() throws Exception {
		// Joda weeks begin on Monday, so this is the Sunday after NOW. The Saturday one day
		// earlier is in the same Joda week but not in the chart's week.
		DateTime sunday = NOW.withDayOfWeek(DateTimeConstants.SUNDAY);
		// Re-pins the clock that signIn set to NOW; stop still restores the system clock
		// afterwards.
		DateTimeUtils.setCurrentMillisFixed(sunday.getMillis());
		band(sunday, 36, 600);
		band(sunday.minusDays(1), 36, 900);
		float[] week = {600, 0, 0, 0, 0, 0, 0};
		assertArrayEquals(week, bars(open(StepsActivity.class, AscendEnums.ChartType.STEP, 600), R.id.barChartWeek), 0f);
		assertEquals(user.ConvertStepToCalories(600), bars(open(CaloriesActivity.class, AscendEnums.ChartType.CALORIE, 600), R.id.barChartWeek)[0], 0.01f);
		// 42 is 600 * 7 / 100, the distance band stores for 600 steps, so the miles week bar is 42
		// * 0.621 / 100, about 0.26.
		assertEquals(42 * 0.621f / 100, bars(open(MilesActivity.class, AscendEnums.ChartType.MILE, 600), R.id.barChartWeek)[0], 0.01f);
	}

	/** On a Sunday each week chart opens on today's column, the first, not scrolled past it. */
	@Test
	public void onASundayTheWeekChartShowsToday() throws Exception {
		DateTimeUtils.setCurrentMillisFixed(NOW.withDayOfWeek(DateTimeConstants.SUNDAY).getMillis());
		// The sleep screen is included, and all four screens are opened with chartType STEP.
		for (Class<? extends Activity> type : new Class[]{StepsActivity.class, CaloriesActivity.class, MilesActivity.class, SleepActivity.class}) {
			Activity screen = open(type, AscendEnums.ChartType.STEP, 0);
			screen.findViewById(R.id.btnWeek).performClick();
			ShadowLooper.idleMainLooper();
			View chart = screen.findViewById(R.id.barChartWeek);
			List<String> shown = new ArrayList<String>();
			// The canvas records only text drawn with x inside the chart's width, so labels
			// scrolled out of view are dropped and the first recorded one is the first label drawn
			// in view.
			chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					if (x >= 0 && x <= chart.getWidth())
						shown.add(text);
				}
			});
			// The screen's class name is the failure message, so a failure names the screen.
			assertEquals(type.getSimpleName(), "Sun", shown.get(0));
		}
	}

	/** A live count from the band puts the steps not stored yet into the current hour's bar. */
	@Test
	public void liveStepsFillTheCurrentHour() throws Exception {
		// The 300 stored steps in hour 2 equal the reading the screen opens with.
		band(NOW, 8, 300);
		Activity steps = open(StepsActivity.class, AscendEnums.ChartType.STEP, 300);
		DataInfor live = new DataInfor();
		live.setStep(1000);
		// Delivers a live count of 1000 through the task list's data callback, then runs the UI
		// work it posts.
		AscendApp.getInstance().bleTaskList.getDataCallBack().receiveValue(live);
		ShadowLooper.idleMainLooper();
		float[] hours = new float[24];
		hours[2] = 300;
		// NOW is 14:30, so the 1000 - 300 = 700 steps not yet stored land in hour 14, while hour 2
		// keeps its stored 300.
		hours[14] = 700;
		assertArrayEquals(hours, bars(steps, R.id.barChartDay), 0f);
		assertEquals("1000", Screens.texts(steps.findViewById(R.id.tv_steps)).get(0));
	}
}
