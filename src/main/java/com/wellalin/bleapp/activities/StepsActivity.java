/*
 * Shows a step-tracking screen: today's step count and progress toward the user's step goal, bar
 * charts by hour, weekday and month, a three-page tips pager, and an overlay for picking a new
 * step goal. onCreate binds and styles the views and posts a runnable that draws all three charts
 * 400 ms later. onResume loads today's hourly steps, shows the chart chosen by the shared
 * Constants.typeTime and fills the counters. Every click goes through onClick, which ends by
 * locking or unlocking controls to match the visible overlays. Saving a goal updates the user
 * record and starts a device setting sync, and Bluetooth readings refresh the counter and the day
 * chart.
 */
package com.wellalin.bleapp.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.wellalin.bleapp.adapters.TipsViewPageAdapter;
import com.wellalin.bleapp.calendar.CalendarUtil;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.objects.DataInfor;
import com.wellalin.bleapp.objects.PedoMeter;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.tools.BLETaskList;
import com.wellalin.bleapp.tools.SaveDataBase;
import com.wellalin.bleapp.tools.TransmitData;
import com.wellalin.bleapp.utils.AbelRegularButton;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.HelveticaNeueBoldButton;
import com.wellalin.bleapp.utils.Initialize;
import com.wellalin.bleapp.utils.MultipleScreen;
import com.wellalin.bleapp.utils.ToastUtils;
import com.wellalin.bleapp.utils.VerticalProgressBar;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Relies on fields declared in AscendBaseActivity (the three charts, handler, currentData, mDaily,
 * mDayPedoMeter, lstWeekReport, the label lists, height_dp and colours), so views must be bound in
 * getWidget before any method here touches them.
 */
public class StepsActivity extends AscendBaseActivity implements View.OnClickListener {

	private Button btnBack, btn_goal;
	HelveticaNeueBoldButton bt_schedule, bt_run;
	private AbelRegularButton btnDay, btnWeek, btnMonth;
	private AbelRegularTextView tv_smart_goal, tv_steps;
	private AbelRegularTextView tvTime, tvTips, tvLeaderBoard;
	VerticalProgressBar progressStep;
	HelveticaNeueBoldButton btn_tip_back, btn_tip_next;
	private ViewPager viewPager;
	private AbelRegularTextView tv_step_point;
	ArrayWheelAdapter smartGoalAdapter;
	private ImageView btnBackCalories;
	private AbelRegularTextView tvBottom2;
	RelativeLayout ly_tips, rel_smart_goal_steps;
	private RelativeLayout barChart;
	private LinearLayout lnView;

	/*------------------- Save Smart Goal -----------------*/
	private RelativeLayout rlt_Savesmartgoal;
	private ImageView btnCloseSaveSmartGoal;
	private HelveticaNeueBoldButton btn_save_goal;
	private AbelRegularTextView tv_smart_goal_current;
	private AbelRegularTextView title_smartgoal;
	private ImageView btn_help;
	private WheelHorizontalView wheelCalories;

	/*---------------- SLEEP ------------------*/
	private RelativeLayout rlt_delp_sleep;
	private ImageView btn_circle_down_sleep;
	private Button btn_gotit_sleep;

	private TipsViewPageAdapter mAdapter;
	private ImageView btnClose;

	/**
	 * Redraws all three charts from the stored reports. It is posted with a delay from onCreate
	 * and removed before finish() on back, so a pending draw does not run after the screen is
	 * closed.
	 */
	Runnable showChartsRunnable = new Runnable() {
		@Override
		public void run() {
			showChartDay();
			showChartWeek();
			showChartMonth();
		}
	};
	/**
	 * Stays null until onCreate sets it, and records which of the time, tips or leaderboard tabs
	 * is shown so onResume can restore it.
	 */
	AscendEnums.TypeTab typeTab;
	private AbelRegularTextView tv_point_step;

	/**
	 * Sets the number of choices on the goal wheel. Each choice is 100 steps above the one before,
	 * starting from 1000.
	 */
	int total_smartGoal = 5000;
	/**
	 * Holds the goal wheel labels. Entries stay null until ShowDialogSaveSmartGoal first calls
	 * createArrSmartGoal.
	 */
	String[] str_smartGoal = new String[total_smartGoal];

	// chart attributes;
	public int color_chart = Color.parseColor("#f3921d");
	public int color_label = Color.parseColor("#afaca9");
	/**
	 * Each chart draw replaces this with a fresh array whose entries are all false by Java
	 * default. The array is then handed to the X-axis renderer as its label_max_goal flags.
	 */
	private boolean[] array_value_max_goal = null;
	/**
	 * Keeps the last gap found in getReportByDate between the device's live step count and the
	 * stored hourly total.
	 */
	double unsavedSteps = 0;

