package com.wellalin.bleapp.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellalin.bleapp.AppStart;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.activities.DashboardActivity;
import com.wellalin.bleapp.activities.DeviceListActivity;
import com.wellalin.bleapp.activities.IntroActivity;
import com.wellalin.bleapp.activities.SleepActivity;
import com.wellalin.bleapp.activities.SplashActivity;
import com.wellalin.bleapp.activities.StepsActivity;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.objects.DataInfor;
import com.wellalin.bleapp.objects.PedoMeter;
import com.wellalin.bleapp.tools.SaveDataBase;

import androidx.test.platform.app.InstrumentationRegistry;

import antistatic.spinnerwheel.AbstractWheel;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.band.StandInBand;
import stubs.server.BackendServer;

/** The band jobs, each run whole through the screens, BluetoothAppService and BLETaskList against the stand-in band. */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {
	private StandInBand band;

	@Before
	public void start() throws Exception {
		BackendServer.start();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		band = new StandInBand("A0:B1:C2:D3:E4:F5", "Avia Tempo 1");
		// what a fresh process starts with
		IntroActivity.Reconnect = false;
		DeviceListActivity.bluetoothDevice = null;
	}

	@After
	public void stop() {
		band.shutdown();
		BackendServer.current.stop();
	}

	/** Lets the band and the app's threads work, and the main looper's clock run, until cond holds. */
	private static boolean await(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(10);
		}
		return false;
	}

	/** Pairs the band as the user does: a model on the intro, the band picked in the device list; the intro is returned. */
	private Activity pair(int model) throws Exception {
		band.powerOn();
		Activity intro = Screens.open(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
		pick(intro, model);
		return intro;
	}

	/** On the intro's device panel: the model, the band in the device list, connect; waits for the success panel. */
	private void pick(Activity intro, int model) throws Exception {
		Activity list = deviceList(intro, model);
		ListView rows = list.findViewById(R.id.new_devices);
		assertTrue(await(() -> rows.getCount() == 1));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		list.findViewById(R.id.btn_connect).performClick();
		assertTrue(list.isFinishing());
		shadowOf(intro).receiveResult(new Intent(intro, DeviceListActivity.class), Activity.RESULT_OK, null);
		assertTrue(await(() -> intro.findViewById(R.id.dialog_set_up_microflow_success).getVisibility() == View.VISIBLE));
	}

	/** The intro's device panel, a band model on it, and the device list it opens. */
	private static Activity deviceList(Activity intro, int model) throws Exception {
		intro.findViewById(R.id.bt_reg_device_signin).performClick();
		intro.findViewById(model).performClick();
		intro.findViewById(R.id.bt_setup_microflow).performClick();
		return Screens.open(shadowOf(intro).getNextStartedActivity());
	}

	/** The connection's first push of profile, time and goal is over, and so is the sync that goal starts. */
	private boolean settled() {
		return count(0x27) >= 2 && !AscendApp.getInstance().bleTaskList.syncingData;
	}

	/** How many frames with this code the band has received. */
	private int count(int code) {
		synchronized (band.received) {
			return (int) band.received.stream().filter(f -> (f[0] & 0xFF) == code).count();
		}
	}

	@Test
	public void pairFromIntro() throws Exception {
		band.steps(0, 30, 120).steps(1, 40, 900).sleep(1, 2, 1, 1, 2, 0, 5, 1, 1, 1);
		pair(R.id.tempo);
		assertEquals(band.address, AscendApp.getInstance().getUserInformation().getDeviceAddress());
		assertEquals(band.name, AscendApp.getInstance().getUserInformation().getDeviceName());
		// the first pairing syncs the history the band holds, then reads its firmware version
		assertTrue(await(() -> band.last(0x27) != null));
		assertTrue(AscendApp.getInstance().mPrefs.getString("date_synced", "").length() > 0);
	}

	@Test
	public void smsAndCallNumbersReachBand() throws Exception {
		pair(R.id.tempo);
		// the version read asks for the live readout last: a notice sent while that write is under way would share its characteristic
		assertTrue(await(() -> settled() && count(0x09) >= 2));
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// an SMS-DELIVER from 5551234567: no SMSC, the sender in swapped BCD, then "a" in 7-bit
		sms.putExtra("pdus", new Object[] { HexFormat.of().parseHex("00040A81551532547600006212816123450001" + "61") });
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		assertTrue(await(() -> band.notices.contains("sms:5551234567")));
		Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		call.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5559876543");
		RuntimeEnvironment.getApplication().sendBroadcast(call);
		assertTrue(await(() -> band.notices.contains("call:5559876543")));
		// the SMS was sent first, so by now every frame it gave has reached the band: one
		assertEquals(1, Collections.frequency(band.notices, "sms:5551234567"));
	}

	@Test
	public void goalAndAlarmReachBand() throws Exception {
		band.shutdown();
		band = new StandInBand("A0:B1:C2:D3:E4:F6", "Avia Stride 1");
		pair(R.id.stride);
		assertTrue(await(() -> settled()));
		// what the dashboard sets before it opens the steps and sleep screens
		Constants.chartType = AscendEnums.ChartType.STEP;
		StepsActivity.currentData = SleepActivity.currentData = new DataInfor();
		Activity steps = Screens.open(new Intent(RuntimeEnvironment.getApplication(), StepsActivity.class));
		steps.findViewById(R.id.btn_goal).performClick();
		((AbstractWheel) steps.findViewById(R.id.wheelCalories)).setCurrentItem(113);
		steps.findViewById(R.id.btn_save_goal).performClick();
		assertTrue(await(() -> band.goal == 12300));
		// a saved goal starts a sync, and the band's settings wait for its end, when the firmware version is read
		assertTrue(await(() -> count(0x27) >= 3));
		Activity sleep = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SleepActivity.class));
		sleep.findViewById(R.id.btn_schedule).performClick();
		Dialog wake = ShadowDialog.getLatestDialog();
		((AbstractWheel) wake.findViewById(R.id.wheelSchedule)).setCurrentItem(13);
		wake.findViewById(R.id.btn_schedule_bedtime).performClick();
		assertTrue(await(() -> "06:30".equals(band.alarm)));
	}

	@Test
	public void liveStepsReachDashboard() throws Exception {
		pair(R.id.tempo);
		assertTrue(await(() -> settled()));
		Activity dash = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
		TextView steps = dash.findViewById(R.id.tv_steps);
		band.walk(4321);
		assertTrue(await(() -> "4321".equals(steps.getText().toString())));
	}

	@Test
	public void historySyncStoresEachDay() throws Exception {
		band.steps(2, 10, 500).steps(2, 11, 700).steps(1, 40, 1500).sleep(1, 4, 0, 0, 1, 2, 3, 0, 0, 0).sleep(1, 5, 9, 9, 9, 9, 9, 1, 1, 1);
		pair(R.id.tempo);
		assertTrue(await(() -> settled()));
		PedoMeter twoDaysAgo = stored(2), yesterday = stored(1);
		assertEquals(1200, twoDaysAgo.steps);
		assertEquals(700, twoDaysAgo.stepsDaily[11]);
		assertEquals(1500, yesterday.steps);
		assertEquals(3, yesterday.sleptQuality[4]);
		assertEquals(2, yesterday.sleptQuality[5]);
		assertEquals(30, yesterday.sleepTime);
		// the dashboard's sync link fetches what the band has counted since, behind its progress dialog
		Activity dash = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
		band.walk(800);
		dash.findViewById(R.id.tv_reconnect).performClick();
		assertTrue(AscendApp.getInstance().progressDialog.isShowing());
		assertTrue(await(() -> !AscendApp.getInstance().progressDialog.isShowing()));
		assertEquals(800, stored(0).steps);
	}

	private static PedoMeter stored(int daysBack) {
		org.joda.time.DateTime day = org.joda.time.DateTime.now().minusDays(daysBack);
		return SaveDataBase.getPedometerInfo(RuntimeEnvironment.getApplication(), day.getDayOfMonth(), day.getMonthOfYear(), day.getYear());
	}

	@Test
	public void reconnectsSavedBandFromDashboard() throws Exception {
		// a band paired in an earlier run of the app
		AscendApp.getInstance().getUserInformation().setDeviceAddress(band.address);
		AscendApp.getInstance().getUserInformation().saveUserInformation();
		band.steps(1, 40, 1500).powerOn();
		// the splash screen's wait lets the app bind its Bluetooth service
		assertTrue(await(() -> AscendApp.getInstance().mService != null));
		Activity dash = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
		assertTrue(await(() -> AscendApp.getInstance().mDevice != null && band.last(0x27) != null));
		assertEquals(1500, stored(1).steps);
		// the link lost: the reconnect link shows, and the band is found again once back in range
		View reconnect = dash.findViewById(R.id.tv_reconnect_again);
		band.powerOff();
		assertTrue(await(() -> reconnect.getVisibility() == View.VISIBLE && AscendApp.getInstance().mDevice == null));
		band.powerOn();
		assertTrue(await(() -> AscendApp.getInstance().mDevice != null && reconnect.getVisibility() == View.INVISIBLE));
		TextView steps = dash.findViewById(R.id.tv_steps);
		band.walk(250);
		assertTrue(await(() -> "250".equals(steps.getText().toString())));
	}

	@Test
	public void repairsThroughIntroFromDashboard() throws Exception {
		band.powerOn();
		Activity dash = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Activity intro = Screens.open(shadowOf(dash).getNextStartedActivity());
		assertEquals(View.VISIBLE, intro.findViewById(R.id.dialog_reg_device_signin).getVisibility());
		pick(intro, R.id.tempo);
		// a re-pair restarts the live readout only: no history is fetched
		assertTrue(await(() -> band.last(0x09) != null));
		assertEquals(null, band.last(0x43));
	}

	@Test
	public void sleepModeAndWake() throws Exception {
		AppStart.signIn("sleeper@example.com", "secret1", false);
		pair(R.id.tempo);
		assertTrue(await(() -> settled()));
		// what the dashboard sets before it opens the sleep screen
		Constants.chartType = AscendEnums.ChartType.SLEEP;
		SleepActivity.currentData = new DataInfor();
		Activity sleep = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SleepActivity.class));
		sleep.findViewById(R.id.btn_bedtime).performClick();
		Screens.open(shadowOf(sleep).getNextStartedActivity());
		assertTrue(await(() -> band.sleeping));
		// the app relaunched while asleep asks to wake
		Activity splash = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		Intent asleep = shadowOf(splash).getNextStartedActivity();
		assertTrue(asleep.getBooleanExtra("show_dialog_wake_up", false));
		Activity mode = Screens.open(asleep);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ready).performClick();
		assertTrue(await(() -> !band.sleeping));
		assertEquals(DashboardActivity.class.getName(), shadowOf(mode).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bluetoothOffAsksToTurnItOn() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity intro = Screens.open(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
		intro.findViewById(R.id.bt_reg_device_signin).performClick();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(intro).getNextStartedActivity().getAction());
	}

	@Test
	public void noBandFoundListsNothing() throws Exception {
		Activity intro = Screens.open(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
		Activity list = deviceList(intro, R.id.tempo);
		await(() -> false);
		assertEquals(0, ((ListView) list.findViewById(R.id.new_devices)).getCount());
		list.findViewById(R.id.btn_connect).performClick();
		assertEquals("Select device to Connect.", ShadowToast.getTextOfLatestToast());
		assertTrue(!list.isFinishing());
	}

	@Test
	public void otherPairedDevicesLeaveTheBandListed() throws Exception {
		// paired with the phone: a device with no name, and an older band of the model
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice older = adapter.getRemoteDevice("A0:B1:C2:D3:E4:10");
		shadowOf(older).setName("Avia Tempo 12");
		shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(adapter.getRemoteDevice("11:22:33:44:55:66"), older)));
		band.powerOn();
		Activity list = deviceList(Screens.open(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)), R.id.tempo);
		ListView rows = list.findViewById(R.id.new_devices);
		assertTrue(await(() -> rows.getCount() == 2));
	}

	@Test
	public void rowPickedInScrolledListThenListFilledAgain() throws Exception {
		// twenty more bands of the model paired with the phone: more rows than the list shows at once
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = new HashSet<>();
		for (int i = 20; i < 40; i++) {
			BluetoothDevice other = adapter.getRemoteDevice("A0:B1:C2:D3:E5:" + i);
			shadowOf(other).setName("Avia Tempo " + i);
			bonded.add(other);
		}
		shadowOf(adapter).setBondedDevices(bonded);
		band.powerOn();
		Activity list = deviceList(Screens.open(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)), R.id.tempo);
		ListView rows = list.findViewById(R.id.new_devices);
		assertTrue(await(() -> rows.getCount() == 21));
		rows.setSelection(20);
		shadowOf(Looper.getMainLooper()).idle();
		rows.performItemClick(rows.getChildAt(20 - rows.getFirstVisiblePosition()), 20, 20);
		// back on the screen, the list fills again from the paired bands: the pick went with the old list
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
		list.findViewById(R.id.btn_connect).performClick();
		assertEquals("Select device to Connect.", ShadowToast.getTextOfLatestToast());
		assertTrue(!list.isFinishing());
	}

	@Test
	public void scanStoppedBeforeItsTimeoutStaysStopped() throws Exception {
		assertTrue(await(() -> AscendApp.getInstance().mService != null));
		AscendApp.getInstance().mService.scan(true);
		AscendApp.getInstance().mService.scan(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
	}

	@Test
	public void syncThatTimesOutClosesItsDialog() throws Exception {
		band.steps(1, 40, 1500);
		pair(R.id.tempo);
		assertTrue(await(() -> settled()));
		Activity dash = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
		dash.findViewById(R.id.tv_reconnect).performClick();
		assertTrue(await(() -> !AscendApp.getInstance().progressDialog.isShowing()));
		// a finished sync's timeout is let go; the next sync, which the band leaves unanswered, gets its own
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		band.unanswered.add(0x43);
		dash.findViewById(R.id.tv_reconnect).performClick();
		assertTrue(AscendApp.getInstance().progressDialog.isShowing());
		// (1 day + 2) * 6 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertTrue(await(() -> !AscendApp.getInstance().progressDialog.isShowing()));
	}
}
