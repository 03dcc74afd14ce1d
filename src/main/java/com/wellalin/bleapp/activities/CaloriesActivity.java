/*
 * Shows a calorie dashboard with three views. The main view holds three bar charts of calories: by
 * hour for today, by day for the current Sunday-to-Saturday week, and one bar for each month index
 * 1 to 12. It also shows a live calorie counter and step progress bar, a tips pager, and two
 * stacked overlays for picking and saving a daily calorie goal. onCreate binds views, styles the
 * charts, builds the label lists and wires every click to onClick. Each onResume reloads today's
 * pedometer record, sizes the charts for the screen height and fills all three charts 400 ms
 * later. Every calorie value is a step count passed through the user info's ConvertStepToCalories.
 * The static Constants.typeTime and Constants.chartType carry the selected period and accent
 * colour, and onClick ends by re-deriving which controls are clickable from the visibility of the
 * two overlays.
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
import com.wellalin.bleapp.adapters.TipsViewPageCalAdapter;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Every listener registered in setEvent is this activity, so onClick's switch on the view id
 * handles all taps on the screen.
 */
public class CaloriesActivity extends AscendBaseActivity implements
        View.OnClickListener {

    /**
     * Container of the three charts; the tab logic hides it as a whole when the tips tab is shown.
     */
    private RelativeLayout barChart;
    /**
     * Only one of the three period charts is visible at a time, chosen by Constants.typeTime in
     * showBarChart and the day/week/month clicks.
     */
    private CustomCombinedChart barChartDay;
    private CustomCombinedChart barChartWeek;
    private CustomCombinedChart barChartMonth;
    private ImageView btnBackCalories;
    private VerticalProgressBar progressStep;
    private AbelRegularButton btnDay;
    private AbelRegularButton btnWeek;
    private AbelRegularButton btnMonth;
    private AbelRegularTextView tvTime;
    private AbelRegularTextView tvTips;
    private AbelRegularTextView tvLeaderBoard;
    /**
     * Twenty-four hour labels, one per bar of the day chart. The index equals the hour of day, so
     * moveViewToX(getHourOfDay()) lands on the current hour's bar, e.g. 14 for "2PM".
     */
    protected String[] mDaily = {
            "12AM", "1AM", "2AM", "3AM", "4AM", "5AM", "6AM", "7AM", "8AM",
            "9AM", "10AM", "11AM", "12PM", "1PM", "2PM", "3PM", "4PM", "5PM", "6PM",
            "7PM", "8PM", "9PM", "10PM", "11PM"};

    private AbelRegularTextView tv_smart_goal;
    private Button btnBack;
    private Button btn_goal;
    private HelveticaNeueBoldButton bt_run;
    private HelveticaNeueBoldButton bt_schedule;
    private AbelRegularTextView tvBottom2;
    private AbelRegularTextView tv_cals_burn;
    private AbelRegularTextView tv_calories_point;
    private AbelRegularTextView tv_point_step;

    // Bottom wheel schedule dialog
    private RelativeLayout rlt_Savesmartgoal;
    private ImageView btnCloseSaveSmartGoal;
    private WheelHorizontalView wheelCalories;
    private ArrayWheelAdapter smartGoalAdapter;

    // dialog bottom sleep
    private ImageView btn_help;
    /**
     * Help overlay drawn above the goal picker; while it is visible the picker's own controls are
     * disabled.
     */
    private RelativeLayout rlt_delp_sleep;
    private ImageView btn_circle_down_sleep;
    private Button btn_gotit_sleep;
    private HelveticaNeueBoldButton btn_save_goal;
    private AbelRegularTextView tv_smart_goal_current;

    // Tips view pager
    private ViewPager viewPager;
    private TipsViewPageCalAdapter mAdapter;
    private HelveticaNeueBoldButton btn_tip_back;
    private HelveticaNeueBoldButton btn_tip_next;
    private RelativeLayout ly_tips;

    // All type tabs
    private AscendEnums.TypeTab typeTab;
    /**
     * Screen height in dp, written by resizeView during onResume and read by the chart-filling
     * methods to choose the bar spacing.
     */
    private float height_dp;
    private float corner_round_shadow_chart;
    private float left_right_chart;
    private float offset_top;
    private float offset_bottom;
    private float bottom_label;
    private ArrayList<String> arr_week_of_year;
    private ArrayList<String> arr_month_of_year;

    /**
     * Number of wheel entries; with a step of 5 this caps selectable goals at 4995 calories.
     */
    private int total_str_smartGoal = 1000;
    private Integer[] str_smartGoal = new Integer[total_str_smartGoal];
    /**
     * Today's pedometer record, fetched again on every resume; its dataResult holds 24 hourly step
     * sums for the day chart.
     */
    private PedoMeter mDayPedoMeter;
    /**
     * Seven records, Sunday first, refilled by getReportByWeek each time the week chart is drawn.
     */
    private List<PedoMeter> lstWeekReport = new ArrayList<>();
    /**
     * Bar colour, also handed to each chart's x-axis renderer as its goal-label colour.
     */
    public int color_chart = Color.parseColor("#e0483e");
    public int color_label = Color.parseColor("#afaca9");
    /**
     * Only ever set to true, in onResume when Play services report SUCCESS, so once seen as
     * available it stays true while this activity lives.
     */
    private boolean googlePlayServiceStatus;
    /**
     * Per-label flags passed to the x-axis renderer; each chart method creates the array fresh
     * with every entry false.
     */
    private boolean[] array_value_max_goal = null;
    /**
     * Accent colour picked from Constants.chartType in onCreate and used for the text of the
     * active tab and period button.
     */
    private int colorView;
    /**
     * Calorie goal in whole calories: derived from the step goal in onCreate, replaced by the
     * saved wheel value, and snapped down to a multiple of 5 when the picker opens.
     */
    private int calGoals = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calories);

        // Each creation starts on the day view and the time tab, overwriting any period another
        // screen left in the shared static.
        Constants.typeTime = AscendEnums.TypeTime.DAY;
        typeTab = AscendEnums.TypeTab.TIME;

        // Defaults are applied only when nothing has been set, so a chart or tips type left by
        // another screen decides the colours below.
        if (Constants.chartType == null) {
            Constants.chartType = AscendEnums.ChartType.CALORIE;
        }
        if (Constants.tipsType == null) {
            Constants.tipsType = AscendEnums.TipsType.CALORIE;
        }

        // colorWhite, colorLightGray and colorText are not declared in this class; they are fields
        // of the base activity, set here for this screen.
        colorWhite = Color.parseColor("#ffffff");
        colorLightGray = Color.parseColor("#96928f");
        // No default branch: a chart type outside these four leaves colorView at its initial 0.
        switch (Constants.chartType) {
            case CALORIE:
                colorView = Color.parseColor("#e0483e");
                colorText = Color.parseColor("#e0483e");
                break;
            case MILE:
                colorView = Color.parseColor("#2076f2");
                colorText = Color.parseColor("#2076f2");
                break;
            case STEP:
                colorView = Color.parseColor("#f8971d");
                colorText = Color.parseColor("#f8971d");
                break;
            case SLEEP:
                colorView = Color.parseColor("#2076f2");
                colorText = Color.parseColor("#2076f2");
                break;
        }

        // Order matters: views must be bound before setDefaultChart and setEvent touch them, and
        // the week and month label lists must exist before onResume's delayed chart fill reads
        // them.
        getWidget();
        setDefaultChart();
        createArrWeekOfYear();
        createArrMonthOfYear();
        setEvent();

        // Converts the stored step goal to calories and rounds to the nearest whole number; for
        // example, a conversion result of 312.6 gives 313, which the picker later snaps to 310.
        calGoals = Math.round(AscendApp.getInstance().getUserInformation().ConvertStepToCalories(AscendApp.getInstance().getUserInformation().getStepGoal()));
        Log.e("oncreateCalories", "" + calGoals);
        createArrSmartGoal();
        changeTabBackground(typeTab);
    }

    /**
     * Looks up every view used by the activity; all other methods assume these references are set,
     * so this runs first in onCreate.
     */
    public void getWidget() {
        barChartDay = (CustomCombinedChart) findViewById(R.id.barChartDay);
        barChartWeek = (CustomCombinedChart) findViewById(R.id.barChartWeek);
        barChartMonth = (CustomCombinedChart) findViewById(R.id.barChartMonth);

        bt_run = (HelveticaNeueBoldButton) findViewById(R.id.bt_run);
        bt_schedule = (HelveticaNeueBoldButton) findViewById(R.id.bt_schedule);
        btnDay = (AbelRegularButton) findViewById(R.id.btnDay);
        btnWeek = (AbelRegularButton) findViewById(R.id.btnWeek);
        btnMonth = (AbelRegularButton) findViewById(R.id.btnMonth);

        tvTime = (AbelRegularTextView) findViewById(R.id.tvTime);
        tvTips = (AbelRegularTextView) findViewById(R.id.tvTips);
        tvLeaderBoard = (AbelRegularTextView) findViewById(R.id.tvLeaderBoard);
        tv_cals_burn = (AbelRegularTextView) findViewById(R.id.tv_cals_burn);
        tv_calories_point = (AbelRegularTextView) findViewById(R.id.tv_calories_point);
        tv_point_step = (AbelRegularTextView) findViewById(R.id.tv_point_step);
        progressStep = (VerticalProgressBar) findViewById(R.id.progressStep);

        // view Tab tips
        ly_tips = (RelativeLayout) findViewById(R.id.ly_tips);
        btn_tip_back = (HelveticaNeueBoldButton) findViewById(R.id.btn_tip_back);
        btn_tip_next = (HelveticaNeueBoldButton) findViewById(R.id.btn_tip_next);

        // view pager Tab tips
        viewPager = (ViewPager) findViewById(R.id.pager);

        // The pager listener only re-asserts the selected page; the tip buttons in onClick do the
        // actual paging.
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

        barChart = (RelativeLayout) findViewById(R.id.barChart);
        btnBackCalories = (ImageView) findViewById(R.id.btnBackCalories);
        tv_smart_goal = (AbelRegularTextView) findViewById(R.id.tv_smart_goal);
        tvBottom2 = (AbelRegularTextView) findViewById(R.id.tvBottom2);
        btn_goal = (Button) findViewById(R.id.btn_goal);
        btnBack = (Button) findViewById(R.id.btnBack);

        // View dialog save smart goal
        rlt_Savesmartgoal = (RelativeLayout) findViewById(R.id.rlt_Savesmartgoal);
        btnCloseSaveSmartGoal = (ImageView) findViewById(R.id.btnCloseSaveSmartGoal);

        // View dialog help sleep
        btn_help = (ImageView) findViewById(R.id.btn_help);
        rlt_delp_sleep = (RelativeLayout) findViewById(R.id.rlt_delp_sleep);
        btn_circle_down_sleep = (ImageView) findViewById(R.id.btn_circle_down_sleep);
        btn_gotit_sleep = (Button) findViewById(R.id.btn_gotit_sleep);
        btn_save_goal = (HelveticaNeueBoldButton) findViewById(R.id.btn_save_goal);
        tv_smart_goal_current = (AbelRegularTextView) findViewById(R.id.tv_smart_goal_current);
        wheelCalories = (WheelHorizontalView) findViewById(R.id.wheelCalories);
    }

    /**
     * The charts and their container get no listener here, so taps on them never reach onClick.
     */
    public void setEvent() {
        btnBack.setOnClickListener(this);
        btnBackCalories.setOnClickListener(this);

        bt_run.setOnClickListener(this);
        bt_schedule.setOnClickListener(this);

        btnDay.setOnClickListener(this);
        btnWeek.setOnClickListener(this);
        btnMonth.setOnClickListener(this);

        tvTime.setOnClickListener(this);
        tvTips.setOnClickListener(this);
        tvLeaderBoard.setOnClickListener(this);

        btn_goal.setOnClickListener(this);
        tvBottom2.setOnClickListener(this);

        btnCloseSaveSmartGoal.setOnClickListener(this);
        btn_help.setOnClickListener(this);

        // help
        btn_circle_down_sleep.setOnClickListener(this);
        btn_gotit_sleep.setOnClickListener(this);
        btn_save_goal.setOnClickListener(this);

        // tip
        btn_tip_back.setOnClickListener(this);
        btn_tip_next.setOnClickListener(this);
    }

    /**
     * Takes 0 to enable and 1 to disable the main screen controls, so the goal overlay blocks
     * everything behind it; any other value changes nothing.
     */
    private void setOnClickable(int isActive) {
        switch (isActive) {
            case 0:
                tvTips.setClickable(true);
                tvTime.setClickable(true);

                barChartDay.setClickable(true);
                barChartWeek.setClickable(true);
                barChartMonth.setClickable(true);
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
                tvTips.setClickable(false);
                tvTime.setClickable(false);

                barChartDay.setClickable(false);
                barChartWeek.setClickable(false);
                barChartMonth.setClickable(false);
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
     * Same 0/1 switch for the goal-picker controls, used while the help overlay covers the picker.
     */
    private void setOnDialogSmartGoalCalorieClickable(int isActived) {
        switch (isActived) {

            case 0:
                btnCloseSaveSmartGoal.setClickable(true);
                btn_save_goal.setClickable(true);
                rlt_Savesmartgoal.setEnabled(true);
                wheelCalories.setEnabled(true);
                btn_save_goal.setClickable(true);
                btn_help.setClickable(true);
                break;
            case 1:
                btnCloseSaveSmartGoal.setClickable(false);
                btn_save_goal.setClickable(false);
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
     * The selected period button gets its "_actived" drawable and accent-coloured text, and the
     * other two go back to their plain drawable with white text.
     */
    private void changeButtonBackground(AscendEnums.TypeTime typeTime) {
        switch (typeTime) {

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
     * TIME shows the charts and TIPS shows the pager. LEADERBOARDS only restyles the three tab
     * labels and leaves chart and tips visibility as they were.
     */
    private void changeTabBackground(AscendEnums.TypeTab typeTab) {
        switch (typeTab) {

            case TIME:
                barChart.setVisibility(View.VISIBLE);
                ly_tips.setVisibility(View.GONE);
                tvTime.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tvtips));
                tvLeaderBoard.setBackgroundColor(getResources().getColor(
                        R.color.pink1));
                tvTips.setBackgroundColor(getResources().getColor(R.color.pink1));
                tvTime.setTextColor(colorView);
                tvLeaderBoard.setTextColor(Color.parseColor("#333333"));
                tvTips.setTextColor(Color.parseColor("#333333"));

                break;

            case TIPS:
                barChart.setVisibility(View.GONE);
                ly_tips.setVisibility(View.VISIBLE);
                tvTips.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.bg_tvtips));
                tvLeaderBoard.setBackgroundColor(getResources().getColor(
                        R.color.pink1));
                tvTime.setBackgroundColor(getResources().getColor(R.color.pink1));
                tvTips.setTextColor(colorView);
                tvLeaderBoard.setTextColor(Color.parseColor("#333333"));
                tvTime.setTextColor(Color.parseColor("#333333"));
                break;

            case LEADERBOARDS:
                tvLeaderBoard.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.bg_tvtips));
                tvTips.setBackgroundColor(getResources().getColor(R.color.pink1));
                tvTime.setBackgroundColor(getResources().getColor(R.color.pink1));
                tvLeaderBoard.setTextColor(colorView);
                tvTime.setTextColor(Color.parseColor("#333333"));
                tvTips.setTextColor(Color.parseColor("#333333"));
                break;
        }
    }

    /**
     * After the per-view action, the trailing checks below recompute clickability and alpha from
     * the two overlays' visibility, whichever view was tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnBackCalories:
                this.finish();
                break;

            case R.id.btnBack:
                this.finish();
                break;

            case R.id.bt_schedule:
                // If adding the calendar entry throws for any reason, the calendar is opened
                // instead.
                try {
                    Initialize.addToCalendar(this, "Go for run");
                } catch (Exception e) {
                    Initialize.viewCalendar(this);
                }
                break;

            case R.id.bt_run:
                // A run starts only after onResume has found Play services available; the current
                // device data is handed over through a static field before the activity starts.
                if (googlePlayServiceStatus){
                    StartRunActivity.currentDataInfor = currentData;
                    showDialogStartRunning();
                }else {
                    ToastUtils.showToast(getApplicationContext(),"Please update your googleplay service");
                }
                break;

            // Each period button stores the choice in the shared static and toggles chart
            // visibility. It does not reload data; the charts were filled in onResume.
            case R.id.btnDay:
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

            // Paging wraps around three pages: back from page 0 goes to page 2. The early return
            // skips the overlay checks at the end of this method, which a page change does not
            // need.
            case R.id.btn_tip_back:
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(2);
                    return;
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;

            // Forward from page 2 wraps to page 0, otherwise it moves one page on; for example,
            // page 1 goes to 2.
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

            // The tips type is set before a new adapter is built, so every visit to the tab gets a
            // freshly built pager adapter.
            case R.id.tvTips:
                typeTab = AscendEnums.TypeTab.TIPS;
                Constants.tipsType = AscendEnums.TipsType.CALORIE;
                mAdapter = new TipsViewPageCalAdapter(getSupportFragmentManager());
                viewPager.setAdapter(mAdapter);
                changeTabBackground(typeTab);
                break;

            case R.id.tvLeaderBoard:
                typeTab = AscendEnums.TypeTab.LEADERBOARDS;
                changeTabBackground(typeTab);
                break;

            // Same hand-off as the run button, without the Play services check.
            case R.id.tvBottom2:
                StartRunActivity.currentDataInfor = currentData;
                showDialogStartRunning();
                break;

            // Dialog save smart goal
            case R.id.btn_goal:
                // Disabling the main controls here matches what the trailing check does once the
                // overlay is visible.
                ShowDialogSaveSmartGoal();
                setOnClickable(1);
                break;

            // Closing the help overlay gives the picker its controls back; the trailing checks
            // then restore its alpha.
            case R.id.btn_circle_down_sleep:
                wheelCalories.setEnabled(true);
                btnCloseSaveSmartGoal.setClickable(true);
                btn_save_goal.setClickable(true);
                rlt_delp_sleep.setVisibility(View.GONE);
                break;

            // Dialog help sleep
            case R.id.btn_gotit_sleep:
                rlt_delp_sleep.setVisibility(View.GONE);
                break;

            // Dialog save smart goal
            case R.id.btnCloseSaveSmartGoal:
                rlt_Savesmartgoal.setVisibility(View.GONE);
                setOnClickable(0);
                break;

            // Dialog help sleep
            case R.id.btn_help:
                // Disables the picker's controls and shows the help overlay on top of it;
                // requestFocus moves focus to the overlay.
                rlt_Savesmartgoal.setEnabled(false);
                btnCloseSaveSmartGoal.setClickable(false);
                btn_save_goal.setClickable(false);
                wheelCalories.setEnabled(false);

                rlt_delp_sleep.setVisibility(View.VISIBLE);
                rlt_delp_sleep.requestFocus();
                btn_gotit_sleep.setBackgroundResource(R.drawable.bg_cals_button);
                break;

            case R.id.btn_save_goal:
                UserInfo userInfo = AscendApp.getInstance().getUserInformation();
                // For example, wheel index 62 gives 310 calories; that value is converted to a
                // rounded step count, and miles are derived from that step count, so the three
                // stored goals stay consistent with one another.
                int current_item_index = wheelCalories.getCurrentItem();
                // The wheel position indexes straight into str_smartGoal, so the saved calorie
                // goal is always one of the 5-step wheel values.
                int calories = str_smartGoal[current_item_index];
                calGoals = calories;
                tv_smart_goal.setText("" + calGoals);

                double step = Math.round(userInfo.ConvertCaloriesToStep(calories));
                float miles = userInfo.ConvertStepToMiles(step);

                // All three goals are written before saveUserInformation persists them, so the
                // step goal that onCreate reads next time matches the chosen calories.
                userInfo.setStepGoal(step);
                userInfo.setCaloriesGoal(calories);
                userInfo.setMilesGoal(miles);
                userInfo.saveUserInformation();
                rlt_Savesmartgoal.setVisibility(View.GONE);
                setSystemSchedule();
                break;
        }
        // A visible picker dims slightly and locks the main screen, and a hidden picker unlocks
        // it; for example, the btn_goal case ends with the main controls disabled, and the close
        // button ends with them enabled.
        if (rlt_Savesmartgoal.getVisibility() == View.VISIBLE) {
            rlt_Savesmartgoal.setAlpha(0.98f);
            setOnClickable(1);
        }
        if (rlt_Savesmartgoal.getVisibility() == View.GONE) {
            setOnClickable(0);
        }
        // While help is open, the picker behind it is dimmed further to 0.92 and its controls are
        // locked; once help is gone the picker is back at 0.98 with its controls enabled.
        if (rlt_delp_sleep.getVisibility() == View.VISIBLE) {
            rlt_Savesmartgoal.setAlpha(0.92f);
            rlt_delp_sleep.setAlpha(0.98f);
            setOnDialogSmartGoalCalorieClickable(1);
        }
        if (rlt_delp_sleep.getVisibility() == View.GONE) {
            rlt_Savesmartgoal.setAlpha(0.98f);
            setOnDialogSmartGoalCalorieClickable(0);
        }
    }

    /**
     * Shows the picker, fills its caption from the base activity's getSmartGoal converted to
     * calories, rebuilds the wheel, then selects the current goal after a delay.
     */
    private void ShowDialogSaveSmartGoal() {
        rlt_Savesmartgoal.setVisibility(View.VISIBLE);
        float Cals = AscendApp.getInstance().getUserInformation().ConvertStepToCalories(getSmartGoal());
        // A value of exactly 0 shows a waiting message instead of a number; any other value is
        // shown with two decimals, and Locale.US keeps the decimal separator a point.
        if (Cals == 0) {
            tv_smart_goal_current.setText("processing SmartGoal");
        } else {
            tv_smart_goal_current.setText(String.format(Locale.US, "%.2f", Cals) + " Calories per day");
        }

        btn_save_goal.setBackgroundResource(R.drawable.bg_cals_button);
        createArrSmartGoal();
        // A new adapter is built on each opening over the freshly refilled array, so wheel index i
        // always maps to i * 5 calories.
        smartGoalAdapter = new ArrayWheelAdapter<>(this, str_smartGoal);
        smartGoalAdapter.setItemResource(R.layout.wheel_cal_text);
        smartGoalAdapter.setItemTextResource(R.id.text);

        wheelCalories.setViewAdapter(smartGoalAdapter);
        wheelCalories.setAllItemsVisible(true);

        // Select the current goal once the wheel has been laid out
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Integer division snaps the goal down to the wheel's 5-calorie grid, e.g. 313 / 5
                // * 5 = 310, found at index 62. Arrays.asList boxes the array, so indexOf compares
                // values; it returns -1 when the goal is outside 0 to 4995.
                calGoals = calGoals / 5 * 5;
                int index = Arrays.asList(str_smartGoal).indexOf(calGoals);
                wheelCalories.setCurrentItem(index);
                Log.e("calGoals", "" + calGoals);
            }
        }, 800);

        // The listener only logs the value under the wheel; nothing is stored until btn_save_goal
        // is tapped, and each opening registers one more listener.
        wheelCalories.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                String timeSchedule = "" + String.valueOf(str_smartGoal[newValue]);
                Log.e(timeSchedule, timeSchedule);
            }
        });

    }

    /**
     * Callers set StartRunActivity.currentDataInfor before calling this, so the run screen starts
     * with the latest device data.
     */
    private void showDialogStartRunning() {
        Intent intent = new Intent(this, StartRunActivity.class);
        startActivity(intent);
    }

    // Wheel values 0, 5, 10, ... in steps of 5
    private void createArrSmartGoal() {
        // Fills str_smartGoal[i] = i * 5, so the 1000 wheel entries run 0, 5, 10 ... 4995. The
        // picker can only offer multiples of 5 below 5000, and the lookup in
        // ShowDialogSaveSmartGoal relies on that.
        for (int i = 0, j = 0; i < total_str_smartGoal; i++, j = j + 5) {
            str_smartGoal[i] = j;
        }

    }

    private void setSystemSchedule() {

    }

    private void getReportByDate(){
        // Today's date is formatted and split into three numbers, which go to the database lookup
        // in that order.
        int[] arr = CalendarUtil.splitNowTime(DateTime.now().toString("yyyy-MM-dd"));
        mDayPedoMeter = SaveDataBase.getPedometerInfo(this, arr[0], arr[1], arr[2]);
        // stepsDaily is read four consecutive slots per hour, so it must hold at least 96 values;
        // for example, hour 2 sums slots 8 to 11. When it is null, dataResult is not rebuilt and
        // keeps whatever the record held.
        if(mDayPedoMeter.stepsDaily!=null){
            mDayPedoMeter.dataResult = new int[24];
            for (int i = 0; i < 24; i++) {
                int index = i * 4;
                mDayPedoMeter.dataResult[i] = mDayPedoMeter.stepsDaily[index] + mDayPedoMeter.stepsDaily[index + 1] + mDayPedoMeter.stepsDaily[index + 2] + mDayPedoMeter.stepsDaily[index + 3];
            }
        }
    }

    private void getReportByWeek() {
        // withDayOfWeek(MONDAY) uses the ISO week, Monday to Sunday. Going back one day makes the
        // chart start on Sunday; tomorrow's ISO week is taken, so on a Sunday the week starts today.
        DateTime weekStart = DateTime.now().plusDays(1).withDayOfWeek(DateTimeConstants.MONDAY);
        weekStart = weekStart.minusDays(1);
        // Clearing first keeps the list at exactly seven entries however often the week chart is
        // redrawn.
        lstWeekReport.clear();
        for (int i = 0; i < 7; i++) {
            int[] dateParts = CalendarUtil.splitNowTime(weekStart.plusDays(i).toString("yyyy-MM-dd"));
            PedoMeter mPedoMeter = SaveDataBase.getPedometerInfo(this, dateParts[0], dateParts[1], dateParts[2]);
            // A missing day becomes an empty record, so the chart loop's get(0..6) always finds an
            // entry.
            if (mPedoMeter == null) mPedoMeter = new PedoMeter();
            lstWeekReport.add(mPedoMeter);
        }
    }

    //return total calories of month
    private float getDataByMonth(int month_count) {
        // showChartMonth passes month numbers 1 to 12; the returned record's step total is
        // converted to calories in one call.
        PedoMeter monthPedoMeter = SaveDataBase.getPedometerInfoInRangeByMonth(this, month_count);
        return AscendApp.getInstance().getUserInformation().ConvertStepToCalories(monthPedoMeter.getSteps());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only SUCCESS sets the flag; any other status leaves it as it was.
        int  status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (status == ConnectionResult.SUCCESS){
            googlePlayServiceStatus = true;
        }
        // Today's hourly data is rebuilt before the delayed chart fill below reads mDayPedoMeter.
        getReportByDate();
        // Registers this screen's dataCallBack with the app's BLE task list on every resume.
        AscendApp.getInstance().bleTaskList.setDataCallBack(dataCallBack);
        changeTabBackground(typeTab);
        if (Constants.typeTime == null) {
            Constants.typeTime = AscendEnums.TypeTime.DAY;
        }
        changeButtonBackground(Constants.typeTime);
        // resizeView must run before the delayed chart fill, because the fill methods pick bar
        // spacing from the height_dp it sets.
        resizeView();

        showBarChart();
        // Fills the counters from the base activity's currentData so they are current before any
        // new Bluetooth data arrives.
        updateDataFromDevice();

        if (AscendApp.getInstance().mService != null) {
        }

        // The charts are filled 400 ms after resume, so they are drawn after layout. showChartDay
        // reads mDayPedoMeter.dataResult, which getReportByDate above only builds when the day has
        // stored step data.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CaloriesActivity.this.showChartDay();
                CaloriesActivity.this.showChartWeek();
                CaloriesActivity.this.showChartMonth();
            }
        }, 400);
    }

    private void updateDataFromDevice() {
        // Both point labels show steps halved with integer division, e.g. 1235 steps gives
        // "617pts". Progress is steps times 100 over the step goal truncated to int, e.g. 2500 of
        // 10000 gives 25.
        tv_cals_burn.setText(String.format("%d", (int)Math.round(currentData.getCalories())));
        tv_smart_goal.setText("" + Math.round(AscendApp.getInstance().getUserInformation().getCaloriesGoal()));
        tv_calories_point.setText((int) currentData.getStep() / 2 + "pts");
        tv_point_step.setText((int) currentData.getStep() / 2 + "pts");
        progressStep.setProgress((int) (currentData.getStep() * 100.0 / (int) AscendApp.getInstance().getUserInformation().getStepGoal()));
    }

    /**
     * Applies the fixed styling shared by all three charts: no zoom, highlight, legend, borders or
     * y labels, x labels in the label colour with the asset font, one marker view shared by every
     * chart, and bars as the only draw layer.
     */
    private void setDefaultChart() {
        CustomMarkerView markerView = new CustomMarkerView(this, R.layout.custom_marker_view_layout);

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
        // Methods such as setColor_label_goal and setBottom_label belong to the custom chart and
        // renderer classes, not to the charting library itself.
        barChartDay.getRendererXAxis().setColor_label_goal(color_chart);
        barChartDay.getXAxis().setTypeface(Typeface.createFromAsset(getAssets(), "AVIA.ttf"));

        barChartDay.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR
        });

        BarData barDataDaily = new BarData();
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        array_value_max_goal = new boolean[mDaily.length];
        for (int i = 0; i < mDaily.length; i++) {
            barEntries.add(new BarEntry(0, i));
        }

        BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
        barDataSet.setDrawValues(false);
        barDataSet.setColor(color_chart);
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

        barChartWeek.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR
        });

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

        barChartMonth.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR
        });
    }

    /**
     * Restores chart visibility from the shared period, so onResume shows the same chart the
     * buttons last selected.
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

    /**
     * Builds 24 bars from the hourly step sums, each converted to calories and rounded to 2
     * decimals. The tallest bar sets the left axis maximum so it fills the chart height; when
     * every hour is 0 the axis maximum is left as it was.
     */
    private void showChartDay() {
        BarData barData = new BarData();
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        array_value_max_goal = new boolean[mDaily.length];
        float max_val = 0f;
        for (int i = 0; i < mDaily.length; i++) {
            float cals = Utils.round(AscendApp.getInstance().getUserInformation().ConvertStepToCalories(mDayPedoMeter.dataResult[i]), 2);
            if (cals > max_val) {
                max_val = cals;
            }
            barEntries.add(new BarEntry(cals, i));
        }
        BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
        barDataSet.setDrawValues(false);
        barDataSet.setColor(color_chart);
        // Spacing by height band: 600 dp gives 85%, 500 dp gives 40%, and 540 dp or anything above
        // 640 dp falls to 68%.
        if (height_dp <= 640 && height_dp > 540) {
            barDataSet.setBarSpacePercent(85f);
        } else if (height_dp < 540) {
            barDataSet.setBarSpacePercent(40f);
        } else {
            barDataSet.setBarSpacePercent(68f);
        }
        barData.addDataSet(barDataSet);
        // A minimum horizontal scale of 3.5 keeps only part of the 24 bars on screen at once, so
        // the view is then scrolled to the current hour; any exception from that scroll is
        // ignored.
        barChartDay.setScaleMinima(3.5f, 1f);
        barChartDay.getRendererXAxis().setLabel_max_goal(array_value_max_goal);
        if (max_val > 0) {
            barChartDay.getAxisLeft().setAxisMaxValue(max_val);
        }
        CombinedData data = new CombinedData(mDaily);
        data.setData(barData);
        barChartDay.setData(data);
        barChartDay.invalidate();
        try {
            barChartDay.moveViewToX(DateTime.now().getHourOfDay());
        } catch (Exception ex) {

        }
    }

    /**
     * Reloads the week's records, then builds seven bars, Sunday first, scaled so the highest day
     * reaches the top.
     */
    private void showChartWeek() {
        float max_val = 0f;
        BarData barData = new BarData();
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        getReportByWeek();
        for (int i = 0; i < 7; i++) {
            // The steps of each day record go through ConvertStepToCalories, the same step
            // conversion used for the day and month charts.
            float calsInWeek = Utils.round(AscendApp.getInstance().getUserInformation().ConvertStepToCalories(lstWeekReport.get(i).getSteps()), 2);
            if (calsInWeek > max_val) {
                max_val = calsInWeek;
            }
            barEntries.add(new BarEntry(calsInWeek, i));
        }
        // Joda numbers days Monday = 1 to Sunday = 7, so % 7 maps Sunday to column 0 to match the
        // Sunday-first bars; for example, Wednesday (3) stays column 3.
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
        barChartWeek.setScaleMinima(1.2f, 1f);
        barChartWeek.getRendererXAxis().setLabel_max_goal(array_value_max_goal);
        if (max_val > 0) {
            barChartWeek.getAxisLeft().setAxisMaxValue(max_val);
        }
        CombinedData data = new CombinedData(arr_week_of_year);
        data.setData(barData);
        barChartWeek.moveViewToX(current_col_chart);
        barChartWeek.setData(data);
        barChartWeek.invalidate();
    }

    /**
     * Builds one bar per month label from each month's stored step total converted to calories,
     * scrolls to show the current month and scales the axis to the largest month.
     */
    private void showChartMonth() {
        BarData barData = new BarData();
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        array_value_max_goal = new boolean[arr_month_of_year.size()];
        float max_val = 0f;
        int current_col_chart = 0;
        for (int i = 0; i < arr_month_of_year.size(); i++) {
            float sum_cals = Utils.round(getDataByMonth(i + 1), 2);
            if (sum_cals > max_val) {
                max_val = sum_cals;
            }
            // The view is aimed two columns before the current month so that month sits further
            // right; for example, May (5) matches i = 4 and gives column 2, while January gives
            // -2.
            if (DateTime.now().getMonthOfYear() == i + 1) {
                current_col_chart = i - 2;
            }
            barEntries.add(new BarEntry(sum_cals, i));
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
        // A minimum scale of 2.2 shows roughly half of the twelve bars at a time.
        barChartMonth.setScaleMinima(2.2f, 1f);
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
     * Chooses one of three layout bands from the screen height in dp: 540 to 640 inclusive, below
     * 540, and above 640. It writes the offsets into every chart's renderer and into static fields
     * of CustomBarChartRenderer. A height of exactly 540 counts as the middle band here but takes
     * the else branch of the chart methods' spacing choice.
     */
    public void resizeView() {
        MultipleScreen multipleScreen = new MultipleScreen(this);
        height_dp = multipleScreen.getHeight_dp();
        float height_px = multipleScreen.getHeight_px();
        Log.e("height_px", "" + height_px);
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

        // These are static fields, so the values apply to every CustomBarChartRenderer, not just
        // this screen's charts.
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

    public ArrayList<String> createArrWeekOfYear() {
        arr_week_of_year = new ArrayList<>();
        // Day names repeat in the same Sunday-first order whichever week is used, so these labels
        // line up with the columns built by getReportByWeek; the names come from the default
        // locale.
        DateTime weekStart = DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY);
        weekStart = weekStart.minusDays(1);
        for (int i = 0; i < 7; i++) {
            String dayName = weekStart.plusDays(i).dayOfWeek().getAsShortText();
            arr_week_of_year.add(dayName);
        }
        return arr_week_of_year;
    }

    /**
     * Builds twelve labels for months 1 to 12. The two substrings rejoin to the full "MMM" text,
     * so each label is the default locale's short month name, e.g. "Jan" to "Dec" in English.
     */
    public ArrayList<String> createArrMonthOfYear() {
        arr_month_of_year = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            DateTime date_month = DateTime.now().withMonthOfYear(i);
            String month = date_month.toString("MMM").substring(0, 1) + date_month.toString("MMM").substring(1, date_month.toString("MMM").length());
            arr_month_of_year.add(month);
        }
        return arr_month_of_year;
    }

    /**
     * Updates only the calorie text and the progress bar from each received packet, e.g. 4000
     * steps against an 8000 goal gives 50. The point labels change only on the next resume, and
     * any exception is printed, leaving the previous values on screen.
     */
    @Override
    protected void onReceiveDataBluetooth(DataInfor info) {
        super.onReceiveDataBluetooth(info);
        try {
            float cals_burn = AscendApp.getInstance().getUserInformation().ConvertStepToCalories(info.getStep());
            int stepProgress = (int) ((info.getStep() * 100.0) / ((int) AscendApp.getInstance().getUserInformation().getStepGoal()));
            tv_cals_burn.setText(String.format("%d", Math.round(cals_burn)));
            progressStep.setProgress(stepProgress);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
