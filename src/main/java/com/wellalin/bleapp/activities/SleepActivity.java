/*
 * Shows the user's sleep on one screen: bar charts of hourly sleep values for today, of sleep per
 * day of the current week and of sleep per month of the year, plus a tips pager, a sleep-goal
 * wheel overlay and a wake-alarm dialog. onCreate looks up the views, wires the listeners, styles
 * the three charts and builds the week and month labels. onResume loads today's and yesterday's
 * stored records, refreshes the goal and progress text, sizes the charts to the screen, and fills
 * them 400 ms later. The static Constants.typeTime picks which chart is visible. The alarm path
 * sends a byte frame through BLETaskList, then waits for closeSettingAlarmDialog or a 5-second
 * timeout.
 */
package com.wellalin.bleapp.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelHorizontalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.github.mikephil.charting.charts.CombinedChart.DrawOrder;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.wellalin.bleapp.Chart.CustomBarChartRenderer;
import com.wellalin.bleapp.Chart.CustomCombinedChart;
import com.wellalin.bleapp.Chart.CustomMarkerView;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.adapters.TipsViewPageSleepAdapter;
import com.wellalin.bleapp.calendar.CalendarUtil;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.objects.DataInfor;
import com.wellalin.bleapp.objects.PedoMeter;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.tools.BLETaskList;
import com.wellalin.bleapp.tools.SaveDataBase;
import com.wellalin.bleapp.utils.AbelRegularButton;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.HelveticaNeueBoldButton;
import com.wellalin.bleapp.utils.MultipleScreen;
import com.wellalin.bleapp.utils.ToastUtils;
import com.wellalin.bleapp.utils.Utils;
import com.wellalin.bleapp.utils.VerticalProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Acts as the click listener for every view it wires, so all taps go through the switch on view id
 * in onClick.
 */
public class SleepActivity extends AscendBaseActivity implements View.OnClickListener{
    private ImageView btnCloseSaveSmartGoal;
    public static DataInfor currentData;

    private CustomCombinedChart barChartDay, barChartWeek, barChartMonth;

    /**
     * Hourly labels for the day chart, starting at 7PM. Index i is hour (i + 19) mod 24, so clock
     * hour h sits at index (h + 5) mod 24; for example 2 AM is at index 7.
     */
    protected String[] mDaily = new String[]{
            "7PM", "8PM", "9PM", "10PM", "11PM",
            "12AM", "1AM", "2AM", "3AM", "4AM",
            "5AM", "6AM", "7AM", "8AM", "9AM",
            "10AM", "11AM", "12PM", "1PM", "2PM",
            "3PM", "4PM", "5PM", "6PM"};

    /**
     * Four labels that setDataMorning repeats in a cycle through i % 4.
     */
    protected String[] mMonthly = new String[] {
            "WEEK1","WEEK2", "WEEK3", "WEEK4"
    };

    private AbelRegularButton btnDay, btnWeek, btnMonth, btn_schedule, btn_bedtime;
    /**
     * Seven short day names starting on Sunday and twelve short month names. Both are built once
     * in onCreate and used as the x labels of the week and month charts.
     */
    private ArrayList<String> arr_week_of_year, arr_month_of_year;
    /**
     * This field and the offset fields below are set by resizeView from the screen-height band,
     * then pushed to the charts and to static fields of CustomBarChartRenderer.
     */
    private float bottom_label;
    private Button btn_goal;
    private float corner_round_shadow_chart;
    private float offset_top;
    private float offset_bottom;
    private float left_right_chart;
    private LinearLayout ly_chart;
    private ViewPager viewPager;
    private TipsViewPageSleepAdapter mAdapter;
    HelveticaNeueBoldButton btn_tip_back,btn_tip_next;
    ImageView btnHourSleep;
    AbelRegularTextView tvTime;
    AbelRegularTextView tvTips;

    /**
     * Fixed colors set in onCreate: colorView marks the selected tab or range button, and
     * colorText is the unselected leaderboard label color.
     */
    int colorView;
    int colorWhite;
    int colorText;

    RelativeLayout ly_tips, ly_leaderboard;

    AbelRegularTextView tvLeaderBoard;

    /**
     * Holds the selected tab. It is null on a new instance until onCreate defaults it to TIME.
     */
    AscendEnums.TypeTab typeTab;

    private RelativeLayout rlt_Savesmartgoal;
    private ImageView btn_help;
    private RelativeLayout rlt_delp_sleep;
    private ImageView btn_circle_down_sleep ;
    private Button btn_gotit_sleep ;
    private HelveticaNeueBoldButton btn_save_goal ;
    private AbelRegularTextView title_smartgoal;
    private AbelRegularTextView tv_smart_goal_current, tv_go_on;


    /**
     * Hour choices 0 to 23 for the goal wheel. createArrSmartGoal fills it in onCreate, and both
     * the wheel adapter and the save handler index into it.
     */
    Integer[] str_smartGoal = new Integer[24];
    ArrayWheelAdapter smartGoalAdapter;

    private WheelHorizontalView wheelCalories;
    private AbelRegularTextView tv_time_slept, tv_time_sleept;
    VerticalProgressBar progress_slept;
    Dialog dialogGoodmorning;
    /**
     * Bar color shared by all three charts; it has the same value as colorView.
     */
    public int color_chart = Color.parseColor("#2076f2");
    public int color_label = Color.parseColor("#afaca9");
    /**
     * Screen height in dp. It stays 0 until resizeView runs in onResume, and showChartDay,
     * showChartWeek and showChartMonth read it to choose bar spacing.
     */
    private float height_dp;
    /**
     * Per-label flags handed to each chart's x-axis renderer. Every chart method allocates a new
     * array whose entries all stay false.
     */
    private boolean[] array_value_max_goal = null;
    /**
     * Set to false before each alarm send and to true by closeSettingAlarmDialog(true). The
     * 5-second timeout reads it to decide whether to show the failure toast.
     */
    private boolean setAlarmResult = false;
    /**
     * Goal in whole hours, 0 to 23. It is read from UserInfo in onCreate and also serves as the
     * goal wheel's index.
     */
    private int sleepGoal = 0;

    /**
     * Today's record. getReportByDate fills its dataResult with 24 column values, which
     * showChartDay reads.
     */
    PedoMeter mDayPedoMeter;
    /**
     * Seven records, Sunday to Saturday, rebuilt on each call to getReportByWeek.
     */
    private List<PedoMeter> lstWeekReport = new ArrayList<PedoMeter>();

    UserInfo userInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        // The shared static is defaulted only when unset. onResume later resets it to DAY on every
        // return to this screen.
        if(Constants.typeTime == null)
            Constants.typeTime = AscendEnums.TypeTime.DAY;

