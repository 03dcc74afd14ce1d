package com.wellalin.bleapp.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.activities.DashboardActivity;
import com.wellalin.bleapp.activities.DeviceListActivity;
import com.wellalin.bleapp.activities.IntroActivity;
import com.wellalin.bleapp.activities.SleepActivity;
import com.wellalin.bleapp.activities.StepsActivity;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.objects.DataInfor;

import antistatic.spinnerwheel.AbstractWheel;

import java.time.Duration;
import java.util.HexFormat;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
		intro.findViewById(R.id.bt_reg_device_signin).performClick();
		intro.findViewById(model).performClick();
		intro.findViewById(R.id.bt_setup_microflow).performClick();
		Activity list = Screens.open(shadowOf(intro).getNextStartedActivity());
		ListView rows = list.findViewById(R.id.new_devices);
		assertTrue(await(() -> rows.getCount() == 1));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		list.findViewById(R.id.btn_connect).performClick();
		assertTrue(list.isFinishing());
		shadowOf(intro).receiveResult(new Intent(intro, DeviceListActivity.class), Activity.RESULT_OK, null);
		assertTrue(await(() -> intro.findViewById(R.id.dialog_set_up_microflow_success).getVisibility() == View.VISIBLE));
		return intro;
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
		assertTrue(await(() -> band.last(0x27) != null));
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
	}

	@Test
	public void goalAndAlarmReachBand() throws Exception {
		band.shutdown();
		band = new StandInBand("A0:B1:C2:D3:E4:F6", "Avia Stride 1");
		pair(R.id.stride);
		assertTrue(await(() -> band.last(0x27) != null));
		// what the dashboard sets before it opens the steps and sleep screens
		Constants.chartType = AscendEnums.ChartType.STEP;
		StepsActivity.currentData = SleepActivity.currentData = new DataInfor();
		Activity steps = Screens.open(new Intent(RuntimeEnvironment.getApplication(), StepsActivity.class));
		steps.findViewById(R.id.btn_goal).performClick();
		((AbstractWheel) steps.findViewById(R.id.wheelCalories)).setCurrentItem(113);
		steps.findViewById(R.id.btn_save_goal).performClick();
		assertTrue(await(() -> band.goal == 12300));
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
		assertTrue(await(() -> band.last(0x27) != null));
		Activity dash = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
		TextView steps = dash.findViewById(R.id.tv_steps);
		band.walk(4321);
		assertTrue(await(() -> "4321".equals(steps.getText().toString())));
	}
}
