/*
 * Shows the user's logged meals for today, for the current Sunday-started week, or for one past
 * date picked on a calendar, with a history/tips tab switch and a one-time tutorial overlay. Each
 * range has a loader that requests the hits list endpoint for a start and end date, parses the
 * reply with ParserUtils, puts an add-new placeholder first and refreshes that range's adapter;
 * the month loader also merges locally stored meals for the chosen date. The static
 * totalCaloriesInDay and shouldReload are shared with onResume and updateTotalCalories, which
 * reloads the range named in Constants.typeTime only while shouldReload is true. Adapters call
 * back through ViewDetailLogMeal to open a meal or the logging screen, passing the meal in
 * GlobalValue.mealObj and the month date in LogDay.
 */
package com.wellalin.bleapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.adapters.DailyMealAdapter;
import com.wellalin.bleapp.adapters.MonthMealRecyclerAdapter;
import com.wellalin.bleapp.adapters.TipsViewPageLogmeanAdapter;
import com.wellalin.bleapp.adapters.WeekMealAdapter;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.networks.ParserUtils;
import com.wellalin.bleapp.objects.MealObj;
import com.wellalin.bleapp.utils.AbelRegularButton;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.DialogUtils;
import com.wellalin.bleapp.utils.HelveticaNeueBoldButton;
import com.wellalin.bleapp.utils.Initialize;
import com.wellalin.bleapp.utils.ToastUtils;
import com.tyczj.extendedcalendarview.Day;
import com.tyczj.extendedcalendarview.ExtendedCalendarView;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick handles all twelve buttons and text views that Init registers, telling them apart by
 * view ID.
 */
public class LogmeanActivity extends FragmentActivity implements View.OnClickListener {

    RelativeLayout ly_dailyMeal, ly_monthMeal, ly_rangeMeal, history, ly_tips, ly_food_genius_one, ly_food_genius_two;
    HelveticaNeueBoldButton bt_logmean, btn_tip_back, btn_tip_next;
    AbelRegularButton btnDayLogMean, btnWeekLogMean, btnMonthLogMean;
    AbelRegularTextView tvHistory, tvTips, tv_TotalCalsIn, tv_today, tv_totalInDay, btnNext, btnTakeFuture,
            tv_totalInDayOfMonth;
    ImageView btnBackLogmeal;
    GridView hlvLogMealDaily;
    ProgressDialog progressDialog;
    /**
     * ColorTab fills the inactive tab's background, while ColorView colours the text of the
     * selected range button and of the active tab.
     */
    int ColorTab;
    int ColorView;
    int ColorTextinTab;
    /**
     * Holds the calorie sum of whichever load finished last: today's meals, the picked month date,
     * or the whole week. It is static, so it outlives this instance, and updateTotalCalories
     * prints it rounded to a whole number.
     */
    public static double totalCaloriesInDay = 0;

    ListView listViewWeekMonth;
    private AQuery aQuery;
    /**
     * Backs the day grid adapter; loads clear and refill it rather than reassigning it, since this
     * object is the one Init passed to the adapter.
     */
    private List<MealObj> list_meal_detailDay = new ArrayList<>();
    /**
     * Backs the month view's horizontal recycler for the picked date, refilled in place by
     * getListMealsByDayInMonth.
     */
    private List<MealObj> list_meal_week_month = new ArrayList<>();
    /**
     * Backs the week list: one entry per day slot copied from weekMeals, each holding that day's
     * meals.
     */
    private List<MealObj> list_meal_week = new ArrayList<>();
    /**
     * Raw meals parsed from the week response, before they are sorted into day slots.
     */
    private List<MealObj> list_meal = new ArrayList<>();

    public GregorianCalendar date; 
    ExtendedCalendarView calendarMonthMeal;
    WeekMealAdapter weekMealAdapter;
    MonthMealRecyclerAdapter weekMonthMealAdapter;
    DailyMealAdapter dailyMealAdapter;
    private TipsViewPageLogmeanAdapter mTipsAdapter;
    private ViewPager viewPager;

    /**
     * Which of the history and tips panels is shown; it is null on a new instance, so onCreate
     * starts on history.
     */
    AscendEnums.TypeTabLogMean typeTabLogMean;
    private Button btnBack;
    /**
     * When true, the next updateTotalCalories call reloads the current range from the server and
     * clears the flag; onCreate and both first-use dialog buttons set it.
     */
    public static boolean shouldReload;
    /**
     * Date handed to the logging screen when adding from the month view; onResume and opening a
     * meal's facts from the day grid set it back to null.
     */
    public static String LogDay = null;
    /**
     * Date shown by the month view as yyyy-MM-dd in London time: today from onCreate, the month
     * button or the first-use dialog, or a past day picked on the calendar.
     */
    public String monthLogDay;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private Initialize initialize;

    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;