        // typeTab is an instance field and null on a new activity, so the screen always opens on
        // the chart tab.
        if(typeTab == null)
            typeTab = AscendEnums.TypeTab.TIME;

        if(Constants.tipsType == null)
            Constants.tipsType = AscendEnums.TipsType.SLEEP;

        // Unlike the two defaults above, chartType is overwritten with SLEEP every time.
        Constants.chartType = AscendEnums.ChartType.SLEEP;

        colorView = Color.parseColor("#2076f2");
        colorWhite = Color.parseColor("#ffffff");
        colorText = Color.parseColor("#2e2925");

        // initUI must run first, because setEvent, setDefaultChart and the listener calls below
        // all dereference the views it looks up.
        initUI();
        setEvent();
        setDefaultChart();
        createArrWeekOfYear();
        createArrMonthOfYear();
        // userInfo must be loaded before sleepGoal is read from it below; onResume reloads it.
        userInfo = AscendApp.getInstance(this).getUserInformation();
        // Fills the wheel values before any goal overlay can open.
        createArrSmartGoal();
        sleepGoal = userInfo.getSleepGoal();
        btnCloseSaveSmartGoal.setOnClickListener(this);
        btn_help.setOnClickListener(this);
        btn_circle_down_sleep.setOnClickListener(this);
        btn_gotit_sleep.setOnClickListener(this);
        btn_save_goal.setOnClickListener(this);
    }

    /**
     * Looks up every view in activity_sleep. A cast throws at once if a layout id holds a
     * different view type.
     */
    private void initUI(){
        ly_tips = (RelativeLayout) findViewById(R.id.ly_tips);
        ly_leaderboard = (RelativeLayout) findViewById(R.id.ly_leaderboard);
        ly_chart = (LinearLayout) findViewById(R.id.ly_chart);

        btnDay = (AbelRegularButton) findViewById(R.id.btnDay);
        btnWeek = (AbelRegularButton) findViewById(R.id.btnWeek);
        btnMonth = (AbelRegularButton) findViewById(R.id.btnMonth);
        btn_schedule = (AbelRegularButton) findViewById(R.id.btn_schedule);
        btn_bedtime = (AbelRegularButton) findViewById(R.id.btn_bedtime);
        btnHourSleep = (ImageView)  findViewById(R.id.btnHourSleep);
        tvTime = (AbelRegularTextView)  findViewById(R.id.tvTimeSleep);
        tvTips = (AbelRegularTextView)  findViewById(R.id.tvTipsSleep);
        tv_time_slept = (AbelRegularTextView)  findViewById(R.id.tv_time_slept);
        tvLeaderBoard = (AbelRegularTextView)  findViewById(R.id.tvLeaderBoardSleep);
        tv_go_on = (AbelRegularTextView) findViewById(R.id.tv_go_on);
        tv_time_sleept = (AbelRegularTextView)  findViewById(R.id.tv_time_sleept);
        btn_tip_back = (HelveticaNeueBoldButton)  findViewById(R.id.btn_tip_back);
        btn_tip_next =(HelveticaNeueBoldButton)  findViewById(R.id.btn_tip_next);
        // The page listener only re-selects the page that was just selected.
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // All three charts exist in the layout at the same time; showBarChart and the range
        // buttons toggle which one is visible.
        barChartDay = (CustomCombinedChart) findViewById(R.id.barChartDay);
        barChartWeek = (CustomCombinedChart) findViewById(R.id.barChartWeek);
        barChartMonth = (CustomCombinedChart) findViewById(R.id.barChartMonth);

        // Shows today's sleep as a percentage of the goal; onResume sets it.
        progress_slept             = (VerticalProgressBar) findViewById(R.id.progress_slept);

        btn_goal = (Button) findViewById(R.id.btn_goal);

        // Views of the goal overlay and of the help overlay that covers it. Their listeners are
        // attached in onCreate rather than in setEvent.
        rlt_Savesmartgoal       = (RelativeLayout) findViewById(R.id.rlt_Savesmartgoal);
        btnCloseSaveSmartGoal   =(ImageView) findViewById(R.id.btnCloseSaveSmartGoal);
        btn_help                =(ImageView)findViewById(R.id.btn_help);
        rlt_delp_sleep          = (RelativeLayout) findViewById(R.id.rlt_delp_sleep);
        btn_circle_down_sleep       =(ImageView)findViewById(R.id.btn_circle_down_sleep);
        btn_gotit_sleep             =(Button)findViewById(R.id.btn_gotit_sleep);
        btn_save_goal               =(HelveticaNeueBoldButton)findViewById(R.id.btn_save_goal);
        tv_smart_goal_current =(AbelRegularTextView)findViewById(R.id.tv_smart_goal_current);
        title_smartgoal              =(AbelRegularTextView)findViewById(R.id.title_smartgoal);
        wheelCalories = (WheelHorizontalView) findViewById(R.id.wheelCalories);

    }

    /**
     * Routes the main-screen controls to onClick. The overlay controls are wired separately in
     * onCreate.
     */
    private void setEvent(){
        btnDay.setOnClickListener(this);
        btnWeek.setOnClickListener(this);
        btnMonth.setOnClickListener(this);
        btnHourSleep.setOnClickListener(this);
        btn_schedule.setOnClickListener(this);
        btn_bedtime.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvTips.setOnClickListener(this);
        tv_time_slept.setOnClickListener(this);
        tvLeaderBoard.setOnClickListener(this);
        tv_go_on.setOnClickListener(this);
        btn_goal.setOnClickListener(this);
        btn_tip_back.setOnClickListener(this);
        btn_tip_next.setOnClickListener(this);

    }

    /**
     * Switches between the chart panel and the tips panel and recolors the tab labels. Any other
     * tab value, including LEADERBOARDS, reaches default and leaves every view as it was.
     */
    private void changeTabBackground(AscendEnums.TypeTab typeTab){
        switch (typeTab){
            case TIME:
                ly_chart.setVisibility(View.VISIBLE);
                ly_tips.setVisibility(View.GONE);
                ly_leaderboard.setVisibility(View.GONE);
                tvTime.setTextColor(colorView);
                tvLeaderBoard.setTextColor(colorText);
                tvTips.setTextColor(Color.parseColor("#333333"));
                // The selected tab gets the bg_tvbedtime drawable and colorView text; the other
                // labels get the green1 background.
                tvTime.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tvbedtime));
                tvLeaderBoard.setBackgroundColor(getResources().getColor(R.color.green1));
                tvTips.setBackgroundColor(getResources().getColor(R.color.green1));
                break;

            case TIPS:
                ly_chart.setVisibility(View.GONE);
                ly_tips.setVisibility(View.VISIBLE);
                ly_leaderboard.setVisibility(View.GONE);
                tvTime.setTextColor(Color.parseColor("#333333"));
                tvLeaderBoard.setTextColor(colorText);
                tvTips.setTextColor(colorView);
                tvTips.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tvbedtime));
                tvLeaderBoard.setBackgroundColor(getResources().getColor(R.color.green1));
                tvTime.setBackgroundColor(getResources().getColor(R.color.green1));
                break;

            default:
                break;

        }
    }

    /**
     * Highlights the selected range button with its _actived drawable and colorView text, and
     * gives the other two buttons white text. Any other value changes nothing.
     */
    private void changeButtonBackground(AscendEnums.TypeTime typeTime){
        switch (typeTime){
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
            default:
                break;

        }

    }

    /**
     * Builds count bars labeled from mMonthly in a cycle, with random heights in [0, range + 1).
     * For example, count 8 gives WEEK1 to WEEK4 twice, and with range 50 every value lies below
     * 51.
     */
    private void setDataMorning(int count, float range){
        final ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < count; i++)
        {
            xVals.add(mMonthly[i % mMonthly.length]);
            float mult = (range + 1);
            float val = (float) (Math.random() * mult);
            yVals1.add(new BarEntry(val, i));
        }

        BarDataSet set1 = new BarDataSet(yVals1, "");

        // 35 percent of each bar slot is left as space between bars.
        set1.setBarSpacePercent(35f);
        set1.setBarShadowColor(Color.parseColor("#1b3358"));

        set1.setColor(Color.parseColor("#2076f2"));
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnDay:
                // Writes the shared static before showBarChart, which reads it. The
                // changeButtonBackground call then highlights the matching button.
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
                // Wraps from the first page to the last. The bounds 0 and 2 fit a pager of three
                // pages, so a different page count in the adapter needs both tip cases changed.
                if(viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(2);
                    return;
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() -1);
                break;

            case R.id.btn_tip_next:
                if(viewPager.getCurrentItem() == 2) {
                    viewPager.setCurrentItem(0);
                    return;
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                break;
            case R.id.btn_goal:
                ShowDialogSaveSmartGoal();
                break;

            case R.id.btnHourSleep:
                finish();
                break;

            case R.id.btn_schedule:
                showDialogWakeTime();
                break;

            case R.id.btn_bedtime:
                // With no connected device the bedtime screen is not opened, and the return also
                // skips the overlay step at the end.
                if(AscendApp.getInstance().mDevice == null){
                    ToastUtils.showToast(this,"please connect your device");
                    return;
                }
                // The sync thread is stopped before SleepModeActivity starts.
                AscendApp.getInstance().bleTaskList.syncThreadStop();
                this.startActivity(new Intent(this, SleepModeActivity.class));
                break;

            case R.id.tvTimeSleep:
                typeTab = AscendEnums.TypeTab.TIME;
                changeTabBackground(typeTab);
                break;

            case R.id.tvTipsSleep:
                typeTab = AscendEnums.TypeTab.TIPS;
                Constants.tipsType = AscendEnums.TipsType.SLEEP;
                // A new adapter is built each time the tips tab is tapped.
                mAdapter = new TipsViewPageSleepAdapter(getSupportFragmentManager());
                viewPager.setAdapter(mAdapter);
                changeTabBackground(typeTab);
                break;

            case R.id.tvLeaderBoardSleep:
                // changeTabBackground has no LEADERBOARDS case, so this tap only records typeTab.
                typeTab = AscendEnums.TypeTab.LEADERBOARDS;
                changeTabBackground(typeTab);
                break;

            case R.id.tv_time_slept:
                showDialogGoodmorning();
                break;

            case R.id.btn_circle_down_sleep:
                // This case and the next both close the help overlay and re-enable the goal wheel
                // that btn_help disabled.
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
                // The wheel is disabled while the help overlay covers it. The step after the
                // switch then blocks the goal overlay's other controls.
                wheelCalories.setEnabled(false);
                rlt_delp_sleep.setVisibility(View.VISIBLE);
                btn_gotit_sleep.setBackgroundResource(R.drawable.bg_button_sleep);
                break;

            case R.id.btn_save_goal:
                // This local variable shadows the userInfo field; the goal is written to, and
                // saved through, the object returned here.
                UserInfo userInfo = AscendApp.getInstance().getUserInformation();
                // The wheel index is used directly as an index into str_smartGoal, which holds 0
                // to 23, so the stored goal is the whole number of hours from 0 to 23.
                int current_item_index = wheelCalories.getCurrentItem();
                int hours = str_smartGoal[current_item_index];
                sleepGoal = hours;
                // Shows the goal as whole hours, so index 8 gives "8:00".
                tv_go_on.setText(hours+":00");
                userInfo.setSleepGoal(hours);
                userInfo.saveUserInformation();
                rlt_Savesmartgoal.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // While the goal overlay is open it is set nearly opaque and the main-screen controls are
        // disabled; once it is gone they are enabled again.
        if(rlt_Savesmartgoal.getVisibility() == View.VISIBLE){
            rlt_Savesmartgoal.setAlpha(0.96F);
            setOnClickable(1);
        }
        if(rlt_Savesmartgoal.getVisibility() == View.GONE)
            setOnClickable(0);

        // While help sits on top of the goal overlay, the goal overlay is dimmed further to 0.92
        // and its own controls are disabled. When help is gone they are enabled and the overlay's
        // alpha returns to 0.96.
        if(rlt_delp_sleep.getVisibility() == View.VISIBLE){
            rlt_Savesmartgoal.setAlpha(0.92F);
            rlt_delp_sleep.setAlpha(0.96F);
            setOnDialogSmartGoalCalorieClickable(1);
        }
        if(rlt_delp_sleep.getVisibility() == View.GONE) {
            setOnDialogSmartGoalCalorieClickable(0);
            rlt_Savesmartgoal.setAlpha(0.96F);
        }
    }

    /**
     * 1 disables the goal overlay's close, save and help buttons and its wheel while the help
     * overlay is shown. 0 enables them, and any other value changes nothing.
     */
    private void setOnDialogSmartGoalCalorieClickable(int isActive){
        switch (isActive){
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
     * 1 disables the tabs, the charts, the range buttons, and the back, goal, bedtime and schedule
     * buttons behind the goal overlay. 0 enables them, and other values do nothing.
     */
    private void setOnClickable(int isActive){
        switch (isActive){
            case 0:
                tvTips.setEnabled(true);
                tvTime.setEnabled(true);
                barChartDay.setEnabled(true);
                barChartDay.setTouchEnabled(true);
                barChartWeek.setTouchEnabled(true);
                barChartMonth.setTouchEnabled(true);
                barChartWeek.setEnabled(true);
                barChartMonth.setEnabled(true);
                ly_chart.setEnabled(true);
                btnHourSleep.setClickable(true);
                btn_goal.setClickable(true);
                btn_bedtime.setClickable(true);
                btn_schedule.setClickable(true);
                btnDay.setClickable(true);
                btnMonth.setClickable(true);
                btnWeek.setClickable(true);
                break;

            case 1:
                tvTips.setEnabled(false);
                tvTime.setEnabled(false);
                barChartDay.setEnabled(false);
                barChartDay.setTouchEnabled(false);
                barChartWeek.setTouchEnabled(false);
                barChartMonth.setTouchEnabled(false);
                barChartWeek.setEnabled(false);
                barChartMonth.setEnabled(false);
                ly_chart.setEnabled(false);
                btnHourSleep.setClickable(false);
                btn_goal.setClickable(false);
                btn_bedtime.setClickable(false);
                btn_schedule.setClickable(false);
                btnDay.setClickable(false);
                btnMonth.setClickable(false);
                btnWeek.setClickable(false);
                break;

            default:
                break;
        }
    }

    /**
     * Opens the goal overlay and rebuilds the wheel over str_smartGoal, starting at the stored
     * goal.
     */
    private void ShowDialogSaveSmartGoal(){
        rlt_Savesmartgoal.setVisibility(View.VISIBLE);
        tv_smart_goal_current.setTextColor(Color.parseColor("#2076f2"));
        // The value is treated as minutes. 0 shows a processing text, values below 720 are shown
        // in hours to two decimals (450 gives 7.50h), and 720 or more is shown as 12h.
        float Sleep = getSleepSmartGoal();
        if(Sleep == 0)
            tv_smart_goal_current.setText("processing SmartGoal");
        else if((Sleep/60) < 12)
            tv_smart_goal_current.setText(String.format("%.2fh Sleep per day",Sleep/60));
        else
            tv_smart_goal_current.setText("12h Sleep per day");

        title_smartgoal.setText("Sleep Goal");
        btn_save_goal.setBackgroundResource(R.drawable.bg_button_sleep);

        smartGoalAdapter = new ArrayWheelAdapter<Integer>(this, str_smartGoal);
        smartGoalAdapter.setItemResource(R.layout.wheel_text_item);
        smartGoalAdapter.setItemTextResource(R.id.text);
        wheelCalories.setViewAdapter(smartGoalAdapter);
        wheelCalories.setAllItemsVisible(true);
        // sleepGoal is an hour value, and it is used as the wheel index. This works because entry
        // i of str_smartGoal equals i.
        wheelCalories.setCurrentItem(sleepGoal);

        // A new listener is added on every opening. It only logs the hovered hour; the goal itself
        // is read from the wheel position when save is tapped.
        wheelCalories.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                String timeSchedule = str_smartGoal[newValue]+"";
                Log.e("sleep", timeSchedule);
            }
        });
    }

    /**
     * Fills str_smartGoal with 0 to 23, so that each index equals its hour value.
     */
    private void createArrSmartGoal() {
        int x = 0;
        for (int i = 0; i < str_smartGoal.length; i++) {
            str_smartGoal[i] = x;
            x++;
        }
    }

    /**
     * Timeout handler for the most recent alarm send. It is created in setSystemSchedule and
     * referenced again in closeSettingAlarmDialog and onDestroy.
     */
    Handler handleTimeOut;

    /**
     * Shows a full-screen dialog with a transparent background that closes on its button, a back
     * press or an outside tap.
     */
    private void showDialogGoodmorning() {
        dialogGoodmorning = new Dialog(this, R.style.Fullscreen);
        dialogGoodmorning.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, or Android throws.
        dialogGoodmorning.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogGoodmorning.setContentView(R.layout.dialog_goodmorning);
        dialogGoodmorning.setCanceledOnTouchOutside(true);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own shapes are drawn.
        dialogGoodmorning.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialogGoodmorning.setCancelable(true);

        HelveticaNeueBoldButton submit = (HelveticaNeueBoldButton) dialogGoodmorning.findViewById(R.id.btn_sieze_the_day);

        setDataMorning(8, 50F);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogGoodmorning.dismiss();
            }
        });
        if (!dialogGoodmorning.isShowing())
            dialogGoodmorning.show();
    }

    AbelRegularTextView tv_type_time_wake_up;
    private ArrayWheelAdapter timeSleepAdapter;
    /**
     * 48 half-hour labels for the wake wheel; entry j is minute 30·j of the day.
     * createArrayTimeSleep refills it each time the dialog opens.
     */
    String[] str_time = new String[24 * 2];
    /**
     * Wake time as "hour:minute". The wheel sets it as index / 2 and (index % 2) * 30, so index 39
     * gives "19:30" and index 38 gives "19:0"; setSystemSchedule later splits it.
     */
    private String timeSelected;
    /**
     * Progress dialog shown while an alarm is being sent. The timeout or closeSettingAlarmDialog
     * dismisses it.
     */
    private ProgressDialog dlgsynData;

    /**
     * Opens the wake-time wheel dialog. Submitting sends the selected time to the device as an
     * alarm unless the device-name check rejects it.
     */
    private void showDialogWakeTime() {
        final Dialog dialogWaketime = new Dialog(this);
        Window window = dialogWaketime.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        wlp.verticalMargin = 0.2f;
        // ANDing with FLAG_DIM_BEHIND keeps only that bit, if it was already set, and clears every
        // other window flag.
        wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialogWaketime.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWaketime.setContentView(R.layout.dialog_wake_time);
        dialogWaketime.setCanceledOnTouchOutside(true);
        dialogWaketime.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialogWaketime.setCancelable(true);
        final ImageView btn_arrow_close = (ImageView) dialogWaketime.findViewById(R.id.btn_arrow_close);
        // The labels must exist before the adapter below wraps str_time.
        createArrayTimeSleep();

        tv_type_time_wake_up =
                (AbelRegularTextView) dialogWaketime.findViewById(R.id.tv_type_time_wake_up);
        tv_type_time_wake_up.setTextColor(Color.parseColor("#2076f2"));
        HelveticaNeueBoldButton submit = (HelveticaNeueBoldButton) dialogWaketime.findViewById(R.id.btn_schedule_bedtime);
        WheelHorizontalView wheelSchedule = (WheelHorizontalView) dialogWaketime.findViewById(R.id.wheelSchedule);

        // setting wheelschedule
        timeSelected = userInfo.getHour() + ":" + userInfo.getMinute();
        // Until the wheel moves, timeSelected holds the stored hour and minute, so submitting
        // without scrolling resends the saved time.
        timeSleepAdapter = new ArrayWheelAdapter<String>(this, str_time);
        timeSleepAdapter.setItemResource(R.layout.wheel_text_item);
        timeSleepAdapter.setItemTextResource(R.id.text);
        wheelSchedule.setViewAdapter(timeSleepAdapter);
        wheelSchedule.setAllItemsVisible(true);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogWaketime.dismiss();
                Log.e("Sleep", AscendApp.getInstance().getUserInformation().getDeviceName());
                // Device names containing this string get a toast instead of an alarm frame.
                if(AscendApp.getInstance().getUserInformation().getDeviceName().contains("Tempo")){
                    Toast.makeText(SleepActivity.this, "Your device doesn't support this feature.", Toast.LENGTH_SHORT).show();
                }
                else
                    setSystemSchedule(timeSelected);
            }
        });

        // Maps the stored time to its half-hour slot by flooring: 7:45 is 465 minutes, and 465 /
        // 30 = 15, the 7:30 slot. The listener is added after this call, so positioning the wheel
        // does not overwrite timeSelected.
        wheelSchedule.setCurrentItem(
                ((userInfo.getHour() * 60) + userInfo.getMinute()) / 30);

        wheelSchedule.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                String time = str_time[newValue];
                // Converts the index back to 24-hour time: index 15 gives 7 and 1 × 30, so "7:30".
                timeSelected = newValue / 2 + ":" + newValue % 2 * 30;
                Log.e(time, time);
                Log.e("newValue", newValue + "");
                // Indices 24 to 47 cover 12:00 onward, so they show PM.
                if (newValue > 23) {
                    tv_type_time_wake_up.setText("PM");
                } else {
                    tv_type_time_wake_up.setText("AM");
                }
            }
        });

        btn_arrow_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogWaketime.dismiss();
            }
        });

        dialogWaketime.show();
    }

    /**
     * Fills str_time with 48 labels from minute 0 to 1410 in 30-minute steps. Hours above 12 lose
     * 12, so hour 0 shows "0:00", 12 shows "12:00", 13 shows "1:00" and 13:30 shows "1:30".
     */
    private void createArrayTimeSleep() {
        int j = 0;
        for (int i = 0; i < 60 * 24; i += 30) {
            // On the hour, i % 60 is 0, and "%d0" prints it as "00".
            if (i % 60 == 0)
                str_time[j] = String.format("%d:%d0", (i / 60) > 12 ? (i / 60) - 12 : (i / 60), i % 60);
            else
                str_time[j] = String.format("%d:%d", (i / 60) > 12 ? (i / 60) - 12 : (i / 60), i % 60);
            j++;
        }
    }

    /**
     * Parses "hour:minute", shows a progress dialog, sends a 16-byte alarm frame and arms a
     * 5-second timeout. A string that does not split into two parts does nothing. A non-number
     * throws before the dialog appears, and the exception is only printed.
     */
    private void setSystemSchedule(String timescheduler) {
        try {
            String[] arr = timescheduler.split(":");
            if (arr.length == 2) {
                int hour = Integer.parseInt(arr[0]);
                int min = Integer.parseInt(arr[1]);
                // Uses the Holo light dialog theme from Honeycomb up, and the device-default light
                // theme below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    dlgsynData = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                } else {
                    dlgsynData = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                }
                dlgsynData.setMessage("Setting alarm...");
                dlgsynData.setCanceledOnTouchOutside(false);
                dlgsynData.show();

                // Bytes 3 and 4 carry the hour and minute after convert. Byte 15 starts at 0 and
                // is replaced by the checksum below.
                byte[] data = new byte[]{35, 0, 2, (byte) convert(hour), (byte) convert(min), 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0};
                int sum = 0;
                // The checksum is the low 8 bits of the sum of bytes 0 to 14. Java bytes are
                // signed, so a byte above 127 adds a negative value before the mask.
                for (int q = 0; q < 15; q++) {
                    sum += data[q];
                }
                data[15] = (byte) (sum & 255);
                // Reset before sending, so an earlier success cannot hide a failure of this send.
                setAlarmResult = false;
                // The Handler binds to the calling thread's looper, here the main thread from the
                // click, so the timeout runs on the UI thread.
                handleTimeOut = new Handler();
                handleTimeOut.postDelayed(new Runnable() {
                    public void run() {
                        // After 5 seconds the dialog is dismissed either way, and the failure
                        // toast appears only if no successful result set setAlarmResult.
                        if (dlgsynData != null) {
                            dlgsynData.dismiss();
                        }
                        if (!setAlarmResult) {
                            Toast.makeText(SleepActivity.this, "Set alarm failed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 5000);
                // Sent only after the timeout is armed.
                BLETaskList.syncAlarmTimer(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records an alarm result: it dismisses the progress dialog and stores the result for the
     * timeout check. On success it posts a toast through runOnUiThread, so the toast appears on
     * the UI thread whichever thread calls this method.
     */
    public void closeSettingAlarmDialog(final boolean result) {
        if (dlgsynData != null && dlgsynData.isShowing()) {
            dlgsynData.dismiss();
        }
        if (handleTimeOut != null) {
            handleTimeOut.removeCallbacks(null);
        }
        // With result true, the pending timeout no longer shows the failure toast; with false, it
        // still shows the toast when it fires.
        setAlarmResult = result;

        if (result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SleepActivity.this, "Successful", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Builds the 24 column values for the day chart from today's and yesterday's records, using
     * four quality samples per column.
     */
    private void getReportByDate() {
        int[] arrToday = CalendarUtil.splitNowTime(DateTime.now().toString("yyyy-MM-dd"));
        int[] arrYesterday = CalendarUtil.splitNowTime(DateTime.now().minusDays(1).toString("yyyy-MM-dd"));
        mDayPedoMeter = SaveDataBase.getPedometerInfo(this, arrToday[0], arrToday[1], arrToday[2]);
        PedoMeter mYesterdayPedoMeter = SaveDataBase.getPedometerInfo(this, arrYesterday[0], arrYesterday[1], arrYesterday[2]);
        // Without slept data for today, dataResult is left unset and yesterday's record is not
        // read.
        if (mDayPedoMeter.getSlept() == null)
            return;
        // hours 0-4 of the chart (7PM-11PM) come from yesterday's data, the rest from today's
        mDayPedoMeter.dataResult = new int[24];
        for (int i = 0; i < 24; i++) {
            mDayPedoMeter.dataResult[i] = 0;
            // Columns 5 to 23 (12AM to 6PM) take today's samples 4(i − 5) to 4(i − 5) + 3, so
            // column 5 reads samples 0 to 3 and column 23 reads 72 to 75.
            if (i > 4) {
                int index = (i - 5) * 4;
                mDayPedoMeter.dataResult[i] = 0;
                mDayPedoMeter.dataResult[i] = calculateQuality(mDayPedoMeter.getSleptQuality()[index], mDayPedoMeter.getSleptQuality()[index + 1], mDayPedoMeter.getSleptQuality()[index + 2], mDayPedoMeter.getSleptQuality()[index + 3]);
            } else if (mYesterdayPedoMeter.getSlept() != null) {
                switch (i) {
                    case 0:
                        mDayPedoMeter.dataResult[i] = calculateQuality(mYesterdayPedoMeter.getSleptQuality()[79], mYesterdayPedoMeter.getSleptQuality()[78], mYesterdayPedoMeter.getSleptQuality()[77], mYesterdayPedoMeter.getSleptQuality()[76]);
                        break;
                    case 1:
                        mDayPedoMeter.dataResult[i] = calculateQuality(mYesterdayPedoMeter.getSleptQuality()[83], mYesterdayPedoMeter.getSleptQuality()[82], mYesterdayPedoMeter.getSleptQuality()[81], mYesterdayPedoMeter.getSleptQuality()[80]);
                        break;
                    case 2:
                        mDayPedoMeter.dataResult[i] = calculateQuality(mYesterdayPedoMeter.getSleptQuality()[87], mYesterdayPedoMeter.getSleptQuality()[86], mYesterdayPedoMeter.getSleptQuality()[85], mYesterdayPedoMeter.getSleptQuality()[84]);
                        break;
                    case 3:
                        mDayPedoMeter.dataResult[i] = calculateQuality(mYesterdayPedoMeter.getSleptQuality()[91], mYesterdayPedoMeter.getSleptQuality()[90], mYesterdayPedoMeter.getSleptQuality()[89], mYesterdayPedoMeter.getSleptQuality()[88]);
                        break;
                    case 4:
                        mDayPedoMeter.dataResult[i] = calculateQuality(mYesterdayPedoMeter.getSleptQuality()[95], mYesterdayPedoMeter.getSleptQuality()[94], mYesterdayPedoMeter.getSleptQuality()[93], mYesterdayPedoMeter.getSleptQuality()[92]);
                        break;
                }
            } else {
                mDayPedoMeter.dataResult[i] = 0;
            }
        }
    }

    /**
     * Sums four samples after replacing each zero with the largest of the four. For example, (0,
     * 3, 0, 5) has max 5 and gives 5 + 3 + 5 + 5 = 18; all zeros give 0; with no zeros it returns
     * the plain sum.
     */
    private int calculateQuality(int value1, int value2, int value3, int value4) {
        int max = value1;
        if (value2 > max)
            max = value2;
        if (value3 > max)
            max = value3;
        if (value4 > max)
            max = value4;
        int result1 = value1;
        if (value1 == 0)
            result1 = max;
        int result2 = value2;
        if (value2 == 0)
            result2 = max;
        int result3 = value3;
        if (value3 == 0)
            result3 = max;
        int result4 = value4;
        if (value4 == 0)
            result4 = max;
        return result1 + result2 + result3 + result4;
    }

    /**
     * Loads seven records, Sunday through Saturday of the current week, into lstWeekReport.
     */
    private void getReportByWeek() {
        // week starts on the Sunday before this week's Monday
        DateTime weekStart = DateTime.now().plusDays(1).withDayOfWeek(DateTimeConstants.MONDAY);
        // Tomorrow's ISO week less one day gives the Sunday on or before today.
        weekStart = weekStart.minusDays(1);
        // Clearing first keeps exactly seven entries per call, the count that showChartWeek
        // indexes.
        lstWeekReport.clear();
        for (int i = 0; i < 7; i++) {
            int[] dateParts = CalendarUtil.splitNowTime(weekStart.plusDays(i).toString("yyyy-MM-dd"));
            PedoMeter mPedoMeter = SaveDataBase.getPedometerInfo(this, dateParts[0], dateParts[1], dateParts[2]);

            // Days without a stored record get an empty PedoMeter, so the list stays seven entries
            // long.
            if (mPedoMeter == null)
                mPedoMeter = new PedoMeter();
            lstWeekReport.add(mPedoMeter);
        }
    }

    /**
     * Returns the sleep time stored for month 1 to 12; showChartMonth divides it by 60.
     */
    private int getDataByMonth(int month_count) {
        PedoMeter monthPedoMeter = SaveDataBase.getPedometerInfoInRangeByMonth(this, month_count);
        return monthPedoMeter.getSleepTime();
    }

    @Override
    protected void onResume() {
        // Order matters here: getReportByDate fills mDayPedoMeter, and resizeView sets height_dp,
        // before the delayed chart fills read them.
        super.onResume();
        // Published on the app object while this screen is alive; onDestroy clears it.
        AscendApp.getInstance().sleepActivity = this;
        userInfo = AscendApp.getInstance().getUserInformation();
        // The data callback is set only when the app has a service, and any exception from setting
        // it is ignored.
        if (AscendApp.getInstance().mService != null) {
            try {
                AscendApp.getInstance().bleTaskList.setDataCallBack(dataCallBack);
            } catch (Exception e) {
            }
        }
        getReportByDate();
        changeTabBackground(typeTab);
        // Goal hours joined with the user's stored minute. Minute 0 prints "00" and other minutes
        // print without padding, so 5 shows ":5".
        tv_go_on.setText(AscendApp.getInstance().getUserInformation().getSleepGoal()+ ":"+(AscendApp.getInstance().getUserInformation().getMinute()==0 ? "00" : AscendApp.getInstance().getUserInformation().getMinute()));

        int sleeptime = AscendApp.getInstance().getTodaySleepTime();
        // Today's minutes shown as hh:mm; for example, 452 gives "07:32".
        tv_time_sleept.setText(String.format("%02d:%02d", sleeptime / 60, sleeptime % 60));

        int goalMinutes = AscendApp.getInstance().getUserInformation().getSleepGoal()*60;
        // Percent of the goal in integer math: 360 minutes against an 8-hour goal is 36000 / 480 =
        // 75. A goal of 0 gives 0 instead of dividing by zero, and sleeping past the goal gives
        // more than 100.
        int progress = goalMinutes > 0 ? sleeptime*100/goalMinutes : 0;
        progress_slept.setProgress(progress);

        // Every return to this screen resets the range to DAY, replacing any earlier choice.
        Constants.typeTime = AscendEnums.TypeTime.DAY;
        changeButtonBackground(Constants.typeTime);
        resizeView();
        // The chart data is filled 400 ms later on the main looper. The showBarChart call below
        // runs first and only sets visibility.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showChartDay();
                showChartWeek();
                showChartMonth();
            }
        }, 400);
        showBarChart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the app object's reference so it no longer points at this destroyed screen.
        AscendApp.getInstance().sleepActivity = null;
        if (handleTimeOut != null) {
            handleTimeOut.removeCallbacks(null);
        }
    }


    /**
     * Applies fixed styling to the three charts: no legend, grid, axis lines or y labels; x labels
     * in color_label with the AVIA.ttf asset font; bars only; scaling, highlighting and double-tap
     * zoom off.
     */
    private void setDefaultChart(){
        // One marker view serves all three charts, so its notShowValue flag holds the value set by
        // whichever chart method ran last.
        markerView = new CustomMarkerView(this, R.layout.custom_marker_view_layout);

        //****** Set default chart Day *****************//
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
        Legend l = barChartDay.getLegend();
        l.setEnabled(false);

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

        // Markers are enabled here, but showChartDay turns them off again after each fill.
        barChartDay.setDrawMarkerViews(true);
        barChartDay.setMarkerView(markerView);
        barChartDay.getRendererXAxis().setColor_label_goal(color_chart);
        barChartDay.getXAxis().setTypeface(Typeface.createFromAsset(this.getAssets(), "AVIA.ttf"));

        barChartDay.setDrawOrder(new DrawOrder[]{
                DrawOrder.BAR
        });

        // Placeholder of 24 zero-height bars.
        BarData barDataDaily = new BarData();
        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
        array_value_max_goal = new boolean[mDaily.length];
        for(int i = 0;i < mDaily.length;i++){
            barEntries.add(new BarEntry(0 , i));
        }

        BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
        barDataSet.setDrawValues(false);
        barDataSet.setColor(color_chart);

        // In onCreate, resizeView has not run yet, so height_dp is still 0: this test fails and
        // the chain below picks 76 percent. A height of exactly 540 falls to the 65 percent else
        // branch.
        if(height_dp > 640)  barDataSet.setBarSpacePercent(85f);

        if(height_dp <= 640 && height_dp > 540)  barDataSet.setBarSpacePercent(85f);
        else if(height_dp < 540) barDataSet.setBarSpacePercent(76f);
        else                    barDataSet.setBarSpacePercent(65f);

        barDataDaily.addDataSet(barDataSet);


        //************* Week **************//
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

        Legend lWeek = barChartWeek.getLegend();
        lWeek.setEnabled(false);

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
        barChartWeek.getXAxis().setTypeface(Typeface.createFromAsset(this.getAssets(), "AVIA.ttf"));

        barChartWeek.setDrawOrder(new DrawOrder[]{
                DrawOrder.BAR
        });


        //************* Month **************//
        barChartMonth.setScaleMinima(2.2f, 1f);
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

        Legend lMonth = barChartMonth.getLegend();
        lMonth.setEnabled(false);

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

        // draw markerview when values selected onclick
        barChartMonth.setDrawMarkerViews(true);
        barChartMonth.setMarkerView(markerView);
        barChartMonth.getRendererXAxis().setColor_label_goal(color_chart);
        barChartMonth.getXAxis().setTypeface(Typeface.createFromAsset(this.getAssets(), "AVIA.ttf"));
        barChartMonth.setDrawOrder(new DrawOrder[] {
                DrawOrder.BAR
        });
    }

    /**
     * Shows only the chart that matches Constants.typeTime; it does not touch any data.
     */
    private void showBarChart(){
        switch (Constants.typeTime){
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
            default: break;


        }
    }

    CustomMarkerView markerView;

    /**
     * show chart in type day
     */
    private void showChartDay(){
        // The day chart does not show values in the shared marker.
        markerView.notShowValue = true;
        BarData barData = new BarData();
        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
        array_value_max_goal = new boolean[mDaily.length];

        for(int i = 0;i < mDaily.length;i++){
            // Reads the 24 values that getReportByDate built. If today had no slept data,
            // dataResult was never assigned.
            barEntries.add(new BarEntry(mDayPedoMeter.dataResult[i] , i));
        }
        BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
        barDataSet.setDrawValues(false);
        barDataSet.setColor(color_chart);
        // Bar spacing by screen height: 541 to 640 dp gives 85 percent, below 540 gives 30
        // percent, and anything else (exactly 540 or above 640) gives 68 percent.
        if(height_dp <= 640 && height_dp > 540) barDataSet.setBarSpacePercent(85f);
        else if(height_dp < 540)  barDataSet.setBarSpacePercent(30f);
        else                    barDataSet.setBarSpacePercent(68f);

        barData.addDataSet(barDataSet);

        // update data
        barChartDay.setScaleMinima(3.5f, 1f);
        barChartDay.getRendererXAxis().setLabel_max_goal(array_value_max_goal);
        // The day chart's left axis is fixed at 12, whatever the data.
        barChartDay.getAxisLeft().setAxisMaxValue(12f);

        // The combined data carries the 24 hour labels; only bar data is set, which matches the
        // BAR-only draw order.
        CombinedData data = new CombinedData(mDaily);
        data.setData(barData);
        barChartDay.setData(data);
        barChartDay.invalidate();
        barChartDay.setDrawMarkerViews(false);
        // set current axis range when redrawing data or initializing app
        int columnIndex =  DateTime.now().getHourOfDay() + 5;
        // Adding 5 maps the clock hour to its mDaily column, so 2 AM gives 7. Only values above 24
        // wrap: hour 20 gives 25, then 1 (8PM), while hour 19 keeps 24.
        if(columnIndex > 24){
            columnIndex = columnIndex % 24;
        }
        // Any exception from the scroll is swallowed.
        try {
            barChartDay.moveViewToX(columnIndex);
        }catch (Exception e){

        }
    }


    /**
     * show chart in type week
     */
    private void showChartWeek(){
        // The week and month charts show values in the shared marker.
        markerView.notShowValue = false;
        BarData barData = new BarData();
        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
        float max_val = 0;
        // Loads lstWeekReport first; the loop below relies on its seven entries.
        getReportByWeek();
        float sleepTimeInWeek = 0;
        for(int i = 0;i < 7;i ++){
            sleepTimeInWeek = lstWeekReport.get(i).getSleepTime();
            try {
                // Converts minutes to hours with two decimals. 450 formats as "450.00", any comma
                // decimal separator is turned into a dot so parseFloat accepts it, and then 450 /
                // 60 = 7.5.
                sleepTimeInWeek = Float.parseFloat(String.format("%.2f", sleepTimeInWeek).replace(",", "."))/60;
                sleepTimeInWeek = Utils.round(sleepTimeInWeek, 2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The week's largest value becomes the left-axis maximum, so the tallest bar reaches
            // the top. An all-zero week leaves the axis untouched.
            if(sleepTimeInWeek > max_val)
                max_val = sleepTimeInWeek;
            barEntries.add(new BarEntry(sleepTimeInWeek, i));
        }
        // Joda day-of-week runs from Monday = 1 to Sunday = 7. The week labels start on Sunday at
        // index 0, so Monday's value of 1 lands on the Monday column, and Sunday's 7 modulo 7 on 0.
        int current_col_chart = DateTime.now().getDayOfWeek() % 7;

        BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
        barDataSet.setDrawValues(false);
        barDataSet.setColor(color_chart);

        // Bar spacing: 541 to 640 dp gives 90 percent, below 540 gives 50 percent, otherwise 80
        // percent.
        if(height_dp <=640 && height_dp > 540) barDataSet.setBarSpacePercent(90f);
        else if(height_dp < 540)   barDataSet.setBarSpacePercent(50f);
        else                    barDataSet.setBarSpacePercent(80f);
        barData.addDataSet(barDataSet);
        // update data
        barChartWeek.setScaleMinima(1.2f, 1f);
        barChartWeek.getRendererXAxis().setLabel_max_goal(array_value_max_goal);
        if(max_val > 0f) barChartWeek.getAxisLeft().setAxisMaxValue(max_val);
        // Uses the Sunday-first day names built in onCreate as x labels.
        CombinedData data = new CombinedData(arr_week_of_year);
        data.setData(barData);
        // Scrolls to today's column before the new data is set.
        barChartWeek.moveViewToX(current_col_chart);
        barChartWeek.setData(data);
        barChartWeek.invalidate();
    }

    /**
     * Method showChartMonth
     */
    private void showChartMonth(){
        markerView.notShowValue = false;
        BarData barData = new BarData();
        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
        // One all-false flag per month label.
        array_value_max_goal = new boolean[arr_month_of_year.size()];
        float max_val = 0;
        // Starting scroll position. Because arr_month_of_year has 12 entries, the loop always
        // replaces it with the current month's index minus 2: March (i = 2) scrolls to 0, and
        // December to 9.
        float current_col_chart = -3;
        Log.e("devuser","monthSize: "+arr_month_of_year.size());
        for(int i = 0;i < arr_month_of_year.size();i ++){
            // Month i + 1 in hours with two decimals; for example, 12600 minutes gives 210.0.
            float sum_sleep = Utils.round((float)getDataByMonth(i + 1)/60 ,2);
            if(sum_sleep > max_val){
                max_val = sum_sleep;
            }
            if(DateTime.now().getMonthOfYear() == i + 1)
                current_col_chart = i - 2;

            barEntries.add(new BarEntry(sum_sleep , i));
        }

        BarDataSet barDataSet = new BarDataSet(barEntries, "Bar DataSet");
        barDataSet.setDrawValues(false);
        barDataSet.setColor(color_chart);

        // Bar spacing: 541 to 640 dp gives 90 percent, below 540 gives 48 percent, otherwise 80
        // percent.
        if(height_dp <=640 && height_dp > 540) barDataSet.setBarSpacePercent(90f);
        else if(height_dp < 540)  barDataSet.setBarSpacePercent(48f);
        else                    barDataSet.setBarSpacePercent(80f);

        barData.addDataSet(barDataSet);

        // update data
        barChartMonth.setScaleMinima(2.2f, 1f);

        barChartMonth.getRendererXAxis().setLabel_max_goal(array_value_max_goal);
        // Same axis rule as the week chart: the largest month sets the maximum, and an all-zero
        // year leaves the axis as it was.
        if(max_val > 0f) barChartMonth.getAxisLeft().setAxisMaxValue(max_val);
        CombinedData data = new CombinedData(arr_month_of_year);
        data.setData(barData);
        barChartMonth.moveViewToX(current_col_chart);
        barChartMonth.setData(data);
        barChartMonth.invalidate();
    }


    /**
     * Picks chart offsets, corner size and label position from the screen height in dp. It pushes
     * them to all three charts and to two static fields of CustomBarChartRenderer, which hold for
     * every renderer that reads them.
     */
    public void resizeView(){
        MultipleScreen multipleScreen = new MultipleScreen(this);
        height_dp = multipleScreen.getHeight_dp();
        float height_px = multipleScreen.getHeight_px();
        Log.e("height_px",height_px+"");
        // Bands: 540 to 640 inclusive, below 540, and above 640. Here exactly 540 joins the middle
        // band, whereas in the chart methods it takes the else branch.
        if(height_dp<=640 && height_dp >= 540){
            left_right_chart = 10f;
            corner_round_shadow_chart = 20f;
            offset_top = 20f;
            offset_bottom = 40f;
            bottom_label = -30f;
        }
        else if(height_dp < 540) {
            left_right_chart = -10f;
            corner_round_shadow_chart = 10f;
            offset_top = 20f;
            offset_bottom = 20f;
            bottom_label = -19f;
        }
        else
        {
            left_right_chart = 0f;
            corner_round_shadow_chart = 40f;
            offset_top = 25f;
            offset_bottom = 75f;
            bottom_label = -45f;
        }
        CustomBarChartRenderer.corner_round_chart_main = corner_round_shadow_chart;

        CustomBarChartRenderer.left_right = left_right_chart;

        // Each chart's top and bottom offsets and x-label position come from the band chosen
        // above.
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

    /**
     * Method create Array Week of Year
     */
    public ArrayList<String> createArrWeekOfYear(){
        // Short day names for the seven days starting at the Sunday before this week's Monday, so
        // the list runs Sunday to Saturday in the default locale.
        arr_week_of_year = new ArrayList<String>();
        DateTime weekStart = DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY);
        weekStart = weekStart.minusDays(1) ;
        for(int i = 0;i < 7;i ++){
            String day_name = weekStart.plusDays(i).dayOfWeek().getAsShortText();
            arr_week_of_year.add(day_name);
        }
        return arr_week_of_year;
    }

    /**
     * Method create Array Month Of Year
     */
    public ArrayList<String> createArrMonthOfYear(){
        // Twelve short month names from the "MMM" pattern; joining the first letter with the rest
        // gives back the same text. Only the month matters, because withMonthOfYear keeps a valid
        // day of the month.
        arr_month_of_year = new ArrayList<String>();
        for(int i = 1;i < 13;i ++){
            DateTime date_month = DateTime.now().withMonthOfYear(i);
            String month = date_month.toString("MMM").substring(0, 1) + date_month.toString("MMM").substring(1, date_month.toString("MMM").length());
            arr_month_of_year.add(month);
        }
        return arr_month_of_year;
    }
}
