/*
 * Shows today's distance walked and the progress toward a daily miles goal, with bar charts of
 * miles per hour today, per day this week and per month this year. onCreate looks up the views,
 * sets up the three charts and builds their label lists, and fills the goal wheel. onResume
 * reloads today's pedometer record and restyles the tabs and range buttons. It then fills the
 * header from the inherited currentData and sizes the charts by screen height, and 400 ms later
 * rebuilds all three charts. The static Constants.typeTime decides which chart is visible, and it
 * is shared between the range buttons, showBarChart and onResume. While the goal overlay is shown,
 * onClick locks the controls beneath it, and live Bluetooth readings keep updating the miles text
 * and the progress bar.
 */
package com.wellalin.bleapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelHorizontalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.wellalin.bleapp.Chart.CustomBarChartRenderer;
import com.wellalin.bleapp.Chart.CustomCombinedChart;
import com.wellalin.bleapp.Chart.CustomMarkerView;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.adapters.TipsViewPageMilesAdapter;
import com.wellalin.bleapp.calendar.CalendarUtil;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.objects.DataInfor;
import com.wellalin.bleapp.objects.PedoMeter;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.tools.SaveDataBase;
import com.wellalin.bleapp.utils.AbelRegularButton;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.HelveticaNeueBoldButton;
import com.wellalin.bleapp.utils.Initialize;
import com.wellalin.bleapp.utils.MultipleScreen;
import com.wellalin.bleapp.utils.ToastUtils;
import com.wellalin.bleapp.utils.Utils;
import com.wellalin.bleapp.utils.VerticalProgressBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Uses members it does not declare, which come from AscendBaseActivity: currentData,
 * googlePlayServiceStatus, dataCallBack and getSmartGoal.
 */
public class MilesActivity extends AscendBaseActivity implements View.OnClickListener {

	private AbelRegularTextView tvBottom2;
	private ImageView btnBackCalories;
	private AbelRegularTextView tvTime, tvTips, tvLeaderBoard;
	private TipsViewPageMilesAdapter mAdapter;
	private ViewPager viewPager;
	private AbelRegularButton btnDay, btnWeek, btnMonth;
	private ImageView btn_help, btnCloseSaveSmartGoal, btn_circle_down_sleep;
	private HelveticaNeueBoldButton btn_save_goal;
	private RelativeLayout rlt_Savesmartgoal, rlt_delp_sleep;
	private CustomCombinedChart barChartDay, barChartWeek, barChartMonth;
	private GoogleMap googleMap;
	/**
	 * One label per hour, 12AM to 11PM. Index i is hour i, matching dataResult[i] that
	 * showChartDay reads, and it sets the length of the daily zero-bar set and the goal-flag
	 * array.
	 */
	protected String[] mDaily = { "12AM", "1AM", "2AM", "3AM", "4AM", "5AM", "6AM", "7AM", "8AM", "9AM", "10AM", "11AM", "12PM", "1PM", "2PM", "3PM", "4PM", "5PM", "6PM", "7PM", "8PM", "9PM",
			"10PM", "11PM" };
	VerticalProgressBar progressStep;
	private WheelHorizontalView wheelCalories;
	/**
	 * createArrSmartGoal fills slot i with the value i, so a wheel index is also a goal in whole
	 * miles, from 0 to 99.
	 */
	Integer[] str_smartGoal = new Integer[100];
	ArrayWheelAdapter<Integer> smartGoalAdapter;
	/**
	 * colorView and colorText come from the chartType switch in onCreate. Since chartType is set
	 * to MILE just before it, both end up as the same green as color_chart.
	 */
	int colorWhite, colorView, colorLightGray, colorText;
	private Button btnBack;
	private Button btn_goal;
	private Button btn_gotit_sleep;
	PedoMeter mDayPedoMeter;
	private List<PedoMeter> lstWeekReport = new ArrayList<PedoMeter>();
	private List<PedoMeter> lstDayReport = new ArrayList<PedoMeter>();
	private List<PedoMeter> lstMonthReport = new ArrayList<PedoMeter>();
	HelveticaNeueBoldButton bt_run, bt_schedule, btn_tip_back, btn_tip_next;
	RelativeLayout barChart;
	private AbelRegularTextView title_smartgoal, tv_miles_point, tv_smart_goal_current, tv_point_step, tv_miles, tv_smart_goal;
	RelativeLayout rel_smart_goal_miles, ly_leaderboard, ly_tips;
	AscendEnums.TypeTab typeTab;

