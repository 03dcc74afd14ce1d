/*
 * Opens each activity of the app once, collects each failure instead of stopping at the first,
 * then asserts the collection is empty. The statics that screens read on creation (the current
 * reading, the meal, the log day and the OTA device) are filled before any screen opens. chartType
 * and the task list's Bluetooth device are set just before the screens opened after them.
 */
package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.objects.DataInfor;
import com.wellalin.bleapp.objects.MealObj;
import com.wellalin.bleapp.objects.NutritionixInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the app opens from the intent its callers send, with the statics they set. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenTest {

	/**
	 * Failures as "ScreenName: exception", gathered across every open in the one test.
	 */
	private final List<String> failed = new ArrayList<String>();

	private void open(Class<? extends Activity> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		// Any Throwable, errors included, is caught so the remaining screens still open; the stack
		// trace is printed to show the cause.
		try {
			Screens.open(intent);
		} catch (Throwable e) {
			e.printStackTrace();
			failed.add(screen.getSimpleName() + ": " + e);
		}
	}

	@Test
	public void everyScreenOpens() {
		DataInfor today = new DataInfor();
		// One empty reading is shared by the five screens that keep their own current-data static.
		AscendBaseActivity.currentData = today;
		SleepActivity.currentData = today;
		StartRunActivity.currentDataInfor = today;
		RunActivity.currentDataInfor = today;
		FeelgoodActivity.currentDataInfor = today;
		MealObj meal = new MealObj();
		meal.setNutritionixInfo(new NutritionixInfo());
		// The meal carries an empty NutritionixInfo rather than none.
		GlobalValue.mealObj = meal;
		LogmeanActivity.LogDay = "2026-12-18";
		TempoOTAActivity.deviceName = "Tempo";
		TempoOTAActivity.deviceAddress = "00:11:22:33:44:55";

		open(SplashActivity.class, new Intent());
		open(IntroActivity.class, new Intent());
		open(DeviceListActivity.class, new Intent());
		open(RegisterActivity.class, new Intent());
		// The register screen is opened once plainly, then once for each value of the edit extra.
		for (String edit : new String[]{"height", "weight", "age_gender"})
			open(RegisterActivity.class, new Intent().putExtra("edit", edit));
		open(DashboardActivity.class, new Intent());
		// Each chart screen is opened right after chartType is set to its own type.
		Constants.chartType = AscendEnums.ChartType.STEP;
		open(StepsActivity.class, new Intent());
		Constants.chartType = AscendEnums.ChartType.CALORIE;
		open(CaloriesActivity.class, new Intent());
		Constants.chartType = AscendEnums.ChartType.MILE;
		open(MilesActivity.class, new Intent());
		Constants.chartType = AscendEnums.ChartType.SLEEP;
		open(SleepActivity.class, new Intent());
		open(SleepModeActivity.class, new Intent().putExtra("show_dialog_wake_up", true));
		open(LogmeanActivity.class, new Intent());
		open(FoodGeniusNew.class, new Intent());
		open(ScanCodeActivity.class, new Intent());
		open(NutritionixSearchActivity.class, new Intent());
		open(NutritionixFactsActivity.class, new Intent());
		open(FoodGeniusActivity.class, new Intent());
		open(DetailMealActivity.class, new Intent());
		// chartType is set back to MILE before the start-run screen opens.
		Constants.chartType = AscendEnums.ChartType.MILE;
		open(StartRunActivity.class, new Intent());
		// playlist_id is passed as a long, -1.
		open(RunActivity.class, new Intent().putExtra("playlist_id", -1L));
		open(CameraActivity.class, new Intent());
		open(FeelgoodActivity.class, new Intent().putExtra("time_run", 600));
		open(ChangeBackgroundActivity.class, new Intent());
		open(TipsWebviewActivity.class, new Intent().putExtra("FAQ", true));
		// A remote device is placed in the task list before the two OTA screens open.
		AscendApp.getInstance().bleTaskList.bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		open(StrideOTAActivity.class, new Intent());
		open(TempoOTAActivity.class, new Intent());
		// Comparing with an empty list makes the failure message name every screen that failed.
		assertEquals(new ArrayList<String>(), failed);
	}
}
