/*
 * Checks the dashboard against today's data. Each test signs in one fixed user with a fresh
 * backend. It seeds today's pedometer record through SaveDataBase and meals through the backend,
 * then opens DashboardActivity and fires the band's sync-complete callback. Results are read from
 * the view text, from log entries tagged "result_update_steps" that record the step upload, from
 * the share intent, from posted notifications, and from Intercom event names read by reflection.
 */
package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.wellalin.bleapp.AppStart;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.objects.PedoMeter;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.tools.SaveDataBase;

import io.intercom.android.sdk.Intercom;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackendServer;

/** The dashboard's totals of today, the step upload after a sync, sharing, and the goal-reached notices. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

	/**
	 * The signed-in user; its token authorizes the meal posts.
	 */
	UserInfo user;

	@Before
	public void signIn() throws Exception {
		BackendServer.start();
		user = AppStart.signIn("gil@example.com", "secret1", false);
	}

	@After
	public void stop() {
		BackendServer.current.stop();
	}

	/** Today as the band's sync stores it: steps, calories (hundredths), distance (tens of metres), and a night of sleep. */
	static void today(int steps, int calories, int distance, int sleptSlots) {
		DateTime now = DateTime.now();
		// Loads the stored record for today's day, month and year; its fields are overwritten and
		// the record is saved back.
		PedoMeter day = SaveDataBase.getPedometerInfo(RuntimeEnvironment.getApplication(), now.getDayOfMonth(), now.getMonthOfYear(), now.getYear());
		day.steps = steps;
		day.stepsDaily[0] = steps;
		day.calories = calories;
		day.distance = distance;
		for (int i = 0; i < sleptSlots; i++)
			day.slept[i] = 15;
		SaveDataBase.savePedometerInfo(RuntimeEnvironment.getApplication(), day);
	}

	/** A meal logged on the backend today, as the meal screens post it. */
	void meal(int calories) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.current.url + "/api/hits/nutrition").openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("api_token=" + user.getUserToken() + "&product_name=Oats&number_of_calories=" + calories).getBytes(StandardCharsets.UTF_8));
		}
		// Opening the input stream sends the request and waits for the reply; the body is then
		// discarded.
		http.getInputStream().close();
	}

	static Activity dashboard() throws Exception {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
	}

	static String text(Activity screen, int id) {
		return DetailJobsTest.text(screen, id);
	}

	/** The band ends its sync: today's stored day becomes the dashboard's reading. */
	static void syncEnds() {
		AscendApp.getInstance().detailInformationCallBack.CompletedSynData();
		// Waits until the upload result has been logged under that tag; the first test reads its
		// first entry.
		Screens.waitFor(() -> !ShadowLog.getLogsForTag("result_update_steps").isEmpty());
	}

	@SuppressWarnings("unchecked")
	static List<String> events() throws Exception {
		// "events" is a private field of the Intercom client object. Each entry's key is an event
		// name, collected in order.
		Field field = Intercom.class.getDeclaredField("events");
		field.setAccessible(true);
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, ?> e : (List<Map.Entry<String, ?>>) field.get(Intercom.client()))
			names.add(e.getKey());
		return names;
	}

	@Test
	public void todaysTotalsAfterASyncAreShownUploadedAndShared() throws Exception {
		today(4000, 20000, 280, 30);
		meal(350);
		meal(450);
		Activity home = dashboard();
		// The two meals add up, 350 + 450 = 800, shown with two decimals.
		assertTrue(Screens.waitFor(() -> text(home, R.id.tv_cals_in).equals("800.00")));
		syncEnds();
		assertEquals("4000", text(home, R.id.tv_steps));
		assertEquals(String.format("%.2f", user.ConvertStepToMiles(4000)), text(home, R.id.tv_miles));
		// 20000 hundredths of a calorie show as 200.
		assertEquals("200", text(home, R.id.tv_calories));
		assertEquals("07:30h", text(home, R.id.tv_sleep));
		assertTrue(ShadowLog.getLogsForTag("result_update_steps").get(0).msg.contains("\"steps\":4000"));
		home.findViewById(R.id.btn_share).performClick();
		String shared = shadowOf(home).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		// The share text uses the same totals, with the steps printed as a float, 4000.0.
		assertTrue(shared, shared.startsWith("I took 4000.0 steps, travelled 1.74 miles, and burned 200.00 calories"));
		home.findViewById(R.id.arc_progress).performClick();
		// Tapping the progress arc opens the steps screen, which shows the same count.
		assertEquals("4000", text(Screens.open(shadowOf(home).getNextStartedActivity()), R.id.tv_steps));
	}

	@Test
	public void aRestDaysCaloriesReadTheSameEachTime() throws Exception {
		today(5, 150000, 0, 0);
		Activity home = dashboard();
		syncEnds();
		assertEquals("5", text(home, R.id.tv_steps));
		// The test requires 15 both on screen and in the upload for this record.
		assertEquals("15", text(home, R.id.tv_calories));
		assertEquals("00:00h", text(home, R.id.tv_sleep));
		assertTrue(ShadowLog.getLogsForTag("result_update_steps").get(0).msg.contains("\"calories\":15"));
	}

	@Test
	public void noStoredDayAndNoNetwork() throws Exception {
		meal(700);
		// With no active network the upload is not attempted and the meal total is not fetched.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity home = dashboard();
		// Called directly instead of through syncEnds, because no upload log is expected to
		// appear; the looper is idled for one second instead.
		AscendApp.getInstance().detailInformationCallBack.CompletedSynData();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Everything reads zero, including calories in, even though a 700-calorie meal was logged
		// before the network went off.
		assertEquals("0 0.00 0.00 00:00h", text(home, R.id.tv_steps) + " " + text(home, R.id.tv_miles) + " "
				+ text(home, R.id.tv_cals_in) + " " + text(home, R.id.tv_sleep));
		assertTrue(ShadowLog.getLogsForTag("result_update_steps").isEmpty());
		home.findViewById(R.id.arc_progress).performClick();
		Activity steps = Screens.open(shadowOf(home).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The day chart's 24 bars are all zero.
		assertArrayEquals(new float[24], DetailChartsTest.bars(steps, R.id.barChartDay), 0f);
		steps.findViewById(R.id.btn_goal).performClick();
		assertEquals("processing SmartGoal", text(steps, R.id.tv_smart_goal_current));
	}

	@Test
	public void stepGoalNoticeOpensTheDashboard() throws Exception {
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// 9999 posts no notice; 10000 posts one, and 10500 does not post a second.
		AscendApp.getInstance().processNotification(9999);
		assertEquals(0, shadowOf(notices).size());
		AscendApp.getInstance().processNotification(10000);
		AscendApp.getInstance().processNotification(10500);
		assertEquals(1, shadowOf(notices).size());
		// The notification's content intent opens DashboardActivity.
		Intent opens = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(DashboardActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(List.of("reached-activity-goal"), events());
	}

	@Test
	public void sleepAndFoodGoalEventsOncePerDay() throws Exception {
		today(0, 0, 0, 44);
		meal(1200);
		meal(900);
		for (int i = 0; i < 2; i++) {
			// The static total is reset before each open, so the wait sees the value that this
			// open recomputes, 1200 + 900 = 2100.
			LogmeanActivity.totalCaloriesInDay = 0;
			dashboard();
			assertTrue(Screens.waitFor(() -> LogmeanActivity.totalCaloriesInDay == 2100));
		}
		// Both goal events appear once each even though the dashboard was opened twice.
		assertEquals(List.of("reached-activity-goal", "reached-foodgenius-goal"), events());
	}
}