	/**
	 * Constants fields are static and shared across screens. This screen therefore resets the time
	 * range to DAY and forces the STEP chart type before it builds its views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_steps);
		Constants.typeTime = AscendEnums.TypeTime.DAY;
		if (typeTab == null) {
			typeTab = AscendEnums.TypeTab.TIME;
		}
		if (Constants.chartType == null) {
			Constants.chartType = AscendEnums.ChartType.STEP;
		}

		if (Constants.tipsType == null) {
			Constants.tipsType = AscendEnums.TipsType.STEP;
		}
		Constants.chartType = AscendEnums.ChartType.STEP;
		// The call order matters: getWidget must bind the charts before setDefaultChart styles
		// them, and both label lists must exist before the delayed runnable uses them as chart X
		// values.
		getWidget();
		setDefaultChart();
		createArrWeekOfYear();
		createArrMonthOfYear();
		handler = new Handler();
		// The charts are drawn 400 ms later instead of right away. The runnable reads
		// mDayPedoMeter.dataResult, which getReportByDate fills during onResume.
		handler.postDelayed(showChartsRunnable, 400);
		changeTabBackground(typeTab);
	}

	/**
	 * Looks up every view from activity_steps and routes all their clicks to this activity's
	 * onClick. Any view id missing from the layout would fail at the first setOnClickListener call
	 * on it.
	 */
	public void getWidget() {
		lnView = (LinearLayout) findViewById(R.id.lnView);
		barChart = (RelativeLayout) findViewById(R.id.barChart);
		barChartDay = (CustomCombinedChart) findViewById(R.id.barChartDay);
		barChartWeek = (CustomCombinedChart) findViewById(R.id.barChartWeek);
		barChartMonth = (CustomCombinedChart) findViewById(R.id.barChartMonth);
		bt_run = (HelveticaNeueBoldButton) findViewById(R.id.bt_run);
		bt_schedule = (HelveticaNeueBoldButton) findViewById(R.id.bt_schedule);
		btn_tip_back = (HelveticaNeueBoldButton) findViewById(R.id.btn_tip_back);
		btn_tip_next = (HelveticaNeueBoldButton) findViewById(R.id.btn_tip_next);
		btnDay = (AbelRegularButton) findViewById(R.id.btnDay);
		btnMonth = (AbelRegularButton) findViewById(R.id.btnMonth);
		btnWeek = (AbelRegularButton) findViewById(R.id.btnWeek);
		tvTime = (AbelRegularTextView) findViewById(R.id.tvTime);
		tvTips = (AbelRegularTextView) findViewById(R.id.tvTips);
		tvLeaderBoard = (AbelRegularTextView) findViewById(R.id.tvLeaderBoard);
		tv_steps = (AbelRegularTextView) findViewById(R.id.tv_steps);
		progressStep = (VerticalProgressBar) findViewById(R.id.progressStep);
		tv_step_point = (AbelRegularTextView) findViewById(R.id.tv_step_point);
		tv_smart_goal = (AbelRegularTextView) findViewById(R.id.tv_smart_goal);
		rel_smart_goal_steps = (RelativeLayout) findViewById(R.id.rel_smart_goal_steps);
		ly_tips = (RelativeLayout) findViewById(R.id.ly_tips);
		btnBackCalories = (ImageView) findViewById(R.id.btnBackCalories);
		tvBottom2 = (AbelRegularTextView) findViewById(R.id.tvBottom2);
		btn_goal = (Button) findViewById(R.id.btn_goal);
		btnBack = (Button) findViewById(R.id.btnBack);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					// Logs the selected page and sets it as the current item again. The tip
					// buttons in onClick handle the wrap-around paging.
					public void onPageSelected(int currPos) {
						Log.e("step_tip", "" + currPos);
						viewPager.setCurrentItem(currPos);
					}
				});

		rlt_Savesmartgoal = (RelativeLayout) findViewById(R.id.rlt_Savesmartgoal);
		btnCloseSaveSmartGoal = (ImageView) findViewById(R.id.btnCloseSaveSmartGoal);
		btn_help = (ImageView) findViewById(R.id.btn_help);

		/* Sleep */
		rlt_delp_sleep = (RelativeLayout) findViewById(R.id.rlt_delp_sleep);
		btn_circle_down_sleep = (ImageView) findViewById(R.id.btn_circle_down_sleep);
		btn_gotit_sleep = (Button) findViewById(R.id.btn_gotit_sleep);
		btn_save_goal = (HelveticaNeueBoldButton) findViewById(R.id.btn_save_goal);
		tv_smart_goal_current = (AbelRegularTextView) findViewById(R.id.tv_smart_goal_current);
		title_smartgoal = (AbelRegularTextView) findViewById(R.id.title_smartgoal);
		wheelCalories = (WheelHorizontalView) findViewById(R.id.wheelCalories);
		/* Sleep */
		rel_smart_goal_steps.setOnClickListener(this);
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
		btnBack.setOnClickListener(this);
		btn_tip_back.setOnClickListener(this);
		btn_tip_next.setOnClickListener(this);
		btnCloseSaveSmartGoal.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		btn_circle_down_sleep.setOnClickListener(this);
		btn_gotit_sleep.setOnClickListener(this);
		btn_save_goal.setOnClickListener(this);

	}

	/**
	 * Highlights the button for the given range with its active drawable and colorView text, and
	 * resets the other two to their plain drawable with white text.
	 */
	private void changeButtonBackground(AscendEnums.TypeTime type) {

		switch (type) {
		case DAY:
			btnDay.setBackgroundResource(R.drawable.bg_button_day_actived);
			btnWeek.setBackgroundResource(R.drawable.bg_button_week);
			btnMonth.setBackgroundResource(R.drawable.bg_button_month);
			btnMonth.setTextColor(Color.WHITE);
			btnWeek.setTextColor(Color.WHITE);
			btnDay.setTextColor(colorView);
			break;
		case WEEK:
			btnDay.setBackgroundResource(R.drawable.bg_button_day);
			btnWeek.setBackgroundResource(R.drawable.bg_button_week_actived);
			btnMonth.setBackgroundResource(R.drawable.bg_button_month);
			btnMonth.setTextColor(Color.WHITE);
			btnWeek.setTextColor(colorView);
			btnDay.setTextColor(Color.WHITE);
			break;
		case MONTH:
			btnDay.setBackgroundResource(R.drawable.bg_button_day);
			btnWeek.setBackgroundResource(R.drawable.bg_button_week);
			btnMonth.setBackgroundResource(R.drawable.bg_button_month_actived);
			btnMonth.setTextColor(colorView);
			btnWeek.setTextColor(Color.WHITE);
			btnDay.setTextColor(Color.WHITE);
			break;
		}
	}

	/**
	 * Index 0 unlocks the goal dialog's controls and index 1 locks them while the help overlay
	 * covers the dialog. Any other index leaves them unchanged.
	 */
	private void setOnDialogSmartGoalCalorieClickable(int index) {
		switch (index) {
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
		}
	}


	/**
	 * Index 0 unlocks the main screen's tabs, charts and buttons, and index 1 locks them while the
	 * goal dialog is open. Any other index does nothing.
	 */
	private void setOnClickable(int index) {
		switch (index) {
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
		}
	}


	/**
	 * Handles each click, then runs the overlay sync at the end. The tip buttons return early at
	 * the wrap-around points, and in those cases the sync is skipped.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBackCalories:
			// Removes the pending chart draw before closing so it does not fire on a finished
			// activity.
			if (handler != null)
				handler.removeCallbacks(showChartsRunnable);
			finish();
			break;
		case R.id.btnBack:
			if (handler != null)
				handler.removeCallbacks(showChartsRunnable);
			finish();
			break;
		case R.id.bt_schedule:
			// If adding the calendar event throws, the user's calendar is opened instead.
			try {
				Initialize.addToCalendar(StepsActivity.this, "Go for run");
			} catch (Exception e) {
				Initialize.viewCalendar(StepsActivity.this);
			}
			break;
		case R.id.bt_run:
			// When the Play services flag is set, passes the current reading to StartRunActivity
			// through its static field. Otherwise it shows a toast.
			if (googlePlayServiceStatus) {
				StartRunActivity.currentDataInfor = currentData;
			} else {
				ToastUtils.showToast(getApplicationContext(), "Please update your googleplay service");
			}
			break;
		case R.id.btnDay:
			// Each range button writes the shared Constants.typeTime, sets the visible chart and
			// restyles the buttons. The value stays in Constants and is reused by onResume and by
			// other screens.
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
			// The pager has three pages, 0 to 2. Going back from 0 wraps to 2, and going next from
			// 2 wraps to 0.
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
		case R.id.tvLeaderBoard:
			typeTab = AscendEnums.TypeTab.LEADERBOARDS;
			changeTabBackground(typeTab);
			break;
		case R.id.tvBottom2:
			StartRunActivity.currentDataInfor = currentData;
			break;
		case R.id.btn_goal:
			ShowDialogSaveSmartGoal();
			break;
		// Both the close icon and the confirm button of the help overlay hide it and re-enable the
		// goal wheel.
		case R.id.btn_circle_down_sleep:
		case R.id.btn_gotit_sleep:
			wheelCalories.setEnabled(true);
			rlt_delp_sleep.setVisibility(View.GONE);
			break;
		case R.id.btnCloseSaveSmartGoal:
			// Closing without saving sets the progress bar back from the stored goal, so any pick
			// on the wheel is dropped. Example: 3000 steps against a 6000 goal gives
			// 3000*100.0/6000 = 50.
			progressStep.setProgress((int) (currentData.getStep() * 100.0 / (int) AscendApp.getInstance().getUserInformation().getStepGoal()));
			rlt_Savesmartgoal.setVisibility(View.GONE);
			break;
		// Shows the help overlay on top of the goal dialog and disables the wheel. The sync block
		// below then locks the dialog's other controls.
		case R.id.btn_help:
			rlt_delp_sleep.setVisibility(View.VISIBLE);
			rlt_delp_sleep.requestFocus();
			rlt_delp_sleep.requestLayout();
			wheelCalories.setEnabled(false);
			btn_gotit_sleep.setBackgroundResource(R.drawable.bg_steps_button);
			break;
		case R.id.btn_save_goal:
			// Parses the chosen wheel label as a step count and shows it as the new goal. It then
			// stores the steps with the calorie and mile goals that UserInfo converts from it,
			// saves the record, redraws progress, closes the dialog and pushes the goal to the
			// device.
			UserInfo userInfo = AscendApp.getInstance().userGlobal;
			int current_item_index = wheelCalories.getCurrentItem();
			// The wheel index maps straight back into str_smartGoal, so the array must be the one
			// the adapter was built from in ShowDialogSaveSmartGoal.
			double step = Double.parseDouble(str_smartGoal[current_item_index]);
			tv_smart_goal.setText("" + (int) step);
			float calories = userInfo.ConvertStepToCalories(step);
			float miles = userInfo.ConvertStepToMiles(step);
			userInfo.setStepGoal(step);
			Log.e("userInfo.StepGoal: ", "" + userInfo.getStepGoal());
			userInfo.setCaloriesGoal(calories);
			userInfo.setMilesGoal(miles);
			userInfo.saveUserInformation();
			// The progress is worked out from getUserInformation() after the save, so it reflects
			// the new goal only if that call returns the updated record.
			progressStep.setProgress((int) (currentData.getStep() * 100.0 / (int) AscendApp.getInstance().getUserInformation().getStepGoal()));
			rlt_Savesmartgoal.setVisibility(View.GONE);
			setSystemSchedule();
			break;

		}

		// Keeps control states in step with the overlays. When the goal dialog is visible the main
		// screen is locked, and when it is GONE the screen is unlocked. INVISIBLE matches neither
		// branch and leaves the state as it was.
		if (rlt_Savesmartgoal.getVisibility() == View.VISIBLE) {
			rlt_Savesmartgoal.setAlpha(0.98f);
			setOnClickable(1);
		}
		if (rlt_Savesmartgoal.getVisibility() == View.GONE) {
			setOnClickable(0);
		}
		// While the help overlay is visible the dialog behind it is dimmed to 0.92 alpha and its
		// controls are locked. Once the overlay is gone they are unlocked and the alpha returns to
		// 0.98.
		if (rlt_delp_sleep.getVisibility() == View.VISIBLE) {
			rlt_Savesmartgoal.setAlpha(0.92f);
			rlt_delp_sleep.setAlpha(0.98f);
			setOnDialogSmartGoalCalorieClickable(1);
		}

		if (rlt_delp_sleep.getVisibility() == View.GONE) {

			setOnDialogSmartGoalCalorieClickable(0);
			rlt_Savesmartgoal.setAlpha(0.98f);
		}
	}

	/**
	 * Opens the goal dialog. It shows the current smart goal, or a processing message when
	 * getSmartGoal returns 0. It rebuilds the wheel labels and adapter, and moves the wheel to the
	 * saved goal.
	 */
	private void ShowDialogSaveSmartGoal() {
		rlt_Savesmartgoal.setVisibility(View.VISIBLE);
		rlt_Savesmartgoal.requestFocus();
		tv_smart_goal_current.setTextColor(Color.parseColor("#f8971d"));
		final int Steps = getSmartGoal();
		if (Steps == 0) {
			tv_smart_goal_current.setText("processing SmartGoal");
		} else {
			tv_smart_goal_current.setText(Steps + " Steps per day");
		}
		title_smartgoal.setText("Step Goal");
		btn_save_goal.setBackgroundResource(R.drawable.bg_steps_button);
		createArrSmartGoal();
		smartGoalAdapter = new ArrayWheelAdapter<String>(this, str_smartGoal);
		smartGoalAdapter.setItemResource(R.layout.wheel_step_item);
		smartGoalAdapter.setItemTextResource(R.id.text);
		wheelCalories.setViewAdapter(smartGoalAdapter);
		wheelCalories.setAllItemsVisible(true);
		double current_step = AscendApp.getInstance().getUserInformation().getStepGoal();
		// Finds the wheel position of the saved goal as text. A goal of 7500 gives index
		// (7500-1000)/100 = 65. A goal with no matching label, such as 7550 or 800, gives -1.
		int index = Arrays.asList(str_smartGoal).indexOf("" + (int) current_step);
		wheelCalories.setCurrentItem(index);
		// This listener only reads the new label. The saved value is taken from the wheel position
		// when Save is tapped.
		wheelCalories.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				String selected_value = str_smartGoal[newValue];
			}
		});
	}

	/**
	 * TIME shows the chart area and highlights its tab. TIPS hides the charts, shows the tips area
	 * and highlights the tips tab. LEADERBOARDS changes nothing on screen.
	 */
	private void changeTabBackground(AscendEnums.TypeTab typeTab) {

		switch (typeTab) {
		case TIME:
			barChart.setVisibility(View.VISIBLE);
			ly_tips.setVisibility(View.GONE);
			tvTime.setTextColor(colorView);
			tvLeaderBoard.setTextColor(colorText);
			tvTips.setTextColor(Color.parseColor("#333333"));
			tvTime.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_selected_orange));
			tvLeaderBoard.setBackgroundColor(getResources().getColor(R.color.pink1));
			tvTips.setBackgroundColor(getResources().getColor(R.color.pink1));
			break;
		case TIPS:
			barChart.setVisibility(View.GONE);
			ly_tips.setVisibility(View.VISIBLE);
			// A new tips adapter is created on every switch to TIPS, and the pager starts again at
			// the first tip.
			mAdapter = new TipsViewPageAdapter(getSupportFragmentManager() );
			viewPager.setAdapter(mAdapter);
			viewPager.setCurrentItem(0);
			tvTime.setTextColor(Color.parseColor("#333333"));
			tvLeaderBoard.setTextColor(colorText);
			tvTips.setTextColor(colorView);
			tvTips.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_selected_orange));
			tvLeaderBoard.setBackgroundColor(getResources().getColor(R.color.pink1));
			tvTime.setBackgroundColor(getResources().getColor(R.color.pink1));
			break;
		case LEADERBOARDS:
			break;
		}
	}

	/**
	 * Fills the wheel labels so that entry i is 1000 + 100*i. Entry 0 is "1000", entry 40 is
	 * "5000" and the last entry, 4999, is "500900".
	 */
	private void createArrSmartGoal() {
		int data = 1000;
		for (int i = 0; i < total_smartGoal; i++) {
			str_smartGoal[i] = String.format("%d", data);
			data += 100;
		}
	}

	/**
	 * Copies the step goal into TransmitData and asks BLETaskList to sync setting 11 to the
	 * device.
	 */
	private void setSystemSchedule() {
		// Goals below 1000 are sent as 1000. A goal of 800 becomes 1000, and 7500 is sent as 7500.
		TransmitData.setDataGoal = ((AscendApp.getInstance().getUserInformation().getStepGoal() < 1000) ? 1000 : (int) AscendApp.getInstance().getUserInformation().getStepGoal());
		new BLETaskList().syncSettingDataThread(11);
	}


	/* -------------- GET REPORT BY DATE ---------------- */
	private void getReportByDate() {
		// Loads today's pedometer record and folds its quarter-hour step slots into 24 hourly
		// totals in dataResult. When the stored total trails the live count, the difference is
		// added to the current hour.
		int[] arr = CalendarUtil.splitNowTime(DateTime.now().toString(
				"yyyy-MM-dd"));
		mDayPedoMeter = SaveDataBase.getPedometerInfo(this, arr[0], arr[1],
				arr[2]);
		// dataResult is rebuilt only when the record has daily slots. Otherwise it keeps whatever
		// it held before.
		if (mDayPedoMeter.getStepsDaily() != null) {
			mDayPedoMeter.dataResult = new int[24];
			int sumStep = 0;
			// Hour i sums slots 4i to 4i+3. Hour 13, for example, adds slots 52, 53, 54 and 55.
			// This requires the daily array to hold at least 96 entries.
			for (int i = 0; i < 24; i++) {
				int k = i * 4;
				mDayPedoMeter.dataResult[i] = 0;
				mDayPedoMeter.dataResult[i] += mDayPedoMeter.getStepsDaily()[k];
				mDayPedoMeter.dataResult[i] += mDayPedoMeter.getStepsDaily()[k + 1];
				mDayPedoMeter.dataResult[i] += mDayPedoMeter.getStepsDaily()[k + 2];
				mDayPedoMeter.dataResult[i] += mDayPedoMeter.getStepsDaily()[k + 3];
				sumStep += mDayPedoMeter.dataResult[i];
			}
			// Adds steps the device has counted but the database does not yet hold to the current
			// hour. With 4000 stored, 4300 live and the time at 14:20, dataResult[14] grows by
			// 300.
			if (sumStep < currentData.getStep()) {
				unsavedSteps = currentData.getStep() - sumStep;
				Log.e("variable","" + unsavedSteps);
				int mCurrentHour = DateTime.now().getHourOfDay() ;
				Log.e("mCurrentHour",""+mDayPedoMeter.dataResult[mCurrentHour] );
				Log.e("dataResult.length",""+mDayPedoMeter.dataResult.length);
				// getHourOfDay returns 0 to 23, which is within the 24-entry array.
				if(mCurrentHour < mDayPedoMeter.dataResult.length){
					mDayPedoMeter.dataResult[mCurrentHour]+= currentData.getStep()- sumStep;
					Log.e("mCurrentHourADDED",mDayPedoMeter.dataResult[mCurrentHour]+"ADDED");
				}
			}

		}
	}

	/* -------------- GET REPORT BY WEEK ---------------- */
	protected void getReportByWeek() {
		// Finds the Sunday that starts the Sunday-to-Saturday week containing today. On Wednesday,
		// adding a day gives Thursday, its Monday is this Monday, and stepping back a day gives
		// last Sunday. On Sunday, adding a day gives Monday, and stepping back gives today.
		DateTime week_start = DateTime.now().plusDays(1).withDayOfWeek(DateTimeConstants.MONDAY);
		// the week starts on the Sunday before Monday;
		week_start = week_start.minusDays(1);
		// The list is cleared first so it holds exactly seven records, Sunday at index 0.
		// showChartWeek reads indexes 0 to 6.
		lstWeekReport.clear();
		for (int i = 0; i < 7; i++) {
			int[] dateParts = CalendarUtil.splitNowTime(week_start.plusDays(i).toString("yyyy-MM-dd"));
			PedoMeter mPedoMeter = SaveDataBase.getPedometerInfo(this, dateParts[0], dateParts[1], dateParts[2]);
			// A day with no stored record is replaced by an empty PedoMeter, so its bar still has
			// a column.
			if (mPedoMeter == null) {
				mPedoMeter = new PedoMeter();
			}
			lstWeekReport.add(mPedoMeter);
		}

	}

	/**
	 * Runs after onCreate on every return to the screen. It reloads today's hourly data, restores
	 * the tab and range, registers this screen's data callback with the shared BLE task list,
	 * resizes the charts and refreshes the counters.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getReportByDate();
		changeTabBackground(typeTab);
		if (Constants.typeTime == null) {
			Constants.typeTime = AscendEnums.TypeTime.DAY;
		}
		changeButtonBackground(Constants.typeTime);
		AscendApp.getInstance().bleTaskList.setDataCallBack(dataCallBack);

		resizeView();
		showBarChart();
		updateDataFromDevice();

		if (AscendApp.getInstance().mService != null) {
		}
	}

	/**
	 * Picks chart offsets and bar corner sizes from the screen height in dp and applies them to
	 * all three charts.
	 */
	public void resizeView() {
		MultipleScreen multipleScreen = new MultipleScreen(StepsActivity.this);
		multipleScreen.getWidth_dp();
		height_dp = multipleScreen.getHeight_dp();
		// Heights from 540 to 640 use the middle set and heights below 540 the small set. Anything
		// above 640 uses the large set. For example, 600 uses the middle set, 500 the small set
		// and 700 the large set.
		if (height_dp <= 640 && height_dp >= 540) {

			left_right_chart = 10;
			corner_round_shadow_chart = 20;
			offset_top = 20;
			offset_bottom = 40;
			bottom_label = -30;
		} else if (height_dp < 540) {

			left_right_chart = -10;
			corner_round_shadow_chart = 10;
			offset_top = 20;
			offset_bottom = 20;
			bottom_label = -19;
		} else {

			left_right_chart = 0;
			corner_round_shadow_chart = 40;
			offset_top = 25;
			offset_bottom = 75;
			bottom_label = -45;
		}

		// These renderer fields are static, so the values are shared by every chart that uses
		// CustomBarChartRenderer.
		CustomBarChartRenderer.corner_round_chart_main = corner_round_shadow_chart;
		CustomBarChartRenderer.left_right = left_right_chart;
		barChartDay.setOffset_top(offset_top);
		barChartDay.setOffset_bottom(offset_bottom);
		barChartDay.getRendererXAxis().setBottom_label(bottom_label);
		barChartDay.setOffset_top(offset_top);
		barChartDay.setOffset_bottom(offset_bottom);
		barChartDay.getRendererXAxis().setBottom_label(bottom_label);
		barChartDay.setOffset_top(offset_top);
		barChartDay.setOffset_bottom(offset_bottom);
		barChartDay.getRendererXAxis().setBottom_label(bottom_label);
		barChartWeek.setOffset_top(offset_top);
		barChartWeek.setOffset_bottom(offset_bottom);
		barChartWeek.getRendererXAxis().setBottom_label(bottom_label);
		barChartWeek.setOffset_top(offset_top);
		barChartWeek.setOffset_bottom(offset_bottom);
		barChartWeek.getRendererXAxis().setBottom_label(bottom_label);
		barChartWeek.setOffset_top(offset_top);
		barChartWeek.setOffset_bottom(offset_bottom);
		barChartWeek.getRendererXAxis().setBottom_label(bottom_label);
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

	// UPDATE DATA UI
	private void updateDataFromDevice() {
		// Creates an empty reading when none has arrived yet, so the getStep calls below have an
		// object to read.
		if (currentData == null) {
			this.currentData = new DataInfor();
		}
		tv_smart_goal.setText("" + (int) AscendApp.getInstance().getUserInformation().getStepGoal());
		tv_steps.setText("" + (int) currentData.getStep());
		// The goal is cast to int before dividing. A zero goal does not throw: the double division
		// gives Infinity, or NaN at zero steps, and the cast turns these into Integer.MAX_VALUE or
		// 0.
		progressStep.setProgress((int) (currentData.getStep() * 100.0 / (int) AscendApp.getInstance().getUserInformation().getStepGoal()));
		// The int cast binds before the division, so the points are half the steps rounded down.
		// For example, 1235 steps gives 617pts.
		tv_step_point.setText((int) currentData.getStep() / 2 + "pts");
	}

	/**
	 * Sets the shared style of the day, week and month charts: no grid, borders, legend, zoom,
	 * highlight or Y labels, X labels in the label colour with the AVIA font, a shared marker
	 * view, and bars only.
	 */
	private void setDefaultChart() {
		CustomMarkerView markerView = new CustomMarkerView(StepsActivity.this, R.layout.custom_marker_view_layout);
		// SETTING DEFAULT CHART DAY

		barChartDay.setDescription("");
		barChartDay.setNoDataText("Loading...");
		barChartDay.setDrawGridBackground(false);
		barChartDay.setDrawBarShadow(false);
		barChartDay.setScaleEnabled(false);
		barChartDay.setDrawValueAboveBar(true);
		barChartDay.setDrawValuesForWholeStack(false);
		barChartDay.setHighlightEnabled(false);
		barChartDay.setDrawBorders(false);
		barChartDay.setDoubleTapToZoomEnabled(false);
		barChartDay.getLegend().setEnabled(false);
		barChartDay.getAxisLeft().setDrawLabels(false);
		barChartDay.getAxisRight().setDrawLabels(false);
		barChartDay.getXAxis().setDrawLabels(true);
		barChartDay.getXAxis().setTextColor(color_label);
		barChartDay.getXAxis().setDrawAxisLine(false);
		barChartDay.getXAxis().setDrawGridLines(false);
		barChartDay.getAxis(YAxis.AxisDependency.LEFT).setDrawAxisLine(false);
		barChartDay.getAxis(YAxis.AxisDependency.RIGHT).setDrawAxisLine(false);
		barChartDay.getAxis(YAxis.AxisDependency.LEFT).setDrawGridLines(false);
		barChartDay.getAxis(YAxis.AxisDependency.RIGHT).setDrawGridLines(false);
		barChartDay.setDrawMarkerViews(true);
		barChartDay.setMarkerView(markerView);

		barChartDay.getRendererXAxis().setColor_label_goal(color_chart);
		barChartDay.getXAxis().setTypeface(Typeface.createFromAsset(getAssets(), "AVIA.ttf"));
		barChartDay.setDrawOrder(new CombinedChart.DrawOrder[] { CombinedChart.DrawOrder.BAR });

		BarData barDataDaily = new BarData();
		ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
		// Builds a set of zero-height bars, one per mDaily label. height_dp is read here as it
		// stands during onCreate, because resizeView assigns it later in onResume.
		array_value_max_goal = new boolean[mDaily.length];
		for (int i = 0; i < mDaily.length; i++) {
			barEntries.add(new BarEntry(0, i));
		}
		BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
		barDataSet.setDrawValues(false);
		barDataSet.setColor(color_chart);

		// Traced through both checks: 700 ends at 65 because the later else overwrites 85, 600
		// ends at 85, 500 at 76, and exactly 540 falls to the else and gets 65.
		if (height_dp > 640) {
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

		// SETTING DEFAULT CHART WEEK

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
		barChartWeek.getLegend().setEnabled(false);
		barChartWeek.getAxisLeft().setDrawLabels(false);
		barChartWeek.getAxisRight().setDrawLabels(false);
		barChartWeek.getXAxis().setDrawLabels(true);
		barChartWeek.getXAxis().setTextColor(color_label);
		barChartWeek.getXAxis().setDrawAxisLine(false);
		barChartWeek.getXAxis().setDrawGridLines(false);
		barChartWeek.getAxis(YAxis.AxisDependency.LEFT).setDrawAxisLine(false);
		barChartWeek.getAxis(YAxis.AxisDependency.RIGHT).setDrawAxisLine(false);
		barChartWeek.getAxis(YAxis.AxisDependency.LEFT).setDrawGridLines(false);
		barChartWeek.getAxis(YAxis.AxisDependency.RIGHT).setDrawGridLines(false);
		barChartWeek.setDrawMarkerViews(true);
		barChartWeek.setMarkerView(markerView);

		barChartWeek.getRendererXAxis().setColor_label_goal(color_chart);
		barChartWeek.getXAxis().setTypeface(Typeface.createFromAsset(getAssets(), "AVIA.ttf"));
		barChartWeek.setDrawOrder(new CombinedChart.DrawOrder[] { CombinedChart.DrawOrder.BAR });

		/* ---------- DEFAULT CHART MONTH ----------- */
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
		barChartMonth.getLegend().setEnabled(false);
		barChartMonth.getAxisLeft().setDrawLabels(false);
		barChartMonth.getAxisRight().setDrawLabels(false);
		barChartMonth.getXAxis().setDrawLabels(true);
		barChartMonth.getXAxis().setTextColor(color_label);
		barChartMonth.getXAxis().setDrawAxisLine(false);
		barChartMonth.getXAxis().setDrawGridLines(false);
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
	 * Shows only the chart that matches Constants.typeTime and hides the other two. A null
	 * typeTime would throw in the switch, which onResume prevents by setting DAY first.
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
		}
	}

	// DRAW CHART DAY
	private void showChartDay() {
		// Builds one bar per mDaily label from mDayPedoMeter.dataResult. This requires
		// getReportByDate to have filled dataResult with at least that many entries.
		BarData barData = new BarData();
		ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
		array_value_max_goal = new boolean[mDaily.length];
		int max = 0;
		for (int i = 0; i < mDaily.length; i++) {

			if (mDayPedoMeter.dataResult[i] > max) {
				max = mDayPedoMeter.dataResult[i];
			}
			barEntries.add(new BarEntry(mDayPedoMeter.dataResult[i], i));
		}

		BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
		barDataSet.setDrawValues(false);
		barDataSet.setColor(color_chart);

		// The same height bands as resizeView choose the bar spacing. Below 540 gives 40, 541 to
		// 640 gives 85, and the rest, including exactly 540, gives 68.
		if (height_dp <= 640 && height_dp > 540) {
			barDataSet.setBarSpacePercent(85f);
		} else if (height_dp < 540) {
			barDataSet.setBarSpacePercent(40f);

		} else {
			barDataSet.setBarSpacePercent(68f);
		}

		barData.addDataSet(barDataSet);

		// A minimum X scale of 3.5 shows only part of the 24 hours at a time, so the view is
		// scrolled to the current hour below.
		barChartDay.setScaleMinima(3.5f, 1f);// zoomIn scale chart;

		barChartDay.getRendererXAxis().setLabel_max_goal(array_value_max_goal);

		// The left axis top is set to the tallest bar only when some hour has steps. An all-zero
		// day leaves the axis as it was.
		if (max > 0) {
			barChartDay.getAxisLeft().setAxisMaxValue(max);
		}

		CombinedData data = new CombinedData(mDaily);
		data.setData(barData);
		barChartDay.setData(data);
		barChartDay.invalidate();
		try {
			// Scrolls to the current hour's column, so 14:05 moves to x = 14. Any exception from
			// the chart is ignored.
			barChartDay.moveViewToX(DateTime.now().getHourOfDay());
		} catch (Exception e) {
		}

	}

	// DRAW CHART WEEK
	private void showChartWeek() {
		// Reloads the week's records and draws one bar per day, Sunday to Saturday, scaled to the
		// busiest day.
		float max_val = 0;
		BarData barData = new BarData();
		ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
		getReportByWeek();
		for (int i = 0; i < 7; i++) {
			float sum_step = lstWeekReport.get(i).getSteps();
			if (sum_step > max_val) {
				max_val = sum_step;
			}
			barEntries.add(new BarEntry(sum_step, i));
		}

		// Joda numbers the days Monday = 1 to Sunday = 7. With Sunday at column 0, Monday to
		// Saturday land on their own columns, and Sunday's 7 modulo 7 on column 0.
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
		barChartWeek.setScaleMinima(1.2f, 1f);// zoomIn scale chart;

		// Reuses the flag array left by the last day or month draw, because this method does not
		// create its own.
		barChartWeek.getRendererXAxis().setLabel_max_goal(array_value_max_goal);

		if (max_val > 0) {
			barChartWeek.getAxisLeft().setAxisMaxValue(max_val);
		}

		CombinedData data = new CombinedData(arr_week_of_year);
		data.setData(barData);
		// The view is moved before setData, while the month chart does the same. The labels come
		// from arr_week_of_year, which createArrWeekOfYear fills in onCreate.
		barChartWeek.moveViewToX(current_col_chart);

		barChartWeek.setData(data);
		barChartWeek.invalidate();

	}

	/**
	 * Draws one bar per month label with that month's step total, and scrolls so the current month
	 * sits near the middle.
	 */
	private void showChartMonth() {

		BarData barData = new BarData();
		ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
		array_value_max_goal = new boolean[arr_month_of_year.size()];
		float max_val = 0;
		// Starts at -3 and is replaced when the loop reaches the current month.
		float current_col_chart = -3;

		for (int i = 0; i < arr_month_of_year.size(); i++) {
			float sum_step = getDataByMonth(i + 1); // get sum data of month
														// i+1;

			if (sum_step > max_val) {
				max_val = sum_step;
			}

			if (DateTime.now().getMonthOfYear() == i + 1) {
				// The scroll target is set two columns left of the current month. For May, i is 4,
				// so the view moves to x = 2.
				current_col_chart = i - 2; // center chart
			}

			barEntries.add(new BarEntry(sum_step, i));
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
		barChartMonth.setScaleMinima(2.2f, 1f);// zoomIn scale chart;

		barChartMonth.getRendererXAxis().setLabel_max_goal(array_value_max_goal);

		if (max_val > 0) {
			barChartMonth.getAxisLeft().setAxisMaxValue(max_val);
		}

		CombinedData data = new CombinedData(arr_month_of_year);
		data.setData(barData);
		barChartMonth.moveViewToX(current_col_chart);
		barChartMonth.setData(data);
		barChartMonth.invalidate();

	}

	/**
	 * month_count runs from 1 for January to 12 for December. The PedoMeter returned by
	 * SaveDataBase is read directly, without a null check.
	 */
	protected float getDataByMonth(int month_count) {
		PedoMeter monthPedoMeter = SaveDataBase.getPedometerInfoInRangeByMonth(this, month_count);
		return monthPedoMeter.getSteps();

	}

	/**
	 * Builds the seven weekday short names, starting with the Sunday before this week's Monday.
	 * The result is Sun to Sat in the device locale, in the same order as the bars from
	 * getReportByWeek.
	 */
	public ArrayList<String> createArrWeekOfYear() {
		arr_week_of_year = new ArrayList<String>();
		DateTime week_start = DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY);
		// the week starts on the Sunday before Monday;
		week_start = week_start.minusDays(1);

		for (int i = 0; i < 7; i++) {

			String day = week_start.plusDays(i).dayOfWeek().getAsShortText();
			arr_week_of_year.add(day);

		}
		return arr_week_of_year;
	}

	/**
	 * Builds twelve short month names in the device locale by setting the month of today's date
	 * from 1 to 12.
	 */
	public ArrayList<String> createArrMonthOfYear() {
		arr_month_of_year = new ArrayList<String>();

		for (int i = 0; i < 12; i++) {
			DateTime monthDate = DateTime.now().withMonthOfYear(i + 1);
			// Joining the first character of the "MMM" text with the rest gives back the whole
			// "MMM" text, so a label reads as "Jan" in an English locale.
			String month = monthDate.toString("MMM").substring(0, 1) + monthDate.toString("MMM").substring(1, monthDate.toString("MMM").length());
			arr_month_of_year.add(month);

		}

		return arr_month_of_year;
	}

	/**
	 * Called with each reading from the device. It updates the step text and progress from the
	 * reading, then rebuilds today's hourly data and redraws the day chart.
	 */
	@Override
	protected void onReceiveDataBluetooth(DataInfor info) {
		super.onReceiveDataBluetooth(info);
		// The same percent formula as updateDataFromDevice, applied to the incoming reading
		// instead of currentData.
		int stepProgress = (int) (info.getStep() * 100.0 / (int) AscendApp.getInstance().getUserInformation().getStepGoal());
		tv_steps.setText("" + (int) info.getStep());
		progressStep.setProgress(stepProgress);
		// getReportByDate compares against currentData, not this reading, when it adds steps not
		// yet stored. Any gap therefore follows currentData as the base class holds it.
		getReportByDate();
		showChartDay();

	}
}
