/*
 * Base activity that picks chart colours from Constants.chartType in onCreate and, on each resume,
 * hands its dataCallBack to the app's bleTaskList. The callback drops null data and forwards the
 * rest to onReceiveDataBluetooth on the UI thread. There the data is stored in the static
 * currentData, which subclasses can override or read. getSmartGoal and getSleepSmartGoal derive
 * goals from the pedometer records stored in SaveDataBase.
 */
package com.wellalin.bleapp.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.wellalin.bleapp.Chart.CustomCombinedChart;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.objects.DataInfor;
import com.wellalin.bleapp.objects.PedoMeter;
import com.wellalin.bleapp.tools.DataCallBack;
import com.wellalin.bleapp.tools.SaveDataBase;

import java.util.ArrayList;
import java.util.List;

public class AscendBaseActivity extends FragmentActivity {
	public static String TAG = AscendBaseActivity.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance of this class and its subclasses, and holds the
	 * last data received by any of them.
	 */
	public static DataInfor currentData;
	public CustomCombinedChart barChartDay, barChartWeek, barChartMonth; // the
	// bar chart
	// graph
	public PedoMeter mDayPedoMeter;
	public ArrayList<String> arr_week_of_year = new ArrayList<String>();
	public ArrayList<String> arr_month_of_year = new ArrayList<String>();
	protected int colorWhite, colorLightGray, colorText, colorView;
	Handler handler;
	protected boolean googlePlayServiceStatus;
	protected float left_right_chart;
	protected float offset_top;
	protected float offset_bottom;
	protected float height_dp;
	protected float corner_round_shadow_chart;
	protected float bottom_label;

	/**
	 * Index is the hour of day; index 0 is labelled "12AM" and index 12 "12PM".
	 */
	protected String[] mDaily = { "12AM", "1AM", "2AM", "3AM", "4AM", "5AM",
			"6AM", "7AM", "8AM", "9AM", "10AM", "11AM", "12PM", "1PM", "2PM",
			"3PM", "4PM", "5PM", "6PM", "7PM", "8PM", "9PM", "10PM", "11PM" };

	/**
	 * Used as is only when chartType matches none of the cases in onCreate.
	 */
	public int color_chart = Color.parseColor("#f3921d");
	protected List<PedoMeter> lstWeekReport = new ArrayList<PedoMeter>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		colorWhite = Color.parseColor("#ffffff");
		colorLightGray = Color.parseColor("#96928f");

		// Each case sets colorView, colorText and color_chart to one colour, and MILE and SLEEP
		// share the same one. Any other chart type leaves colorView and colorText at 0.
		switch (Constants.chartType) {
		case CALORIE:
			color_chart = Color.parseColor("#e0483e");
			colorView = Color.parseColor("#e0483e");
			colorText = Color.parseColor("#e0483e");
			break;
		case MILE:
			color_chart = Color.parseColor("#2076f2");
			colorView = Color.parseColor("#2076f2");
			colorText = Color.parseColor("#2076f2");
			break;
		case STEP:
			color_chart = Color.parseColor("#f8971d");
			colorView = Color.parseColor("#f8971d");
			colorText = Color.parseColor("#f8971d");
			break;
		case SLEEP:
			color_chart = Color.parseColor("#2076f2");
			colorView = Color.parseColor("#2076f2");
			colorText = Color.parseColor("#2076f2");
			break;
		default:
			break;

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		AscendApp.getInstance().bleTaskList.setDataCallBack(dataCallBack);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	/**
	 * The base version only stores the data; subclasses override it to react.
	 */
	protected void onReceiveDataBluetooth(DataInfor dataInfor) {
		currentData = dataInfor;

	}

	/**
	 * Needs at least seven stored records, otherwise it returns 0. Records are walked in list
	 * order and counted when steps are at least 200 or activityTime at least 240, stopping at the
	 * seventh. With fewer than seven qualifying records it also returns 0. The result is the
	 * truncated average plus a truncated tenth of it: seven days totalling 14005 give 2000 + 200 =
	 * 2200.
	 */
	public int getSmartGoal() {
		int Steps = 0;
		List<PedoMeter> lstPedometer = SaveDataBase.getAllPedometerInfor(this);
		if (lstPedometer.size() >= 7) {
			int countProcess = 0;
			for (PedoMeter temp : lstPedometer) {
				if (temp.steps >= 200 || temp.activityTime >= 240) {

					// A record that qualifies only by activityTime but has zero steps is skipped
					// and not counted.
					if (temp.steps == 0) {
						continue;
					}

					countProcess++;
					Steps += temp.steps;
					if (countProcess == 7) {
						break;
					}
				}
			}
			if (countProcess < 7) {
				return 0;
			}
			Steps = Steps / 7 + (Steps / 7 * 10) / 100;
		}
		return Steps;
	}

	/**
	 * Same rule as getSmartGoal, counting records with activityTime of at least 240; 7 days
	 * totalling 2800 gives 400 + 40 = 440.
	 */
	public int getSleepSmartGoal() {
		int Sleep = 0;
		List<PedoMeter> lstPedometer = SaveDataBase.getAllPedometerInfor(this);
		if (lstPedometer.size() >= 7) {
			int countProcess = 0;
			for (PedoMeter temp : lstPedometer) {
				if (temp.activityTime >= 240) {
					countProcess++;
					// Sums getSleepTime, not activityTime, so the test field and the summed field
					// differ.
					Sleep += temp.getSleepTime();
					if (countProcess == 7) {
						break;
					}
				}
			}
			// Enough records overall still returns 0 when fewer than seven have activityTime of at
			// least 240.
			if (countProcess < 7) {
				return 0;
			}
			Sleep = Sleep / 7 + (Sleep / 7 * 10) / 100;
		}
		return Sleep;
	}

	// Convert HEX TO INT
	public static int convert(int n) {
		// Reads the decimal digits of n as hex, so convert(25) gives 37 (0x25). Positive inputs of
		// 80000000 or more exceed int and throw NumberFormatException.
		String hexStr = String.valueOf(n);
		return Integer.valueOf(hexStr, 16);
	}

	/**
	 * Null data is dropped. Other data is posted through runOnUiThread, so onReceiveDataBluetooth
	 * and its overrides run on the UI thread.
	 */
	DataCallBack dataCallBack = new DataCallBack() {
		@Override
		public void receiveValue(final DataInfor dataInfor) {

			if (dataInfor != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onReceiveDataBluetooth(dataInfor);
					}
				});
			}

		}

	};

}