	private ArrayList<String> arr_week_of_year, arr_month_of_year;
	private double latitude, longitude;
	/**
	 * Fill color of every bar, also passed to each chart's X-axis renderer as the goal label
	 * color.
	 */
	public int color_chart = Color.parseColor("#22c064");
	public int color_label = Color.parseColor("#afaca9");
	private float left_right_chart, corner_round_shadow_chart;
	int maxColumnChart;
	/**
	 * Rebuilt as all false, one slot per column, in setDefaultChart, showChartDay and
	 * showChartMonth, and handed to the renderer through setLabel_max_goal. No element is set to
	 * true in this class.
	 */
	private boolean[] array_value_max_goal;
	private float offset_top, offset_bottom, bottom_label;
	/**
	 * Stays 0 until resizeView runs in onResume. setDefaultChart and the showChart methods read it
	 * to choose the bar spacing.
	 */
	private float height_dp;
	/**
	 * The daily goal in whole miles, truncated by the int cast. It is also used as the wheel index
	 * when the goal dialog opens, so it must stay in 0..99.
	 */
	private int mileGoal = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_miles_travelled);
		// Constants fields are static, so this range choice outlives the instance. showBarChart
		// and onResume read it back.
		Constants.typeTime = AscendEnums.TypeTime.DAY;
		typeTab = AscendEnums.TypeTab.TIME;
		if (Constants.chartType == null) {
			Constants.chartType = AscendEnums.ChartType.MILE;
		}
		// chartType becomes MILE whatever it held before, so the color switch below takes the MILE
		// branch.
		Constants.chartType = AscendEnums.ChartType.MILE;
		colorWhite = Color.parseColor("#ffffff");
		colorLightGray = Color.parseColor("#96928f");

		switch (Constants.chartType) {
		case CALORIE:
			colorView = Color.parseColor("#e0483e");
			colorText = Color.parseColor("#e0483e");
			break;
		case MILE:
			colorView = Color.parseColor("#22c064");
			colorText = Color.parseColor("#22c064");
			break;
		case STEP:
			colorView = Color.parseColor("#f8971d");
			colorText = Color.parseColor("#f8971d");
			break;
		case SLEEP:
			colorView = Color.parseColor("#2076f2");
			colorText = Color.parseColor("#2076f2");
			break;
		default:
			break;
		}
		// Set only when null. Opening the tips tab sets it to MILE in any case.
		if (Constants.tipsType == null) {
			Constants.tipsType = AscendEnums.TipsType.MILE;
		}
		// Must run first: setDefaultChart, changeTabBackground and onClick all use the views found
		// here.
		getWidget();
		// Runs before resizeView, so height_dp is still 0 and the default daily bars get the
		// narrowest-screen spacing.
		setDefaultChart();
		createArrWeekOfYear();
		createArrMonthOfYear();
		// The step goal converted to miles and truncated. For example, 4.8 miles gives 4, so the
		// goal wheel later opens on item 4.
		mileGoal = (int) AscendApp.getInstance().getUserInformation().ConvertStepToMiles(AscendApp.getInstance().getUserInformation().getStepGoal());
		createArrSmartGoal();
		// The activity opens on the time tab, with the chart area shown and the tips area hidden.
		changeTabBackground(typeTab);

	}

	/**
	 * Finds every widget by id, attaches the tips pager listener and registers this activity as
	 * the click listener of every control, so all taps go through onClick's switch on the view id.
	 */
	public void getWidget() {
		barChart = (RelativeLayout) findViewById(R.id.barChart);
		barChartDay = (CustomCombinedChart) findViewById(R.id.barChartDay);
		barChartWeek = (CustomCombinedChart) findViewById(R.id.barChartWeek);
		barChartMonth = (CustomCombinedChart) findViewById(R.id.barChartMonth);
		bt_run = (HelveticaNeueBoldButton) findViewById(R.id.bt_run);
		bt_schedule = (HelveticaNeueBoldButton) findViewById(R.id.bt_schedule);
		btnDay = (AbelRegularButton) findViewById(R.id.btnDay);
		btnMonth = (AbelRegularButton) findViewById(R.id.btnMonth);
		btnWeek = (AbelRegularButton) findViewById(R.id.btnWeek);
		tvTime = (AbelRegularTextView) findViewById(R.id.tvTime);
		tvTips = (AbelRegularTextView) findViewById(R.id.tvTips);
		tvLeaderBoard = (AbelRegularTextView) findViewById(R.id.tvLeaderBoard);
		tv_miles = (AbelRegularTextView) findViewById(R.id.tv_miles);
		tv_miles_point = (AbelRegularTextView) findViewById(R.id.tv_miles_point);
		tv_point_step = (AbelRegularTextView) findViewById(R.id.tv_point_step);
		progressStep = (VerticalProgressBar) findViewById(R.id.progressStep);
		ly_tips = (RelativeLayout) findViewById(R.id.ly_tips);
		ly_leaderboard = (RelativeLayout) findViewById(R.id.ly_leaderboard);
		btnBackCalories = (ImageView) findViewById(R.id.btnBackCalories);
		tv_smart_goal = (AbelRegularTextView) findViewById(R.id.tv_smart_goal);
		tvBottom2 = (AbelRegularTextView) findViewById(R.id.tvBottom2);
		rel_smart_goal_miles = (RelativeLayout) findViewById(R.id.rel_smart_goal_miles);
		btn_tip_back = (HelveticaNeueBoldButton) findViewById(R.id.btn_tip_back);
		btn_tip_next = (HelveticaNeueBoldButton) findViewById(R.id.btn_tip_next);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				viewPager.setCurrentItem(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		btn_goal = (Button) findViewById(R.id.btn_goal);
		btnBack = (Button) findViewById(R.id.btnBack);
		rlt_Savesmartgoal = (RelativeLayout) findViewById(R.id.rlt_Savesmartgoal);
		btnCloseSaveSmartGoal = (ImageView) findViewById(R.id.btnCloseSaveSmartGoal);
		btn_help = (ImageView) findViewById(R.id.btn_help);
		rlt_delp_sleep = (RelativeLayout) findViewById(R.id.rlt_delp_sleep);
		btn_circle_down_sleep = (ImageView) findViewById(R.id.btn_circle_down_sleep);
		btn_gotit_sleep = (Button) findViewById(R.id.btn_gotit_sleep);
		btn_save_goal = (HelveticaNeueBoldButton) findViewById(R.id.btn_save_goal);
		tv_smart_goal_current = (AbelRegularTextView) findViewById(R.id.tv_smart_goal_current);
		title_smartgoal = (AbelRegularTextView) findViewById(R.id.title_smartgoal);
		wheelCalories = (WheelHorizontalView) findViewById(R.id.wheelCalories);

		btnBack.setOnClickListener(this);
		rel_smart_goal_miles.setOnClickListener(this);
		btnBackCalories.setOnClickListener(this);
		bt_run.setOnClickListener(this);
		bt_schedule.setOnClickListener(this);
		btnDay.setOnClickListener(this);
		btnMonth.setOnClickListener(this);
		btnWeek.setOnClickListener(this);
		tvTime.setOnClickListener(this);
		tvTips.setOnClickListener(this);
		tvLeaderBoard.setOnClickListener(this);
		tv_smart_goal.setOnClickListener(this);
		tvBottom2.setOnClickListener(this);
		btn_goal.setOnClickListener(this);
		btnCloseSaveSmartGoal.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		btn_circle_down_sleep.setOnClickListener(this);
		btn_gotit_sleep.setOnClickListener(this);
		btn_save_goal.setOnClickListener(this);
		btn_tip_back.setOnClickListener(this);
		btn_tip_next.setOnClickListener(this);
	}

	/**
	 * Gives the chosen range button its "_actived" background and colorView text. The other two
	 * get their plain backgrounds and white text. Any value other than the three ranges changes
	 * nothing.
	 */
	private void changeButtonBackground(AscendEnums.TypeTime typeTime) {
		switch (typeTime) {
		case DAY:
			btnDay.setBackgroundResource(R.drawable.bg_button_day_actived);
			btnWeek.setBackgroundResource(R.drawable.bg_button_week);
			btnMonth.setBackgroundResource(R.drawable.bg_button_month);
			btnMonth.setTextColor(colorWhite);
			btnWeek.setTextColor(colorWhite);
			btnDay.setTextColor(colorView);
			break;
		case WEEK:
			btnDay.setBackgroundResource(R.drawable.bg_button_day);
			btnWeek.setBackgroundResource(R.drawable.bg_button_week_actived);
			btnMonth.setBackgroundResource(R.drawable.bg_button_month);
			btnMonth.setTextColor(colorWhite);
			btnWeek.setTextColor(colorView);
			btnDay.setTextColor(colorWhite);
			break;
		case MONTH:
			btnDay.setBackgroundResource(R.drawable.bg_button_day);
			btnWeek.setBackgroundResource(R.drawable.bg_button_week);
			btnMonth.setBackgroundResource(R.drawable.bg_button_month_actived);
			btnMonth.setTextColor(colorView);
			btnWeek.setTextColor(colorWhite);
			btnDay.setTextColor(colorWhite);
			break;
		default:
			break;
		}
	}

	/**
	 * 0 unlocks the goal dialog's controls and 1 locks them. onClick locks them while the help
	 * overlay covers the dialog. Any other value does nothing.
	 */
	private void setOnDialogSmartGoalCalorieClickable(int isActive) {
		switch (isActive) {
		case 0:
			btnCloseSaveSmartGoal.setClickable(true);
			btn_save_goal.setClickable(true);
			wheelCalories.setEnabled(true);
			rlt_Savesmartgoal.setEnabled(true);
			wheelCalories.setEnabled(true);
			btn_save_goal.setClickable(true);
			btn_help.setClickable(true);
			break;
		case 1:
			btnCloseSaveSmartGoal.setClickable(false);
			btn_save_goal.setClickable(false);
			wheelCalories.setEnabled(false);
			rlt_Savesmartgoal.setEnabled(false);
			wheelCalories.setEnabled(false);
			btn_save_goal.setClickable(false);
			btn_help.setClickable(false);
			break;

		default:
			break;
		}
	}

	/**
	 * 0 unlocks the main screen's tabs, charts and buttons, and 1 locks them. onClick calls it so
	 * that taps do not reach the screen under the goal dialog while it is visible. Any other value
	 * is ignored.
	 */
	private void setOnClickable(int isActive) {
		switch (isActive) {
		case 0:
			tvTips.setEnabled(true);
			tvTime.setEnabled(true);
			barChartDay.setEnabled(true);
			barChartWeek.setEnabled(true);
			barChartMonth.setEnabled(true);
			barChartDay.setTouchEnabled(true);
			barChartWeek.setTouchEnabled(true);
			barChartWeek.setTouchEnabled(true);
			barChart.setEnabled(true);
			btnBack.setClickable(true);
			btn_goal.setClickable(true);
			bt_run.setClickable(true);
			bt_schedule.setClickable(true);
			btnDay.setClickable(true);
			btnMonth.setClickable(true);
			btnWeek.setClickable(true);
			break;
		case 1:
			tvTips.setEnabled(false);
			tvTime.setEnabled(false);
			barChartDay.setEnabled(false);
			barChartWeek.setEnabled(false);
			barChartMonth.setEnabled(false);
			barChartDay.setTouchEnabled(false);
			barChartWeek.setTouchEnabled(false);
			barChartWeek.setTouchEnabled(false);
			barChart.setEnabled(false);
			btnBack.setClickable(false);
			btn_goal.setClickable(false);
			bt_run.setClickable(false);
			bt_schedule.setClickable(false);
			btnDay.setClickable(false);
			btnMonth.setClickable(false);
			btnWeek.setClickable(false);
			break;

		default:
			break;
		}
	}

	/**
	 * Handles the tap by view id, then brings the lock state of the main screen and the dialog in
	 * line with which overlays are visible.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBackCalories:
			finish();
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.bt_schedule:
			try {
				// Adds a calendar entry titled "Go for run". If this throws anything, it falls
				// back to opening the calendar.
				Initialize.addToCalendar(this, "Go for run");
			} catch (Exception e) {
				Initialize.viewCalendar(this);
			}
			break;
		case R.id.bt_run:
			// The Play services status is recomputed in each onResume. currentDataInfor is a
			// static handoff and is set before StartRunActivity is launched.
			if (googlePlayServiceStatus) {
				StartRunActivity.currentDataInfor = currentData;
				showDialogStartRunning();
			} else
				ToastUtils.showToast(getApplicationContext(), "Please update your googleplay service");
			break;
		case R.id.btnDay:
			// Each range button stores the range in the static typeTime and shows only its own
			// chart. showBarChart then applies the same visibility from typeTime, and
			// changeButtonBackground restyles the buttons.
			Constants.typeTime = AscendEnums.TypeTime.DAY;
			barChartDay.setVisibility(View.VISIBLE);
			barChartWeek.setVisibility(View.GONE);
			barChartMonth.setVisibility(View.GONE);
			showBarChart();
			changeButtonBackground(Constants.typeTime);
			break;
		case R.id.btnWeek:
			Constants.typeTime = AscendEnums.TypeTime.WEEK;
			barChartDay.setVisibility(View.GONE);
			barChartWeek.setVisibility(View.VISIBLE);
			barChartMonth.setVisibility(View.GONE);
			showBarChart();
			changeButtonBackground(Constants.typeTime);
			break;
		case R.id.btnMonth:
			Constants.typeTime = AscendEnums.TypeTime.MONTH;
			barChartDay.setVisibility(View.GONE);
			barChartWeek.setVisibility(View.GONE);
			barChartMonth.setVisibility(View.VISIBLE);
			showBarChart();
			changeButtonBackground(Constants.typeTime);
			break;
		case R.id.btn_tip_back:
			// The tip pages are treated as indices 0..2 that wrap around: back from 0 goes to 2
			// and next from 2 goes to 0. The early return skips the overlay handling at the end of
			// onClick, which paging does not affect.
			if (viewPager.getCurrentItem() == 0) {
				viewPager.setCurrentItem(2);
				return;
			}
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			break;
		case R.id.btn_tip_next:
			if (viewPager.getCurrentItem() == 2) {
				viewPager.setCurrentItem(0);
				return;
			}
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			break;
		case R.id.tvTime:
			typeTab = AscendEnums.TypeTab.TIME;
			changeTabBackground(typeTab);
			break;
		case R.id.tvTips:
			typeTab = AscendEnums.TypeTab.TIPS;
			changeTabBackground(typeTab);
			break;
		// changeTabBackground has no case for LEADERBOARDS, so this tap only changes typeTab.
		case R.id.tvLeaderBoard:
			typeTab = AscendEnums.TypeTab.LEADERBOARDS;
			changeTabBackground(typeTab);
			break;
		case R.id.tvBottom2:
			// Opens the run screen like bt_run, but without checking googlePlayServiceStatus
			// first.
			StartRunActivity.currentDataInfor = currentData;
			showDialogStartRunning();
			break;
		case R.id.btn_goal:
			ShowDialogSaveSmartGoal();
			break;
		case R.id.click_to_show_smartGoal:
			ShowDialogSaveSmartGoal();
			break;
		case R.id.rel_smart_goal_miles:
			ShowDialogSaveSmartGoal();
			break;
		case R.id.btn_circle_down_sleep:
			// Both dismiss buttons enable the wheel again and hide the help overlay. The code
			// after the switch then unlocks the dialog controls.
			wheelCalories.setEnabled(true);
			rlt_delp_sleep.setVisibility(View.GONE);
			break;
		case R.id.btn_gotit_sleep:
			wheelCalories.setEnabled(true);
			rlt_delp_sleep.setVisibility(View.GONE);
			break;
		case R.id.btnCloseSaveSmartGoal:
			rlt_Savesmartgoal.setVisibility(View.GONE);
			break;
		case R.id.btn_help:
			// Disables the wheel while the help overlay is shown above the goal dialog.
			wheelCalories.setEnabled(false);
			rlt_delp_sleep.setVisibility(View.VISIBLE);
			btn_gotit_sleep.setBackgroundResource(R.drawable.bg_miles_button);
			break;
		case R.id.btn_save_goal:
			UserInfo userInfo = AscendApp.getInstance().getUserInformation();
			// The wheel index selects the goal. For example, index 5 reads 5 from str_smartGoal,
			// which is shown as "5.00" through String.format in the default locale. Miles are
			// converted to steps, calories are derived from those steps, all three goals are
			// saved, and mileGoal is updated so that the wheel reopens on the same item.
			int current_item_index = wheelCalories.getCurrentItem();
			float miles = str_smartGoal[current_item_index].intValue();
			Log.e("saveMile", miles + "");
			mileGoal = (int) miles;
			double step = userInfo.ConvertMilesToStep(miles);
			float calories = userInfo.ConvertStepToCalories(step);
		    tv_smart_goal.setText("" + String.format("%.2f", miles));
			userInfo.setStepGoal(step);
			userInfo.setCaloriesGoal(calories);
			userInfo.setMilesGoal(miles);
			userInfo.saveUserInformation();
			rlt_Savesmartgoal.setVisibility(View.GONE);
			setSystemSchedule();
			break;
		default:
			break;
		}

		// Runs after every handled click except the tip paging. A visible goal dialog gets alpha
		// 0.98 and locks the main screen, and a gone dialog unlocks it. A view that is INVISIBLE
		// matches neither branch.
		if (rlt_Savesmartgoal.getVisibility() == View.VISIBLE) {
			rlt_Savesmartgoal.setAlpha((float) 0.98);
			setOnClickable(1);
		}
		if (rlt_Savesmartgoal.getVisibility() == View.GONE) {
			setOnClickable(0);
		}
		// While the help overlay is shown, the goal dialog is dimmed to 0.92 and its controls are
		// locked. When help is gone, the dialog returns to 0.98 and is unlocked.
		if (rlt_delp_sleep.getVisibility() == View.VISIBLE) {
			rlt_Savesmartgoal.setAlpha((float) 0.92);
			rlt_delp_sleep.setAlpha((float) 0.98);
			setOnDialogSmartGoalCalorieClickable(1);
		}
		if (rlt_delp_sleep.getVisibility() == View.GONE) {
			rlt_Savesmartgoal.setAlpha((float) 0.98);
			setOnDialogSmartGoalCalorieClickable(0);
		}
	}

	/**
	 * Shows the goal dialog. The current goal comes from getSmartGoal converted to miles, and a
	 * value of 0 shows "processing SmartGoal" instead of a figure. Each time the dialog opens, a
	 * new wheel adapter is built over str_smartGoal.
	 */
	private void ShowDialogSaveSmartGoal() {
		rlt_Savesmartgoal.setVisibility(View.VISIBLE);

		tv_smart_goal_current.setTextColor(Color.parseColor("#22c064"));
		float Miles = AscendApp.getInstance().getUserInformation().ConvertStepToMiles(getSmartGoal());
		String mile_show = String.format("%.2f", Miles);
		if (Miles == 0) {
			tv_smart_goal_current.setText("processing SmartGoal");
		} else {
			tv_smart_goal_current.setText(mile_show + " Miles per day");
		}
		title_smartgoal.setText("Miles Goal");
		btn_save_goal.setBackgroundResource(R.drawable.bg_miles_button);
		smartGoalAdapter = new ArrayWheelAdapter<Integer>(this, str_smartGoal);
		smartGoalAdapter.setItemResource(R.layout.wheel_mile_text);
		smartGoalAdapter.setItemTextResource(R.id.text);
		wheelCalories.setViewAdapter(smartGoalAdapter);
		wheelCalories.setAllItemsVisible(true);
		// The wheel moves to item mileGoal only after 1000 ms, posted through a Handler on the
		// calling thread's looper. Until then it shows its default position.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				wheelCalories.setCurrentItem(mileGoal);
			}
		}, 1000);
		// This listener only logs the newly selected value, and another one is added each time the
		// dialog opens.
		wheelCalories.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

				String timeSchedule = str_smartGoal[newValue] + "";
				Log.e("cals", timeSchedule);
			}
		});
	}

	private void showDialogStartRunning() {
		Intent intent = new Intent(MilesActivity.this, StartRunActivity.class);
		MilesActivity.this.startActivity(intent);
	}

	/**
	 * TIME shows the chart area and hides the tips and leaderboard areas. TIPS builds a new tips
	 * adapter each time and shows the pager. Each branch restyles the tab texts and backgrounds,
	 * and any other tab leaves the views as they were.
	 */
	private void changeTabBackground(AscendEnums.TypeTab typeTab) {
		switch (typeTab) {
		case TIME:
			barChart.setVisibility(View.VISIBLE);
			ly_tips.setVisibility(View.GONE);
			ly_leaderboard.setVisibility(View.GONE);
			tvTime.setTextColor(colorView);
			tvLeaderBoard.setTextColor(colorText);
			tvTips.setTextColor(Color.parseColor("#333333"));
			tvTime.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_selected_green));
			tvLeaderBoard.setBackgroundColor(getResources().getColor(R.color.pink1));
			tvTips.setBackgroundColor(getResources().getColor(R.color.pink1));
			break;
		case TIPS:
			// The tips type is set before the pager adapter is created.
			Constants.tipsType = AscendEnums.TipsType.MILE;
			mAdapter = new TipsViewPageMilesAdapter(getSupportFragmentManager());
			viewPager.setAdapter(mAdapter);
			barChart.setVisibility(View.GONE);
			ly_tips.setVisibility(View.VISIBLE);
			ly_leaderboard.setVisibility(View.GONE);
			tvTime.setTextColor(Color.parseColor("#333333"));
			tvLeaderBoard.setTextColor(colorText);
			tvTips.setTextColor(colorText);
			tvTips.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_selected_green));
			tvLeaderBoard.setBackgroundColor(getResources().getColor(R.color.pink1));
			tvTime.setBackgroundColor(getResources().getColor(R.color.pink1));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * index and i move together, so slot i holds i for all 100 slots.
	 */
	private void createArrSmartGoal() {
		int index = 0;
		for (int i = 0; i < 100; i++) {
			str_smartGoal[index] = i;
			index++;
		}
	}

	private void setSystemSchedule() {
	}

	private void setData(int count, float range) {

		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		
		for (int i = 0; i < count; i++) {
			switch (Constants.typeTime) {
			case WEEK:
				maxColumnChart = 7;
				break;
			case MONTH:
				maxColumnChart = 4;
				break;
			default:
				break;
			}
		}

		BarDataSet set1 = new BarDataSet(yVals1, "");
		set1.setBarSpacePercent(35f);
		set1.setColor(colorView);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);
		BarData data = new BarData(xVals, dataSets);
	}

	/**
	 * Loads today's record and folds its 96 quarter-hour step slots into 24 hourly sums. For
	 * example, hour 1 is slots 4 to 7. stepsDaily must hold at least 96 values. If getStepsDaily
	 * is null, dataResult is left as it was, and showChartDay reads it later.
	 */
	private void getReportByDate() {
		// Today's yyyy-MM-dd string is split into three ints, which are passed straight on to the
		// pedometer lookup.
		int[] arr = CalendarUtil.splitNowTime(DateTime.now().toString("yyyy-MM-dd"));
		mDayPedoMeter = SaveDataBase.getPedometerInfo(MilesActivity.this, arr[0], arr[1], arr[2]);
		if (mDayPedoMeter.getStepsDaily() != null) {
			// sum the four quarter-hour step slots of each hour
			mDayPedoMeter.dataResult = new int[24];
			for (int i = 0; i < 24; i++) {
				int index = i * 4;
				mDayPedoMeter.dataResult[i] = mDayPedoMeter.stepsDaily[index] + mDayPedoMeter.stepsDaily[index + 1] + mDayPedoMeter.stepsDaily[index + 2]
						+ mDayPedoMeter.stepsDaily[index + 3];
			}
		}
	}

	/**
	 * Loads the seven days of the week that starts on Sunday and contains today. Adding one day
	 * before withDayOfWeek(1) and then stepping back one day gives this: on a Wednesday it moves
	 * to Thursday, then to that week's Monday, then to the Sunday before. On a Sunday it moves to
	 * the next Monday and back to today.
	 */
	protected void getReportByWeek() {
		DateTime weekStart = DateTime.now().plusDays(1).withDayOfWeek(1);
		int[] dateParts;
		weekStart = weekStart.minusDays(1);
		// Cleared first, so repeated calls from showChartWeek always leave exactly seven entries,
		// which that method reads at indices 0..6.
		lstWeekReport.clear();
		for (int i = 0; i < 7; i++) {
			dateParts = CalendarUtil.splitNowTime(weekStart.plusDays(i).toString("yyyy-MM-dd"));
			PedoMeter mPedoMeter = SaveDataBase.getPedometerInfo(MilesActivity.this, dateParts[0], dateParts[1], dateParts[2]);
			// A day with no stored record becomes an empty PedoMeter, so the list keeps its seven
			// slots.
			if (mPedoMeter == null) {
				mPedoMeter = new PedoMeter();
			}
			lstWeekReport.add(mPedoMeter);
		}
	}

	/**
	 * Groups this month's days into four buckets: days 1-7, 8-14, 15-21, and 22 to the end.
	 * dayOfMonth is the length of the month, so a 31-day month puts ten days in the last bucket
	 * and a 28-day February puts seven in each.
	 */
	private void getReportByMonth() {
		DateTime monthStart = DateTime.now().withDayOfMonth(1);
		int[] dateParts;
		PedoMeter dayReport;
		int dayOfMonth = monthStart.dayOfMonth().getMaximumValue();
		lstMonthReport.clear();
		PedoMeter mPedoMeter = new PedoMeter();
		lstMonthReport.add(mPedoMeter);
		for (int i = 0; i < dayOfMonth; i++) {
			dateParts = CalendarUtil.splitNowTime(monthStart.plusDays(i).toString("yyyy-MM-dd"));
			dayReport = SaveDataBase.getPedometerInfo(MilesActivity.this, dateParts[0], dateParts[1], dateParts[2]);

			// At the 8th, 15th and 22nd day (i = 7, 14, 21), a new bucket is started before that
			// day's record is added.
			if (i == 7) {
				mPedoMeter = new PedoMeter();
				lstMonthReport.add(mPedoMeter);
			} else if (i == 14) {
				mPedoMeter = new PedoMeter();
				lstMonthReport.add(mPedoMeter);
			} else if (i == 21) {
				mPedoMeter = new PedoMeter();
				lstMonthReport.add(mPedoMeter);
			}
			mPedoMeter.Plus(dayReport);
		}

	}

	/**
	 * A single range query for the given month and day span of the current year, with the summed
	 * steps converted to miles.
	 */
	private float getDataByWeekMonth(int month_count, int date_start, int date_end) {
		DateTime date_get = DateTime.now();
		PedoMeter rangePedoMeter = SaveDataBase.getPedometerInfoInRange(MilesActivity.this, date_get.getYear(), month_count, date_start, date_end);
		return AscendApp.getInstance().getUserInformation().ConvertStepToMiles(rangePedoMeter.getSteps());
	}

	/**
	 * month_count is 1..12 as showChartMonth passes it. The steps returned for that month are
	 * converted to miles.
	 */
	protected float getDataByMonth(int month_count) {
		PedoMeter monthPedoMeter = SaveDataBase.getPedometerInfoInRangeByMonth(MilesActivity.this, month_count);
		return AscendApp.getInstance().getUserInformation().ConvertStepToMiles(monthPedoMeter.getSteps());
	}

	/**
	 * The order matters here. getReportByDate must fill dataResult before the delayed showChartDay
	 * reads it, and resizeView must set height_dp before the showChart methods choose bar spacing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on each resume, so bt_run reflects any Play services change made while the
		// user was away.
		googlePlayServiceStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS;
		getReportByDate();
		if (typeTab == null) {
			typeTab = AscendEnums.TypeTab.TIME;
		}
		changeTabBackground(typeTab);
		// The static typeTime is checked for null because showBarChart switches on it, and a
		// switch on a null enum throws NullPointerException.
		if (Constants.typeTime == null) {
			Constants.typeTime = AscendEnums.TypeTime.DAY;
		}
		changeButtonBackground(Constants.typeTime);
		switch (Constants.typeTime) {
		case DAY:
			maxColumnChart = 24;
			break;
		case WEEK:
			maxColumnChart = 7;
			break;
		case MONTH:
			maxColumnChart = 4;
			break;
		default:
			break;
		}

		// Registers the inherited dataCallBack with the shared BLE task list on each resume, then
		// fills the header from currentData.
		AscendApp.getInstance().bleTaskList.setDataCallBack(dataCallBack);
		updateDataFromDevice();

		resizeView();
		showBarChart();
		// All three charts are rebuilt 400 ms later, whichever range is visible, so the range
		// buttons only need to toggle visibility. Until then the charts show their "Loading..."
		// no-data text.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				showChartDay();
				showChartWeek();
				showChartMonth();
			}
		}, 400);
	}

	/**
	 * Fills the goal, distance, points and progress views from currentData and the stored goals.
	 */
	private void updateDataFromDevice() {
		float currentMiles = AscendApp.getInstance().getUserInformation().ConvertStepToMiles(currentData.getStep());
		tv_smart_goal.setText("" + String.format("%.2f", AscendApp.getInstance().userGlobal.getMilesGoal()));
		tv_miles.setText(String.format("%.2f", currentMiles));
		// Points are the step count cast to int and halved with integer division. For example,
		// 4501 steps gives "2250pts".
		tv_point_step.setText((int) (currentData.getStep()) / 2 + "pts");
		tv_miles_point.setText((int) (currentData.getStep()) / 2 + "pts");
		// Percent of the step goal. For example, 2500 steps with a goal of 10000 gives 25. A goal
		// that casts to 0 makes the double division give Infinity, which the int cast turns into
		// Integer.MAX_VALUE, and 0 steps over 0 gives NaN, which becomes 0.
		progressStep.setProgress((int) (currentData.getStep() * 100.0 / (int) AscendApp.getInstance().getUserInformation().getStepGoal()));
	}

	/**
	 * Gives all three charts the same look: no description or legend, no zoom, highlight or
	 * borders, X labels only in the AVIA.ttf font and the label color, no axis or grid lines, one
	 * marker view shared by all three, and bars as the only draw layer.
	 */
	private void setDefaultChart() {

		CustomMarkerView markerView = new CustomMarkerView(this, R.layout.custom_marker_view_layout);

		barChartDay.setDescription("");
		// This text stays visible until a showChart method calls setData on the chart.
		barChartDay.setNoDataText("Loading...");
		barChartDay.setDrawGridBackground(false);
		barChartDay.setDrawBarShadow(false);
		barChartDay.setScaleEnabled(false);
		barChartDay.setDrawValueAboveBar(true);
		barChartDay.setDrawValuesForWholeStack(false);
		barChartDay.setHighlightEnabled(false);
		barChartDay.setDrawBorders(false);
		barChartDay.setDoubleTapToZoomEnabled(false);
		// Legend
		barChartDay.getLegend().setEnabled(false);
		// Y
		barChartDay.getAxisLeft().setDrawLabels(false);
		barChartDay.getAxisRight().setDrawLabels(false);
		// X
		barChartDay.getXAxis().setDrawLabels(true);
		barChartDay.getXAxis().setTextColor(color_label);
		barChartDay.getXAxis().setDrawAxisLine(false);
		barChartDay.getXAxis().setDrawGridLines(false);
		// Y
		barChartDay.getAxis(YAxis.AxisDependency.LEFT).setDrawAxisLine(false);
		barChartDay.getAxis(YAxis.AxisDependency.RIGHT).setDrawAxisLine(false);
		barChartDay.getAxis(YAxis.AxisDependency.LEFT).setDrawGridLines(false);
		barChartDay.getAxis(YAxis.AxisDependency.RIGHT).setDrawGridLines(false);

		barChartDay.setDrawMarkerViews(true);
		barChartDay.setMarkerView(markerView);
		// Passes the bar color to the custom X-axis renderer for goal labels.
		barChartDay.getRendererXAxis().setColor_label_goal(color_chart);

		barChartDay.getXAxis().setTypeface(Typeface.createFromAsset(getAssets(), "AVIA.ttf"));

		barChartDay.setDrawOrder(new CombinedChart.DrawOrder[] { CombinedChart.DrawOrder.BAR });

		// Builds 24 zero-height bars, one per mDaily label.
		BarData barDataDaily = new BarData();
		ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
		array_value_max_goal = new boolean[mDaily.length];
		for (int i = 0; i < mDaily.length; i++) {
			barEntries.add(new BarEntry(0f, i));
		}
		BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
		barDataSet.setDrawValues(false);
		barDataSet.setColor(color_chart);
		// The chained if/else below runs after this test and overwrites it: a height of 700 first
		// gets 85 and then 65. A height of exactly 540 also falls to 65. At onCreate height_dp is
		// 0, so the < 540 branch gives 76.
		if (height_dp > 640){
			barDataSet.setBarSpacePercent(85f);
		}
			if (height_dp <= 640 && height_dp > 540) {
				barDataSet.setBarSpacePercent(85f);
			} else if (height_dp < 540) {
				barDataSet.setBarSpacePercent(76f);
			} else {
				barDataSet.setBarSpacePercent(65f);
			}
		barDataDaily.addDataSet(barDataSet);
		
		
		barChartWeek.setDescription("");
		barChartWeek.setNoDataText("Loading...");
		barChartWeek.setDrawGridBackground(false);
		barChartWeek.setDrawBarShadow(false);
		barChartWeek.setScaleEnabled(false);
		barChartWeek.setDrawValueAboveBar(true);
		barChartWeek.setDrawValuesForWholeStack(false);
		barChartWeek.setHighlightEnabled(false);
		barChartWeek.setDrawBorders(false);
		barChartWeek.setDoubleTapToZoomEnabled(false);
		// Legend
		barChartWeek.getLegend().setEnabled(false);
		// Y
		barChartWeek.getAxisLeft().setDrawLabels(false);
		barChartWeek.getAxisRight().setDrawLabels(false);
		// X
		barChartWeek.getXAxis().setDrawLabels(true);
		barChartWeek.getXAxis().setTextColor(color_label);
		barChartWeek.getXAxis().setDrawAxisLine(false);
		barChartWeek.getXAxis().setDrawGridLines(false);
		// Y
		barChartWeek.getAxis(YAxis.AxisDependency.LEFT).setDrawAxisLine(false);
		barChartWeek.getAxis(YAxis.AxisDependency.RIGHT).setDrawAxisLine(false);
		barChartWeek.getAxis(YAxis.AxisDependency.LEFT).setDrawGridLines(false);
		barChartWeek.getAxis(YAxis.AxisDependency.RIGHT).setDrawGridLines(false);

		barChartWeek.setDrawMarkerViews(true);
		barChartWeek.setMarkerView(markerView);
		barChartWeek.getRendererXAxis().setColor_label_goal(color_chart);

		barChartWeek.getXAxis().setTypeface(Typeface.createFromAsset(getAssets(), "AVIA.ttf"));

		barChartWeek.setDrawOrder(new CombinedChart.DrawOrder[] { CombinedChart.DrawOrder.BAR });
		
		
		barChartMonth.setDescription("");
		barChartMonth.setNoDataText("Loading...");
		barChartMonth.setDrawGridBackground(false);
		barChartMonth.setDrawBarShadow(false);
		barChartMonth.setScaleEnabled(false);
		barChartMonth.setDrawValueAboveBar(true);
		barChartMonth.setDrawValuesForWholeStack(false);
		barChartMonth.setHighlightEnabled(false);
		barChartMonth.setDrawBorders(false);
		barChartMonth.setDoubleTapToZoomEnabled(false);
		// Legend
		barChartMonth.getLegend().setEnabled(false);
		// Y
		barChartMonth.getAxisLeft().setDrawLabels(false);
		barChartMonth.getAxisRight().setDrawLabels(false);
		// X
		barChartMonth.getXAxis().setDrawLabels(true);
		barChartMonth.getXAxis().setTextColor(color_label);
		barChartMonth.getXAxis().setDrawAxisLine(false);
		barChartMonth.getXAxis().setDrawGridLines(false);
		// Y
		barChartMonth.getAxis(YAxis.AxisDependency.LEFT).setDrawAxisLine(false);
		barChartMonth.getAxis(YAxis.AxisDependency.RIGHT).setDrawAxisLine(false);
		barChartMonth.getAxis(YAxis.AxisDependency.LEFT).setDrawGridLines(false);
		barChartMonth.getAxis(YAxis.AxisDependency.RIGHT).setDrawGridLines(false);

		barChartMonth.setDrawMarkerViews(true);
		barChartMonth.setMarkerView(markerView);
		barChartMonth.getRendererXAxis().setColor_label_goal(color_chart);

		barChartMonth.getXAxis().setTypeface(Typeface.createFromAsset(getAssets(), "AVIA.ttf"));

		barChartMonth.setDrawOrder(new CombinedChart.DrawOrder[] { CombinedChart.DrawOrder.BAR });
	}

	/**
	 * Shows exactly one of the three charts, chosen by the static typeTime. Callers set typeTime
	 * first.
	 */
	private void showBarChart() {
		switch (Constants.typeTime) {
		case DAY:
			barChartDay.setVisibility(View.VISIBLE);
			barChartWeek.setVisibility(View.GONE);
			barChartMonth.setVisibility(View.GONE);
			break;
		case WEEK:
			barChartDay.setVisibility(View.GONE);
			barChartWeek.setVisibility(View.VISIBLE);
			barChartMonth.setVisibility(View.GONE);
			break;
		case MONTH:
			barChartDay.setVisibility(View.GONE);
			barChartWeek.setVisibility(View.GONE);
			barChartMonth.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Needs mDayPedoMeter.dataResult with 24 entries from getReportByDate. Each hour's steps are
	 * converted to miles and rounded to two decimals.
	 */
	private void showChartDay() {
		float miles;
		BarData barData = new BarData();
		ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
		array_value_max_goal = new boolean[mDaily.length];
		float max_val = 0F;
		for (int i = 0; i < mDaily.length; i++) {

			miles = Utils.round(AscendApp.getInstance().getUserInformation().ConvertStepToMiles(mDayPedoMeter.dataResult[i]), 2);
			// The largest hour becomes the top of the left axis, so the tallest bar fills the
			// chart height. On a day with all zeros the axis maximum keeps its previous value.
			if (miles > max_val) {
				max_val = miles;
			}
			barEntries.add(new BarEntry(miles, i));
		}

		BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
		barDataSet.setDrawValues(false);
		barDataSet.setColor(color_chart);

		// Bar spacing by height: above 540 and up to 640 gives 85, below 540 gives 40, and
		// anything else, including exactly 540, gives 68.
		if (height_dp <= 640 && height_dp > 540) {
			barDataSet.setBarSpacePercent(85f);
		} else if (height_dp < 540) {
			barDataSet.setBarSpacePercent(40f);
		} else {
			barDataSet.setBarSpacePercent(68f);
		}
		barData.addDataSet(barDataSet);

		// An X scale of 3.5 shows about 24 / 3.5 ≈ 7 hours at a time. moveViewToX then scrolls to
		// the current hour, for example 14 at 2 PM. Any exception from the scroll is ignored.
		barChartDay.setScaleMinima(3.5f, 1f);
		barChartDay.getRendererXAxis().setLabel_max_goal(array_value_max_goal);
		if (max_val > 0)
			barChartDay.getAxisLeft().setAxisMaxValue(max_val);

		CombinedData data = new CombinedData(mDaily);
		data.setData(barData);
		barChartDay.setData(data);

		barChartDay.invalidate();
		try {
			barChartDay.moveViewToX(DateTime.now().getHourOfDay());
		} catch (Exception e) {
		}

	}

	/**
	 * Reloads lstWeekReport on each call, then plots each day's miles rounded to two decimals,
	 * Sunday first.
	 */
	private void showChartWeek() {
		float milesInWeek;
		float max_val = 0F;
		BarData barData = new BarData();
		ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
		getReportByWeek();
		for (int i = 0; i < 7; i++) {

			milesInWeek = Utils.round(lstWeekReport.get(i).getMiles(), 2);

			try {
				// String.format uses the default locale, which may write "1,25". Replacing the
				// comma lets Float.parseFloat read the value. If parsing still fails, the rounded
				// value is kept.
				milesInWeek = Float.parseFloat(String.format("%.2f", Float.valueOf(milesInWeek)).replace(",", "."));
			} catch (NumberFormatException e) {
				e.printStackTrace();

			}

			barEntries.add(new BarEntry(milesInWeek, i));
		}

		// Joda numbers Monday as 1 and Sunday as 7. The columns start on Sunday, so today's column
		// is that value modulo 7.
		int current_col_chart = DateTime.now().getDayOfWeek() % 7;
		BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
		barDataSet.setDrawValues(false);
		barDataSet.setColor(color_chart);

		if (height_dp <= 640 && height_dp > 540) {
			barDataSet.setBarSpacePercent(90f);
		} else if (height_dp < 540) {
			barDataSet.setBarSpacePercent(50f);
		} else {
			barDataSet.setBarSpacePercent(80f);
		}

		barData.addDataSet(barDataSet);

		// An X scale of 1.2 shows most of the seven days, and the view scrolls to today's column.
		barChartWeek.setScaleMinima(1.2f, 1f);
		barChartWeek.getRendererXAxis().setLabel_max_goal(array_value_max_goal);
		if (max_val > 0)
			barChartWeek.getAxisLeft().setAxisMaxValue(max_val);

		CombinedData data = new CombinedData(arr_week_of_year);
		data.setData(barData);
		barChartWeek.moveViewToX(current_col_chart);
		barChartWeek.setData(data);

		barChartWeek.invalidate();

	}

	/**
	 * One bar for each month of this year; sum_miles holds its miles. The view is moved
	 * to two columns before the current month, for example index 3 in May, so that the current
	 * month is visible.
	 */
	private void showChartMonth() {
		// Runs one database query per month, twelve in all.
		float sum_miles;
		float max_val = 0F;
		BarData barData = new BarData();
		ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
		array_value_max_goal = new boolean[arr_month_of_year.size()];
		float current_col_chart = -3f;
		for (int i = 0; i < arr_month_of_year.size(); i++) {

			// getDataByMonth takes the month number 1..12, hence i + 1.
			sum_miles = Utils.round(getDataByMonth(i + 1), 2);
			if (sum_miles > max_val) {
				max_val = sum_miles;
			}

			// The current month is placed two columns from the left edge: January (i = 0) gives -2
			// and March gives 0. The starting value of -3 is kept only if no month matches, and
			// with twelve labels one always does.
			if (DateTime.now().getMonthOfYear() == i + 1) {
				current_col_chart = i - 2;
			}

			try {
				// The same round trip through the default locale as in showChartWeek. On failure
				// the rounded value is kept.
				sum_miles = Float.parseFloat(String.format("%.2f", sum_miles).replace(",", "."));
			} catch (NumberFormatException e) {

			}
			barEntries.add(new BarEntry(sum_miles, i));
		}

		BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
		barDataSet.setDrawValues(false);
		barDataSet.setColor(color_chart);

		if (height_dp <= 640 && height_dp > 540) {
			barDataSet.setBarSpacePercent(90f);
		} else if (height_dp < 540) {
			barDataSet.setBarSpacePercent(50f);
		} else {
			barDataSet.setBarSpacePercent(80f);
		}

		barData.addDataSet(barDataSet);

		// An X scale of 2.2 shows about 12 / 2.2 ≈ 5.5 months at once.
		barChartMonth.setScaleMinima(2.2f, 1f);
		barChartMonth.getRendererXAxis().setLabel_max_goal(array_value_max_goal);
		if (max_val > 0)
			barChartMonth.getAxisLeft().setAxisMaxValue(max_val);

		CombinedData data = new CombinedData(arr_month_of_year);
		data.setData(barData);
		barChartMonth.moveViewToX(current_col_chart);
		barChartMonth.setData(data);

		barChartMonth.invalidate();

	}

	/**
	 * Sorts the screen height from MultipleScreen into three bands. 540 to 640 inclusive, for
	 * example 600, gets medium offsets. Below 540, for example 500, gets the smallest. Above 640,
	 * for example 720, gets the largest. This middle band includes 540, while the bar-spacing
	 * tests in the chart methods do not.
	 */
	public void resizeView() {
		MultipleScreen multipleScreen = new MultipleScreen(this);
		multipleScreen.getWidth_dp();
		height_dp = multipleScreen.getHeight_dp();
		Log.e("height_dp", height_dp + "");

		if (height_dp <= 640 && height_dp >= 540) {
			left_right_chart = 10f;
			corner_round_shadow_chart = 20;
			offset_top = 20f;
			offset_bottom = 40f;
			bottom_label = -30f;
		} else if (height_dp < 540) {
			left_right_chart = -10;
			corner_round_shadow_chart = 10;
			offset_top = 20f;
			offset_bottom = 20f;
			bottom_label = -19f;
		} else {
			left_right_chart = 0f;
			corner_round_shadow_chart = 40;
			offset_top = 25f;
			offset_bottom = 75f;
			bottom_label = -45f;
		}

		// These are static fields on CustomBarChartRenderer, so the values apply to every chart
		// that renders through that class.
		CustomBarChartRenderer.corner_round_chart_main = corner_round_shadow_chart;
		CustomBarChartRenderer.left_right = left_right_chart;

		// call resize view for day chart
		barChartDay.setOffset_top(offset_top);
		barChartDay.setOffset_bottom(offset_bottom);
		barChartDay.getRendererXAxis().setBottom_label(bottom_label);
		barChartDay.setOffset_top(offset_top);
		barChartDay.setOffset_bottom(offset_bottom);
		barChartDay.getRendererXAxis().setBottom_label(bottom_label);
		barChartDay.setOffset_top(offset_top);
		barChartDay.setOffset_bottom(offset_bottom);
		barChartDay.getRendererXAxis().setBottom_label(bottom_label);
		
		// call resize view for week chart
		barChartWeek.setOffset_top(offset_top);
		barChartWeek.setOffset_bottom(offset_bottom);
		barChartWeek.getRendererXAxis().setBottom_label(bottom_label);
		barChartWeek.setOffset_top(offset_top);
		barChartWeek.setOffset_bottom(offset_bottom);
		barChartWeek.getRendererXAxis().setBottom_label(bottom_label);
		barChartWeek.setOffset_top(offset_top);
		barChartWeek.setOffset_bottom(offset_bottom);
		barChartWeek.getRendererXAxis().setBottom_label(bottom_label);
		
		// call resize view for month chart
		barChartMonth.setOffset_top(offset_top);
		barChartMonth.setOffset_bottom(offset_bottom);
		barChartMonth.getRendererXAxis().setBottom_label(bottom_label);
		barChartMonth.setOffset_top(offset_top);
		barChartMonth.setOffset_bottom(offset_bottom);
		barChartMonth.getRendererXAxis().setBottom_label(bottom_label);
		barChartMonth.setOffset_top(offset_top);
		barChartMonth.setOffset_bottom(offset_bottom);
		barChartMonth.getRendererXAxis().setBottom_label(bottom_label);

	}

	/**
	 * Builds short day names starting on Sunday: the Monday of this week minus one day. Only the
	 * names are used, so the order is always Sunday to Saturday in the default locale. This
	 * matches getReportByWeek's Sunday start and the dayOfWeek % 7 column in showChartWeek.
	 */
	public ArrayList<String> createArrWeekOfYear() {
		arr_week_of_year = new ArrayList<String>();
		DateTime weekStart = DateTime.now().withDayOfWeek(1);
		weekStart = weekStart.minusDays(1);
		for (int i = 0; i < 7; i++) {
			String dayName = weekStart.plusDays(i).dayOfWeek().getAsShortText();
			arr_week_of_year.add(dayName);
		}
		return arr_week_of_year;
	}

	public ArrayList<String> createArrMonthOfYear() {
		arr_month_of_year = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			// withMonthOfYear keeps today's day where the month allows it and otherwise Joda
			// clamps it, for example the 31st to the last day of February. Only the month text is
			// used.
			DateTime date_month = DateTime.now().withMonthOfYear(i + 1);

			// The two substrings join back into the full "MMM" text, so each label is the short
			// month name in the default locale, for example "Jan" in English.
			String month = date_month.toString("MMM").substring(0, 1) + date_month.toString("MMM").substring(1, date_month.toString("MMM").length());
			arr_month_of_year.add(month);
		}
		return arr_month_of_year;
	}

	@Override
	protected void onReceiveDataBluetooth(DataInfor info) {
		super.onReceiveDataBluetooth(info);
		int stepProgress = (int) (info.getStep() * 100.0 / (int) AscendApp.getInstance().getUserInformation().getStepGoal());
		tv_miles.setText(String.format("%.2f", info.getMiles()));
		progressStep.setProgress(stepProgress);
	}

}