    /**
     * Meals of one date, shared by the day and month loaders; each replaces it with the parsed
     * list on an ok response, the day loader clears it first, and the month loader appends local
     * meals to it.
     */
    private List<MealObj> dayMeals = new ArrayList<>();
    /**
     * Seven day slots, Sunday to Saturday, rebuilt by prepareWeekStat before each week merge.
     */
    private List<MealObj> weekMeals = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_mean);

        // Colours are parsed once here and read by ChangeButtonBackground and ChangeTabBackground.
        ColorView = Color.parseColor("#a652ff");
        ColorTab = Color.parseColor("#efe2d7");
        ColorTextinTab = Color.parseColor("#aaa7a4");

        prefs = this.getSharedPreferences(Constants.PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Falls back to DAY only when nothing has set a range yet; the saved range read below then
        // overrides it.
        if (Constants.typeTime == null)
            Constants.typeTime = AscendEnums.TypeTime.DAY;

        // Restores the range last chosen from AscendApp's stored setting and writes the same value
        // back; the default case keeps the value set above.
        switch (AscendApp.getTypeTimeEnum(this)) {
            case DAY:
                Constants.typeTime = AscendEnums.TypeTime.DAY;
                AscendApp.setTypeTimeEnum(this, AscendEnums.TypeTime.DAY);
                break;
            case WEEK:
                Constants.typeTime = AscendEnums.TypeTime.WEEK;
                AscendApp.setTypeTimeEnum(this, AscendEnums.TypeTime.WEEK);
                break;
            case MONTH:
                Constants.typeTime = AscendEnums.TypeTime.MONTH;
                AscendApp.setTypeTimeEnum(this, AscendEnums.TypeTime.MONTH);
                break;
            default:
                break;
        }

        if (typeTabLogMean == null)
            typeTabLogMean = AscendEnums.TypeTabLogMean.HISTORY;

        if (Constants.tipsType == null)
            Constants.tipsType = AscendEnums.TipsType.MEAL;

        // Init must run first: it finds every view, and the two Change calls below write to those
        // views.
        Init();
        // Both are created before any loader can run, since loaders call initialize.checkNetwork
        // and aQuery.ajax and the earliest load comes from onResume.
        initialize = new Initialize(LogmeanActivity.this);
        aQuery = new AQuery(LogmeanActivity.this);

        ChangeButtonBackground(Constants.typeTime);

        ChangeTabBackground(typeTabLogMean);

        // set current date to log meal
        monthLogDay = DateTime.now(DateTimeZone.forID("Europe/London")).toString("yyyy-MM-dd");

        // Makes the first onResume load the current range.
        shouldReload = true;
        // get for status notification
        AscendApp.getInstance().logmeanActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the app-wide reference so it no longer points at this destroyed activity.
        AscendApp.getInstance().logmeanActivity = null;
    }

    /**
     * Swaps in a fresh horizontal LinearLayoutManager while keeping the first fully visible item
     * in view. On a recycler with no manager yet, as when Init first calls it, the position stays
     * 0.
     */
    public void setRecyclerViewLayoutManager() {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            // The cast assumes any manager already set is a LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Finds all views, builds the three meal adapters with their ViewDetailLogMeal callbacks,
     * wires the calendar and pager listeners, shows the tutorial overlay if it has not been seen,
     * and registers this activity as click listener.
     */
    private void Init() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        setRecyclerViewLayoutManager();
        // Month-view adapter: a meal with no nutrition ID opens the plain detail screen, and one
        // with an ID is put in edit mode and opens the facts screen; either way the meal travels
        // in GlobalValue.mealObj.
        weekMonthMealAdapter = new MonthMealRecyclerAdapter(this, list_meal_week_month, new ViewDetailLogMeal() {
            @Override
            public void OnDetailMeal(MealObj mealObj) {
                GlobalValue.mealObj = mealObj;
                if (TextUtils.isEmpty(mealObj.getNutritionID())) {
                    startActivity(new Intent(LogmeanActivity.this, DetailMealActivity.class));
                    overridePendingTransition(R.animator.pull_in_left, R.animator.push_out_right);
                } else {
                    mealObj.setEditMode(true);
                    startActivity(new Intent(LogmeanActivity.this, NutritionixFactsActivity.class));
                }
            }

            @Override
            public void OnAddNewMeal() {
                // Hands the picked date to the logging screen through the static LogDay, which
                // onResume clears when this screen returns.
                LogDay = monthLogDay;
                startActivity(new Intent(LogmeanActivity.this, FoodGeniusNew.class));
                overridePendingTransition(R.animator.pull_in_left, R.animator.push_out_right);
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Fixed size tells the recycler that item changes do not resize it, and position 0 is
        // where the loaders put the add-new placeholder.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.scrollToPosition(0);
        mRecyclerView.setAdapter(weekMonthMealAdapter);

        calendarMonthMeal = (ExtendedCalendarView) findViewById(R.id.calendar);
        calendarMonthMeal.setOnDayClickListener(new ExtendedCalendarView.OnDayClickListener() {
            @Override
            public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {

                // The calendar's month is zero based, so one is added before building the
                // LocalDate and the date string.
                int month = day.getMonth() + 1;
                // Dates after today in London are refused with a toast; today and earlier dates
                // load that date's meals.
                if (new LocalDate(day.getYear(), month, day.getDay()).isAfter(LocalDate.now(DateTimeZone.forID("Europe/London"))))
                    ToastUtils.showToast(LogmeanActivity.this, "Not available to this day.");
                else {
                    // Zero padded: month index 2 and day 5 give "<year>-03-05". The month request
                    // sends this string as is, and the local-log filter compares it textually with
                    // getDateLogmeal(), so both must use the same form.
                    monthLogDay = String.format("%d-%02d-%02d", day.getYear(), month, day.getDay());
                    getListMealsByDayInMonth(monthLogDay);
                }
            }
        });

        ly_food_genius_one = (RelativeLayout) findViewById(R.id.ly_food_genius_one);
        ly_food_genius_two = (RelativeLayout) findViewById(R.id.ly_food_genius_two);
        btnNext = (AbelRegularTextView) findViewById(R.id.btnNext);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnTakeFuture = (AbelRegularTextView) findViewById(R.id.btnTakeFuture);

        ly_rangeMeal = (RelativeLayout) findViewById(R.id.ly_rangeMeal);
        ly_dailyMeal = (RelativeLayout) findViewById(R.id.ly_dailyMeal);
        ly_monthMeal = (RelativeLayout) findViewById(R.id.ly_monthMeal);
        history = (RelativeLayout) findViewById(R.id.history);
        ly_tips = (RelativeLayout) findViewById(R.id.ly_tips);

        bt_logmean = (HelveticaNeueBoldButton) findViewById(R.id.bt_logmean);
        btnDayLogMean = (AbelRegularButton) findViewById(R.id.btnDayLogMean);
        btnWeekLogMean = (AbelRegularButton) findViewById(R.id.btnWeekLogMean);
        btnMonthLogMean = (AbelRegularButton) findViewById(R.id.btnMonthLogMean);
        tvHistory = (AbelRegularTextView) findViewById(R.id.tvHistory);
        tv_TotalCalsIn = (AbelRegularTextView) findViewById(R.id.tv_miles);
        tv_today = (AbelRegularTextView) findViewById(R.id.tv_today);
        tvTips = (AbelRegularTextView) findViewById(R.id.tvTips);
        btnBackLogmeal = (ImageView) findViewById(R.id.btnBackLogmeal);
        hlvLogMealDaily = (GridView) findViewById(R.id.hlvLogMealDaily);
        tv_totalInDay = (AbelRegularTextView) findViewById(R.id.tv_totalInDay);

        tv_totalInDayOfMonth = (AbelRegularTextView) findViewById(R.id.tv_totalInDayOfMonth);
        btn_tip_back = (HelveticaNeueBoldButton) findViewById(R.id.btn_tip_back);
        btn_tip_next = (HelveticaNeueBoldButton) findViewById(R.id.btn_tip_next);

        viewPager = (ViewPager) findViewById(R.id.pager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }
        });

        // Day-grid adapter: routes meals like the month adapter, but clears LogDay before opening
        // the facts screen and opens its screens without the slide animation.
        dailyMealAdapter = new DailyMealAdapter(this, list_meal_detailDay, new ViewDetailLogMeal() {
            @Override
            public void OnDetailMeal(MealObj mealObj) {
                GlobalValue.mealObj = mealObj;
                if (TextUtils.isEmpty(mealObj.getNutritionID()))
                    startActivity(new Intent(LogmeanActivity.this, DetailMealActivity.class));
                else {
                    LogDay = null;
                    mealObj.setEditMode(true);
                    startActivity(new Intent(LogmeanActivity.this, NutritionixFactsActivity.class));
                }
            }

            @Override
            public void OnAddNewMeal() {
                startActivity(new Intent(LogmeanActivity.this, FoodGeniusNew.class));
            }
        });

        hlvLogMealDaily.setAdapter(dailyMealAdapter);

        prefs = this.getSharedPreferences(Constants.PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Until btnNext stores the flag, step one shows and step two is hidden but still takes
        // layout space (INVISIBLE); once the flag is stored, neither step shows.
        boolean isShowedTutorial = prefs.getBoolean("showTuttorialFoodGenius", false);
        if (isShowedTutorial) {
            ly_food_genius_two.setVisibility(View.GONE);
            ly_food_genius_one.setVisibility(View.GONE);
        } else {
            ly_food_genius_one.setVisibility(View.VISIBLE);
            ly_food_genius_two.setVisibility(View.INVISIBLE);
        }

        listViewWeekMonth = (ListView) findViewById(R.id.lv_mealInRange);

        // Week-list adapter with the same routing as the month adapter; adding from it opens the
        // logging screen without setting LogDay.
        weekMealAdapter = new WeekMealAdapter(this, list_meal_week, new ViewDetailLogMeal() {
            @Override
            public void OnDetailMeal(MealObj mealObj) {
                GlobalValue.mealObj = mealObj;
                if (TextUtils.isEmpty(mealObj.getNutritionID())) {
                    startActivity(new Intent(LogmeanActivity.this, DetailMealActivity.class));
                    overridePendingTransition(R.animator.pull_in_left, R.animator.push_out_right);
                } else {
                    mealObj.setEditMode(true);
                    startActivity(new Intent(LogmeanActivity.this, NutritionixFactsActivity.class));
                }
            }

            @Override
            public void OnAddNewMeal() {
                startActivity(new Intent(LogmeanActivity.this, FoodGeniusNew.class));
                overridePendingTransition(R.animator.pull_in_left, R.animator.push_out_right);
            }
        });
        listViewWeekMonth.setAdapter(weekMealAdapter);

        // Every control below routes to onClick.
        bt_logmean.setOnClickListener(this);
        btnDayLogMean.setOnClickListener(this);
        btnWeekLogMean.setOnClickListener(this);
        btnMonthLogMean.setOnClickListener(this);
        tvHistory.setOnClickListener(this);
        tvTips.setOnClickListener(this);
        btnBackLogmeal.setOnClickListener(this);
        btn_tip_back.setOnClickListener(this);
        btn_tip_next.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnTakeFuture.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any date handed out for a month-view add, so it applies to only one launch of the
        // logging screen.
        LogDay = null;
        // An empty message reloads only when shouldReload is set and never shows the dialog.
        updateTotalCalories("");
    }

    /**
     * Reloads the current range when shouldReload is set, prints totalCaloriesInDay in the header
     * and, for a non-empty message, shows a fixed confirmation dialog; the message only decides
     * whether the dialog appears, and its own text is not displayed.
     */
    public void updateTotalCalories(String message) {
        if (shouldReload) {
            switch (Constants.typeTime) {
                case DAY:
                    getListDailyMeals();
                    break;
                case WEEK:
                    getListMealByWeek();
                    break;
                case MONTH:
                    getListMealsByDayInMonth(monthLogDay);
                    break;
            }
            // Cleared as soon as the request is sent, not when its callback runs, so the next
            // resume does not reload unless the flag is set again.
            shouldReload = false;
        }

        // The loaders above answer asynchronously, so this prints the total from the last load
        // that had already finished; a total of 1234.6 shows as 1235.
        tv_TotalCalsIn.setText("" + String.format("%.0f", totalCaloriesInDay));

        // get for status notification
        AscendApp.getInstance().logmeanActivity = this;

        // show alert dialog with message
        if (!TextUtils.isEmpty(message)) {
            ContextThemeWrapper themedContext;

            // Holo light dialog theme from Honeycomb on, the older light theme before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);

            builder.setMessage("Your meal has been processed").setTitle("Avia");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            // The user must press OK; a tap outside does not close the dialog.
            ad.setCanceledOnTouchOutside(false);
            ad.requestWindowFeature(Window.FEATURE_NO_TITLE);

            ad.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Both back controls return to the dashboard with CLEAR_TOP, so activities above an
            // existing dashboard are finished rather than a new dashboard being stacked on top.
            case R.id.btnBack: {
                Intent intent = new Intent(LogmeanActivity.this, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }

            // The tips pager wraps across three pages, 0 to 2: back from page 0 goes to page 2,
            // and next from page 2 goes to page 0.
            case R.id.btn_tip_back:
                if (viewPager.getCurrentItem() == 0)
                    viewPager.setCurrentItem(2);
                else
                    viewPager.setCurrentItem((viewPager.getCurrentItem() - 1));
                break;

            case R.id.btn_tip_next:
                if (viewPager.getCurrentItem() == 2)
                    viewPager.setCurrentItem(0);
                else
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;

            // A new tips adapter is built and attached on each tap, after tipsType is set to MEAL.
            case R.id.tvTips:
                typeTabLogMean = AscendEnums.TypeTabLogMean.TIPS;
                Constants.tipsType = AscendEnums.TipsType.MEAL;
                setUpCustomTips();
                ChangeTabBackground(typeTabLogMean);
                break;
            case R.id.btnBackLogmeal: {
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            // Until the user picks "Don't show this again", a notice comes first. Both of its
            // buttons set today's London date for the month view, mark the range for reload and
            // open the logging screen, and the second also stores the don't-show flag. Once the
            // flag is stored, the logging screen opens directly without setting shouldReload.
            case R.id.bt_logmean:

                // check status for dont show
                if (!AscendApp.getInstance().isShowedLogMeal()) {

                    // show dialog message
                    DialogUtils.showYesNoDialog(this, "", "It can take a few minutes to process your meal. You'll get a notification when it's done",
                            "OK", "Don't show this again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    monthLogDay = DateTime.now(DateTimeZone.forID("Europe/London")).toString("yyyy-MM-dd");
                                    dialogInterface.dismiss();
                                    shouldReload = true;
                                    startActivity(new Intent(LogmeanActivity.this, FoodGeniusNew.class));
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // set status
                                    AscendApp.getInstance().saveShowedLogMeal();
                                    dialogInterface.dismiss();
                                    shouldReload = true;
                                    monthLogDay = DateTime.now(DateTimeZone.forID("Europe/London")).toString("yyyy-MM-dd");
                                    startActivity(new Intent(LogmeanActivity.this, FoodGeniusNew.class));
                                }
                            });
                } else {
                    // if isShowed dont show dialog, open intent directly
                    startActivity(new Intent(LogmeanActivity.this, FoodGeniusNew.class));
                }

                break;

            // Each range button stores its choice in Constants.typeTime, which updateTotalCalories
            // reads, and in AscendApp's saved setting, which onCreate restores; it then loads the
            // data and switches the visible layout.
            case R.id.btnDayLogMean:
                Constants.typeTime = AscendEnums.TypeTime.DAY;
                AscendApp.setTypeTimeEnum(LogmeanActivity.this, AscendEnums.TypeTime.DAY);
                getListDailyMeals();
                ChangeButtonBackground(Constants.typeTime);
                break;

            case R.id.btnWeekLogMean:
                Constants.typeTime = AscendEnums.TypeTime.WEEK;
                AscendApp.setTypeTimeEnum(LogmeanActivity.this, AscendEnums.TypeTime.WEEK);
                getListMealByWeek();
                ChangeButtonBackground(Constants.typeTime);
                break;

            case R.id.btnMonthLogMean:
                Constants.typeTime = AscendEnums.TypeTime.MONTH;
                AscendApp.setTypeTimeEnum(LogmeanActivity.this, AscendEnums.TypeTime.MONTH);
                // The month view always reopens on today's London date, not on the last day
                // picked, and a meal added from it is logged for that date.
                monthLogDay = DateTime.now(DateTimeZone.forID("Europe/London")).toString("yyyy-MM-dd");
                getListMealsByDayInMonth(monthLogDay);
                ChangeButtonBackground(Constants.typeTime);
                break;

            // History is only shown again; its lists are not reloaded.
            case R.id.tvHistory:
                typeTabLogMean = AscendEnums.TypeTabLogMean.HISTORY;
                ChangeTabBackground(typeTabLogMean);
                break;

            // Step one of the tutorial leads to step two, and the shown flag is saved here, so a
            // restart after this point shows neither step.
            case R.id.btnNext:
                ly_food_genius_one.setVisibility(View.GONE);
                ly_food_genius_two.setVisibility(View.VISIBLE);
                editor.putBoolean("showTuttorialFoodGenius", true);
                editor.commit();
                break;

            case R.id.btnTakeFuture:
                ly_food_genius_two.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows exactly one of the day, week and month layouts and highlights the matching button with
     * its active drawable and ColorView text; the other two get their plain drawables and white
     * text.
     */
    private void ChangeButtonBackground(AscendEnums.TypeTime typeTime) {

        switch (typeTime) {

            case DAY:
                ly_rangeMeal.setVisibility(View.GONE);
                ly_dailyMeal.setVisibility(View.VISIBLE);
                ly_monthMeal.setVisibility(View.GONE);

                btnDayLogMean.setBackgroundResource(R.drawable.bg_button_day_actived);
                btnWeekLogMean.setBackgroundResource(R.drawable.bg_button_week);
                btnMonthLogMean.setBackgroundResource(R.drawable.bg_button_month);

                btnDayLogMean.setTextColor(ColorView);
                btnWeekLogMean.setTextColor(Color.WHITE);
                btnMonthLogMean.setTextColor(Color.WHITE);
                break;

            case WEEK:
                ly_rangeMeal.setVisibility(View.VISIBLE);
                ly_dailyMeal.setVisibility(View.GONE);
                ly_monthMeal.setVisibility(View.GONE);

                btnWeekLogMean.setBackgroundResource(R.drawable.bg_button_week_actived);
                btnDayLogMean.setBackgroundResource(R.drawable.bg_button_day);
                btnMonthLogMean.setBackgroundResource(R.drawable.bg_button_month);

                btnWeekLogMean.setTextColor(ColorView);
                btnDayLogMean.setTextColor(Color.WHITE);
                btnMonthLogMean.setTextColor(Color.WHITE);
                break;

            case MONTH:
                ly_rangeMeal.setVisibility(View.GONE);
                ly_dailyMeal.setVisibility(View.GONE);
                ly_monthMeal.setVisibility(View.VISIBLE);

                btnMonthLogMean.setBackgroundResource(R.drawable.bg_button_month_actived);

                btnDayLogMean.setBackgroundResource(R.drawable.bg_button_day);
                btnWeekLogMean.setBackgroundResource(R.drawable.bg_button_week);

                btnMonthLogMean.setTextColor(ColorView);
                btnWeekLogMean.setTextColor(Color.WHITE);
                btnDayLogMean.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows either the history panel or the tips panel; the active tab gets the tab drawable and
     * ColorView text, and the other gets a flat ColorTab fill and near-black text.
     */
    public void ChangeTabBackground(AscendEnums.TypeTabLogMean typeTabLogMean) {
        switch (typeTabLogMean) {

            case HISTORY:
                history.setVisibility(View.VISIBLE);
                ly_tips.setVisibility(View.GONE);

                tvHistory.setBackgroundResource(R.drawable.bg_btn_tab_logmean);
                tvTips.setBackgroundColor(ColorTab);

                tvHistory.setTextColor(ColorView);
                tvTips.setTextColor(Color.parseColor("#0c0909"));
                break;

            case TIPS:
                history.setVisibility(View.GONE);
                ly_tips.setVisibility(View.VISIBLE);

                tvTips.setBackgroundResource(R.drawable.bg_btn_tab_logmean);
                tvHistory.setBackgroundColor(ColorTab);

                tvTips.setTextColor(ColorView);
                tvHistory.setTextColor(Color.parseColor("#0c0909"));
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh tips adapter on the support fragment manager each time tips are opened.
     */
    private void setUpCustomTips() {
        mTipsAdapter = new TipsViewPageLogmeanAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mTipsAdapter);
    }

    /**
     * Loads today's meals and, in the callback, refills the day grid with the add-new placeholder
     * first and shows the day's calorie total. Nothing is requested when checkNetwork returns
     * false.
     */
    public void getListDailyMeals() {

        if (initialize.checkNetwork()) {
            // The URL carries the user's API token and today's London date as both startdate and
            // enddate, so exactly one day is fetched.
            String url_get_list_daily_meal = new StringBuilder(GlobalValue.URL_GET_HITS_LIST())
                    .append("?api_token=")
                    .append(AscendApp.getInstance().getUserInformation().getUserToken())
                    .append("&startdate=")
                    .append(DateTime.now(DateTimeZone.forID("Europe/London")).toString("yyyy-MM-dd"))
                    .append("&enddate=")
                    .append(DateTime.now(DateTimeZone.forID("Europe/London")).toString("yyyy-MM-dd"))
                    .toString();

            // The dialog can be cancelled with back but not by a tap outside, and the callback
            // dismisses it if it is still showing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                progressDialog = new ProgressDialog(new ContextThemeWrapper(LogmeanActivity.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                progressDialog = new ProgressDialog(LogmeanActivity.this,
                        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            }
            progressDialog.setMessage("Getting data...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();

            aQuery.ajax(url_get_list_daily_meal, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json,
                                     AjaxStatus status) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Both lists are emptied before parsing, so a null or non-ok response leaves
                    // only the placeholder in the grid.
                    list_meal_detailDay.clear();
                    dayMeals.clear();

                    if (json != null) {
                        try {
                            Log.d("result_get_daily_meal", json.toString());
                            if (json.getString("status").equalsIgnoreCase(
                                    "ok")) {
                                // The total is zeroed only on an ok status; the loop below then
                                // adds each parsed meal's calories.
                                totalCaloriesInDay = 0;
                                dayMeals = ParserUtils.parserListMeal(json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(LogmeanActivity.this,
                                "Check your network.", Toast.LENGTH_SHORT).show();
                    }

                    try {
                        if (dayMeals.size() == 0)
                            Toast.makeText(LogmeanActivity.this, "No hit Today.", Toast.LENGTH_SHORT).show();

                        for (MealObj meal : dayMeals)
                            totalCaloriesInDay += meal.getCalories();

                        // A negative sum is floored at zero before display; 1234.567 would show as
                        // "1234.57 Cals".
                        if (totalCaloriesInDay < 0)
                            totalCaloriesInDay = 0;

                        tv_totalInDay.setText(String.format("%.2f", totalCaloriesInDay) + " Cals");
                        // The placeholder is inserted at index 0 after the meals are added, so the
                        // grid's first cell is the add-new cell.
                        list_meal_detailDay.addAll(dayMeals);
                        dailyMealAdapter.notifyDataSetChanged();

                        MealObj mealButton = new MealObj();
                        mealButton.setStatus("AddNew");
                        mealButton.setPlus(true);
                        mealButton.setMealDetails(new ArrayList<MealObj>());
                        list_meal_detailDay.add(0, mealButton);

                        dailyMealAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }

    /**
     * Loads meals for one yyyy-MM-dd date, adds that date's locally stored meals, puts the add-new
     * placeholder first and shows the date's calorie total under the calendar. Nothing is
     * requested when checkNetwork returns false.
     */
    public void getListMealsByDayInMonth(final String day) {

        if (initialize.checkNetwork()) {
            String url_get_list_daily_meal = new StringBuilder(GlobalValue.URL_GET_HITS_LIST())
                    .append("?api_token=")
                    .append(AscendApp.getInstance().getUserInformation().getUserToken())
                    .append("&startdate=")
                    .append(day)
                    .append("&enddate=")
                    .append(day)
                    .toString();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                progressDialog = new ProgressDialog(new ContextThemeWrapper(LogmeanActivity.this, android.R.style.Theme_Holo_Light_Dialog));
            } else {
                progressDialog = new ProgressDialog(LogmeanActivity.this,
                        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            }
            progressDialog.setMessage("Getting data...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();

            aQuery.ajax(url_get_list_daily_meal, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Only the recycler list is cleared here; dayMeals is replaced by the parsed
                    // list on an ok status.
                    list_meal_week_month.clear();

                    if (json != null) {
                        try {
                            Log.d("result_get_month_meal", json.toString());
                            if (json.getString("status").equalsIgnoreCase("ok")) {
                                dayMeals = ParserUtils.parserListMeal(json);
                                list_meal_week_month.addAll(dayMeals);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(LogmeanActivity.this,
                                "Network not avaialbe.", Toast.LENGTH_SHORT).show();
                    }

                    try {
                        // add log meal is not upload yet
                        totalCaloriesInDay = 0;

                        // merge data same day
                        for (MealObj localMeal : AscendApp.getInstance().getLstLogMealLocal()) {

                            // add to log list meal in same day
                            if (localMeal.getDateLogmeal().equalsIgnoreCase(day)) {

                                // add to list direct
                                dayMeals.add(localMeal);

                                // Local meals go into both lists: dayMeals for the total and the
                                // recycler list for display.
                                list_meal_week_month.add(localMeal);
                            }
                        }

                        // The "No hit Today." toast also appears for past dates picked on the
                        // calendar.
                        if (dayMeals.size() == 0)
                            Toast.makeText(LogmeanActivity.this, "No hit Today.", Toast.LENGTH_SHORT).show();

                        for (MealObj meal : dayMeals)
                            totalCaloriesInDay += meal.getCalories();

                        MealObj mealButton = new MealObj();
                        mealButton.setStatus("AddNew");
                        mealButton.setPlus(true);
                        mealButton.setMealDetails(new ArrayList<MealObj>());
                        // Inserted after the merge, so the add-new card sits at index 0 ahead of
                        // both server and local meals.
                        list_meal_week_month.add(0, mealButton);

                        if (totalCaloriesInDay < 0)
                            totalCaloriesInDay = 0;

                        // Meals of 300.5 and 450 give "750.50 Cals".
                        tv_totalInDayOfMonth.setText(String.format("%.2f", totalCaloriesInDay) + " Cals");

                        Log.d("list_meal_month", list_meal_week_month.size() + "");
                        weekMonthMealAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }

    private void getListMealByWeek() {
        // Week window in London time: the Monday after the week's Sunday (tomorrow's Monday, so
        // that a Sunday starts its own week) minus one day gives the Sunday start, and the end is
        // seven days on. Example: a Wednesday gives Sunday the 5th to Sunday the 12th, so the
        // request spans eight calendar dates.
        DateTime startOfCurrentWeek = DateTime.now(DateTimeZone.forID("Europe/London")).plusDays(1).withDayOfWeek(1);
        DateTime startDayOfWeek = startOfCurrentWeek.minusDays(1);
        DateTime endDayOfWeek = startDayOfWeek.plusDays(7);

        String startDayInRange = startDayOfWeek.toString("yyyy-MM-dd");
        String endDayInRange = endDayOfWeek.toString("yyyy-MM-dd");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(new ContextThemeWrapper(LogmeanActivity.this, android.R.style.Theme_Holo_Light_Dialog));
        } else {
            progressDialog = new ProgressDialog(LogmeanActivity.this,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        progressDialog.setMessage("Getting data...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        // Sends the Sunday-to-Sunday window computed above; unlike the day and month loaders, this
        // one does not call checkNetwork first.
        String url_get_list_weekly_monthly_meals = new StringBuilder(GlobalValue.URL_GET_HITS_LIST()).append("?api_token=")
                .append(AscendApp.getInstance().getUserInformation().getUserToken())
                .append("&startdate=").append(startDayInRange)
                .append("&enddate=").append(endDayInRange).toString();
        aQuery.ajax(url_get_list_weekly_monthly_meals, JSONObject.class,new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The raw list is cleared first, so a null or non-ok response leaves every day
                // slot holding only its placeholder.
                list_meal.clear();
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (json != null) {
                    try {
                        Log.d("result_get_week_meal", json.toString());
                        // Parsing exceptions here are caught and printed, and the merge below
                        // still runs on whatever list_meal holds.
                        if (ParserUtils.getStringValue(json, "status").equalsIgnoreCase("OK")) {
                            list_meal = ParserUtils.parserListMeal(json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // setup week stat
                try {
                    // Slots must be rebuilt before the merge, which indexes into weekMeals by day
                    // offset.
                    prepareWeekStat();
                    // merge data week and update list_meal_week
                    DateTime startOfCurrentWeek = DateTime.now().plusDays(1);
                    DateTime startDayOfWeek = startOfCurrentWeek.withDayOfWeek(1);

                    startDayOfWeek = startDayOfWeek.minusDays(1);
                    totalCaloriesInDay = 0;

                    // merge data same day
                    for (MealObj meal : list_meal) {

                        // calc differ day to set position after
                        int differ = Days.daysBetween(startDayOfWeek.toLocalDate(), meal.getDateTime().toLocalDate()).getDays();

                        // if differ < 0, do nothing
                        if (differ >= 0 && differ < weekMeals.size()) {

                            // get object for index
                            MealObj mealWeek = weekMeals.get(differ);

                            if (mealWeek.getMealDetails() == null)
                                mealWeek.setMealDetails(new ArrayList<MealObj>());

                            // add to calories one day
                            mealWeek.setCalsTotalOfDay(meal.getCalories() + mealWeek.getCalsTotalOfDay());
                            totalCaloriesInDay += meal.getCalories();
                            // add to list direct
                            mealWeek.getMealDetails().add(meal);
                        }
                    }

                    // Each day gets its own add-new placeholder at index 0, carrying the slot's
                    // date string and DateTime, so each row's placeholder holds that row's date.
                    for (MealObj daySlot : weekMeals) {
                        MealObj mealButton = new MealObj();
                        mealButton.setPlus(true);
                        mealButton.setStatus("AddNew");
                        mealButton.setDateLogmeal(daySlot.getCreated());
                        mealButton.setDateTime(daySlot.getDateTime());
                        daySlot.getMealDetails().add(0, mealButton);
                    }

                    // The week list is refilled in place from the slots and the adapter redraws;
                    // the week total is logged but not written to any view here.
                    list_meal_week.clear();
                    list_meal_week.addAll(weekMeals);
                    weekMealAdapter.notifyDataSetChanged();

                    Log.e("weekTotalCalories:", totalCaloriesInDay + "");
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Builds seven empty day slots, Sunday to Saturday of the current week in the device's default
     * time zone, each with its DateTime, a yyyy-MM-dd created string and an empty meal list. On
     * Wednesday the 8th the slots run from Sunday the 5th to Saturday the 11th.
     */
    private void prepareWeekStat() {

        // clear all
        weekMeals.clear();

        // get start day to format
        DateTime startDayOfWeek = DateTime.now().plusDays(1).withDayOfWeek(1);
        startDayOfWeek = startDayOfWeek.minusDays(1);

        for (int i = 0; i < 7; i++) {

            // plus day to current day
            DateTime day = startDayOfWeek.plusDays(i);

            MealObj newObject = new MealObj();
            newObject.setDateTime(day);
            newObject.setCreated(day.toString("yyyy-MM-dd"));
            newObject.setMealDetails(new ArrayList<MealObj>());

            weekMeals.add(newObject);
        }
    }

    /**
     * Passed to each of the three meal adapters in Init; each implementation opens either a meal
     * screen or the logging screen.
     */
    public interface ViewDetailLogMeal {
        void OnDetailMeal(MealObj mealObj);

        void OnAddNewMeal();
    }

    /**
     * Callable from any thread: it posts updateTotalCalories to the UI thread with a non-empty
     * message, so the confirmation dialog shows, while the views reload only if shouldReload is
     * already true.
     */
    public void updatedValueAfterReceiveNotification() {
        runOnUiThread(new Runnable() {
            public void run() {
                updateTotalCalories("You meal has been processed");
            }
        });
    }
}
