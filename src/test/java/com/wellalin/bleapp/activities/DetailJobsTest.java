/*
 * Exercises the detail screens beyond their charts: the goal panel and its wheel, the run button's
 * calendar intent and the pager of tip articles. Each test runs with a stub backend started and an
 * account signed in. band puts a shadow GATT into the app's Bluetooth service, so a saved goal can
 * be read back as the bytes written to the pedometer characteristic. saveGoal drives the goal
 * panel from opening to closing, and tips walks three pager pages of one screen, collecting the
 * URL each article loads. Screens are opened and filled with stored days through
 * DetailChartsTest's open and band.
 */
package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellalin.bleapp.AppStart;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums.ChartType;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.services.BluetoothAppService;

import antistatic.spinnerwheel.WheelHorizontalView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** The goal wheels, "schedule a run" and the tips tab of the steps, calories, miles and sleep screens. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

	@Before
	public void signIn() throws Exception {
		BackendServer.start();
		AppStart.signIn("eve@example.com", "secret1", false);
	}

	@After
	public void stop() {
		BackendServer.current.stop();
	}

	/** A connected band: the app's service holds a GATT with the pedometer service, which keeps what is written. */
	static ShadowBluetoothGatt band() {
		// Waits until the app's service exists, since the GATT built below is placed into it.
		Screens.waitFor(() -> AscendApp.getInstance().mService != null);
		BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		// Only the pedometer service with its writable send characteristic is offered; the goal
		// frame in the test below is read back from this GATT.
		BluetoothGattService service = new BluetoothGattService(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothAppService.UUID_PEDOMETER_SEND, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		// A callback that ignores every event is registered before services are discovered.
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
		});
		shadowOf(gatt).addDiscoverableService(service);
		gatt.discoverServices();
		// The shadow GATT replaces the service's own, with enableNotification set to true.
		AscendApp.getInstance().mService.mBluetoothGatt = gatt;
		AscendApp.getInstance().mService.enableNotification = true;
		return shadowOf(gatt);
	}

	/** Opens the goal panel, turns the wheel to an item and saves; the panel closes. */
	static void saveGoal(Activity screen, int item) {
		screen.findViewById(R.id.btn_goal).performClick();
		// The panel is checked only after one second of main-looper work has run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rlt_Savesmartgoal).getVisibility());
		((WheelHorizontalView) screen.findViewById(R.id.wheelCalories)).setCurrentItem(item);
		// Saving hides the panel at once; the looper is not idled before the check.
		screen.findViewById(R.id.btn_save_goal).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.rlt_Savesmartgoal).getVisibility());
	}

	static String text(Activity screen, int id) {
		// The first text that Screens.texts finds in the view.
		return Screens.texts(screen.findViewById(id)).get(0);
	}

	@Test
	public void stepGoalIsSavedAndSentToTheBand() throws Exception {
		ShadowBluetoothGatt band = band();
		// Days 1 to 7 back each get 7000 + day steps in hour 10 (slot 40); day 8 back gets only
		// 100.
		for (int day = 1; day <= 8; day++)
			DetailChartsTest.band(DateTime.now().minusDays(day), 40, day == 8 ? 100 : 7000 + day);
		Activity steps = DetailChartsTest.open(StepsActivity.class, ChartType.STEP, 0);
		// Before any save, the steps goal shows 10000.
		assertEquals("10000", text(steps, R.id.tv_smart_goal));
		// Wheel item 110 gives a 12000-step goal, which is shown on the screen and stored in the
		// user profile.
		saveGoal(steps, 110);
		assertEquals("7704 Steps per day", ((TextView) steps.findViewById(R.id.tv_smart_goal_current)).getText().toString());
		assertEquals("12000", text(steps, R.id.tv_smart_goal));
		assertEquals(12000, UserInfo.getUserInformation().getStepGoal(), 0);
		// The frame goes out after the save, so the test waits for a write to reach the shadow
		// GATT.
		assertTrue(Screens.waitFor(() -> band.getLatestWrittenBytes() != null));
		byte[] frame = band.getLatestWrittenBytes();
		// Only the first four bytes are checked: bytes 2 and 3 are 12000 big-endian (0x2E * 256 +
		// 0xE0 = 11776 + 224).
		assertArrayEquals(new byte[]{11, 0, 0x2E, (byte) 0xE0}, new byte[]{frame[0], frame[1], frame[2], frame[3]});
	}

	@Test
	public void caloriesAndMilesGoalsSetTheStepGoal() throws Exception {
		Activity cals = DetailChartsTest.open(CaloriesActivity.class, ChartType.CALORIE, 0);
		// On the calories screen, item 60 gives 300 calories, stored as a 7500-step goal.
		saveGoal(cals, 60);
		assertEquals("300", text(cals, R.id.tv_smart_goal));
		assertEquals(7500, UserInfo.getUserInformation().getStepGoal(), 0);
		Activity miles = DetailChartsTest.open(MilesActivity.class, ChartType.MILE, 0);
		// The miles screen, opened later, shows the 7500-step goal as 1.88, so the goal is one
		// stored value shown in each screen's unit.
		assertEquals("1.88", text(miles, R.id.tv_smart_goal));
		// Item 3 gives 3.00 miles, which sets the step goal to 12000.
		saveGoal(miles, 3);
		assertEquals("3.00", text(miles, R.id.tv_smart_goal));
		assertEquals(12000, UserInfo.getUserInformation().getStepGoal(), 0);
	}

	@Test
	public void scheduleARunOpensTheCalendar() throws Exception {
		// Each screen here is opened with chartType STEP; only the run button is checked.
		for (Class<? extends Activity> type : new Class[]{StepsActivity.class, CaloriesActivity.class, MilesActivity.class}) {
			Activity screen = DetailChartsTest.open(type, ChartType.STEP, 0);
			screen.findViewById(R.id.bt_schedule).performClick();
			// Takes the intent the click started without running it.
			Intent calendar = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_INSERT, calendar.getAction());
			assertEquals("Go for run", calendar.getStringExtra(CalendarContract.Events.TITLE));
		}
	}

	/** Each tip page of a screen, reached with the next button, opens its own article. */
	static void tips(Activity screen, int tab, Set<String> urls) throws Exception {
		// The tab is clicked once; after that, pages are reached only through the next button.
		screen.findViewById(tab).performClick();
		for (int page = 0; page < 3; page++) {
			// Idling attaches the page's fragment, which is found by the tag FragmentPagerAdapter
			// gives a page: android:switcher:, the pager id and the position.
			ShadowLooper.idleMainLooper();
			((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)
					.getView().findViewById(R.id.logo).performClick();
			// The article screen is opened from the intent the logo started, so its WebView has
			// loaded a URL to read.
			Activity article = Screens.open(shadowOf(screen).getNextStartedActivity());
			urls.add(shadowOf((WebView) article.findViewById(R.id.webView1)).getLastLoadedUrl());
			// Moves to the next page; after the third page this click leads to no further check.
			screen.findViewById(R.id.btn_tip_next).performClick();
		}
	}

	@Test
	public void tipPagesOpenTheirArticles() throws Exception {
		// A set, so a URL opened twice counts once.
		Set<String> urls = new HashSet<String>();
		tips(DetailChartsTest.open(StepsActivity.class, ChartType.STEP, 0), R.id.tvTips, urls);
		tips(DetailChartsTest.open(CaloriesActivity.class, ChartType.CALORIE, 0), R.id.tvTips, urls);
		tips(DetailChartsTest.open(MilesActivity.class, ChartType.MILE, 0), R.id.tvTips, urls);
		tips(DetailChartsTest.open(SleepActivity.class, ChartType.SLEEP, 0), R.id.tvTipsSleep, urls);
		// Four screens of three pages each: 12 means every page opened a different article.
		assertEquals(12, urls.size());
	}

	@Test
	public void tipWithoutNetworkWarns() throws Exception {
		Activity steps = DetailChartsTest.open(StepsActivity.class, ChartType.STEP, 0);
		// The active network is cleared after the screen has opened, so only the tip click sees no
		// network.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		steps.findViewById(R.id.tvTips).performClick();
		ShadowLooper.idleMainLooper();
		// findViewById returns the first logo in the screen's view tree.
		steps.findViewById(R.id.logo).performClick();
		assertTrue(ShadowToast.showedToast("Network not available."));
		// No article screen is started without a network.
		assertEquals(null, shadowOf(steps).getNextStartedActivity());
	}
}
