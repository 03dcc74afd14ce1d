/*
 * Drives the app's meal-logging screens under Robolectric as a signed-in user: each test starts a
 * local BackendServer and signs in, and afterwards stops it and returns the Joda clock to real
 * time. Flows move from screen to screen through next(), which waits for the activity a screen
 * starts and then opens it. addMeal, search and logWithPhoto chain the usual steps from the log
 * screen through the food search to the facts screen. Results are checked both on screen and in
 * the backend's hits, read through call(); logMeal seeds meals into the backend before the log
 * screen opens, and push() delivers push messages to GCMMessageHandler.
 */
package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellalin.bleapp.AppStart;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.objects.MealObj;
import com.wellalin.bleapp.receiver.GCMMessageHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** The meal jobs as a new user runs them, against the stand-in backend and food database. */
@RunWith(RobolectricTestRunner.class)
public class MealJobsTest {

	/**
	 * The signed-in user's API token; every backend call made by the helpers carries it.
	 */
	private String token;

	@Before
	public void signIn() throws Exception {
		// The server must be up before signing in, since sign-in goes through it and yields the
		// token.
		BackendServer.start();
		token = AppStart.signIn("meal@example.com", "secret1", false).getUserToken();
	}

	@After
	public void stop() {
		BackendServer.current.stop();
		// Tests that fix the Joda clock rely on this to give later tests real time again; without
		// it today() and the log screen would keep the fixed day.
		DateTimeUtils.setCurrentMillisSystem();
	}

	/** A call to the stand-in backend: GET without a form, else a POST of it. */
	private String call(String path, String form) throws Exception {
		// The path, query included, is appended to the server's base URL as given, so callers must
		// pass values already fit for a URL.
		HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.current.url + path).openConnection();
		// Enabling output turns the request into a POST. The form is written unencoded, which is
		// why callers use + for spaces, as in Apple+Juice.
		if (form != null) {
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Reading the input stream sends the request and returns the whole body as UTF-8; an error
		// status makes getInputStream throw, failing the test.
		try (InputStream in = http.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private JSONArray hits(String day) throws Exception {
		// Start and end date are both the given day, so the request asks for that one day's hits.
		return new JSONObject(call("/api/hits?api_token=" + token + "&startdate=" + day + "&enddate=" + day, null)).getJSONArray("data");
	}

	private void logMeal(String name, int calories, String food, String day) throws Exception {
		// The time is appended as +12:00:00, which form decoding turns into a space, so each
		// seeded meal sits at noon of the given day.
		call("/api/hits/nutrition", "api_token=" + token + "&product_name=" + name + "&number_of_calories=" + calories
				+ "&nutrition_id=" + food + "&datetime=" + day + "+12:00:00");
	}

	private static String today() {
		// Built through Joda in London time, so a clock fixed with DateTimeUtils also moves this
		// date.
		return DateTime.now(DateTimeZone.forID("Europe/London")).toString("yyyy-MM-dd");
	}

	private static Activity next(Activity from, Class<?> type) throws Exception {
		// A one-slot array lets the lambda store the intent it finds, since a lambda can only
		// capture effectively final locals.
		Intent[] intent = new Intent[1];
		// Fails if the screen never starts another activity; each call takes one started intent
		// from the shadow's queue.
		assertTrue(Screens.waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null));
		// The started screen must be of the expected class before it is opened.
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return Screens.open(intent[0]);
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		// An id of 0 means the view itself is the TextView, as pickDay uses for calendar cells.
		return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
	}

	private static String shown(Activity screen) {
		// All texts under the window joined with |, used only for substring checks.
		return String.join("|", Screens.texts(screen.getWindow().getDecorView()));
	}

	private static Activity open(Class<?> type) throws Exception {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The day grid's tiles: the meal objects behind them and the views the user sees. */
	private static View tile(Activity log, String status) {
		// Position 0 is skipped. An item from position 1 on is matched by its MealObj status, and
		// the view returned is the child at that position minus the first visible one, so an item
		// scrolled out of sight gives null.
		AdapterView<?> grid = log.findViewById(R.id.hlvLogMealDaily);
		for (int i = 1; i < grid.getCount(); i++)
			if (((MealObj) grid.getItemAtPosition(i)).getStatus().equals(status))
				return grid.getChildAt(i - grid.getFirstVisiblePosition());
		// No item with that status gives null, which the tests' waits check for.
		return null;
	}

	private static int tileId(Activity log, String status) {
		AdapterView<?> grid = log.findViewById(R.id.hlvLogMealDaily);
		// Maps the tile view back to its adapter position by adding the first visible position to
		// its child index, then reads the meal's id. A tile with that status must be on screen,
		// since indexOfChild of null gives -1.
		return ((MealObj) grid.getItemAtPosition(grid.indexOfChild(tile(log, status)) + grid.getFirstVisiblePosition())).getId();
	}

	/** A camera frame (luminance plane, then chroma) that shows the code as a QR symbol. */
	private static void showCode(Activity scan, String code) throws Exception {
		// The symbol is drawn at the camera's own preview size, so the frame matches what the
		// reader expects from that camera.
		Camera camera = ((QRCodeReaderView) scan.findViewById(R.id.qrdecoderview)).getCameraManager().getCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix symbol = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
		// Luminance takes width*height bytes and chroma half as much again. For example, a 640 by
		// 480 preview gives 307200 plus 153600 = 460800 bytes; the chroma part stays zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Row-major: byte i is pixel (i % width, i / width). Dark modules are 0 and light ones
		// (byte) 255.
		for (int i = 0; i < size.width * size.height; i++)
			frame[i] = symbol.get(i % size.width, i / size.width) ? 0 : (byte) 255;
		// Hands the frame to the preview callback the reader registered, as if the camera had
		// produced it.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** From the log's button to the food screen through the info dialog. */
	private static Activity addMeal(Activity log) throws Exception {
		log.findViewById(R.id.bt_logmean).performClick();
		// The info dialog is confirmed only when one is showing; otherwise the button alone leads
		// on.
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		if (info != null && info.isShowing())
			info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Whether or not the dialog showed, the log must end up starting FoodGeniusNew.
		return next(log, FoodGeniusNew.class);
	}

	private static Activity search(Activity foodScreen, String term, String item) throws Exception {
		foodScreen.findViewById(R.id.bt_enter_food_manual).performClick();
		Activity search = next(foodScreen, NutritionixSearchActivity.class);
		((EditText) search.findViewById(R.id.edt_search_nutrition)).setText(term);
		search.findViewById(R.id.btn_go).performClick();
		RecyclerView list = search.findViewById(R.id.recycler_view_nutrition_food);
		// Waits until the results are drawn and include the item's text, so the loop below has
		// rows to click.
		assertTrue(Screens.waitFor(() -> list.getChildCount() > 0 && shown(search).contains(item)));
		// Each visible row whose texts include the item is clicked, and the facts screen is then
		// expected as the next started activity.
		for (int i = 0; i < list.getChildCount(); i++)
			if (Screens.texts(list.getChildAt(i)).contains(item))
				list.getChildAt(i).performClick();
		return next(search, NutritionixFactsActivity.class);
	}

	/** Logs the facts screen's meal with a photo: through the camera's tips, a capture and Done. */
	private static Activity logWithPhoto(Activity facts) throws Exception {
		// The log button asks whether to add a photo; Yes leads to the camera screen.
		facts.findViewById(R.id.btn_logmeal).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		Activity camera = next(facts, FoodGeniusActivity.class);
		// Next and btnTakeFuture step through the camera's tips before the capture control is
		// used; Done then sends the meal with its photo.
		camera.findViewById(R.id.btnNext).performClick();
		camera.findViewById(R.id.btnTakeFuture).performClick();
		camera.findViewById(R.id.bt_capture).performClick();
		camera.findViewById(R.id.btn_done).performClick();
		// Returns the camera screen so the caller can wait for the log screen it starts or for its
		// error toast.
		return camera;
	}

	@Test
	public void foodSearchLogsMealsWithoutAndWithPhoto() throws Exception {
		Activity foodScreen = addMeal(open(LogmeanActivity.class));
		foodScreen.findViewById(R.id.bt_enter_food_manual).performClick();
		Activity search = next(foodScreen, NutritionixSearchActivity.class);
		// An empty term gives only a toast, not a search.
		search.findViewById(R.id.btn_go).performClick();
		assertTrue(ShadowToast.showedToast("Enter the food."));
		((EditText) search.findViewById(R.id.edt_search_nutrition)).setText("apple");
		search.findViewById(R.id.btn_go).performClick();
		RecyclerView list = search.findViewById(R.id.recycler_view_nutrition_food);
		// The first page holds 20 results.
		assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 20));
		// Scrolling to the last loaded row, index 19, fetches the next page: 20 plus 2 makes 22
		// for this term.
		list.scrollToPosition(19);
		assertTrue("the next page comes as the list scrolls", Screens.waitFor(() -> list.getAdapter().getItemCount() == 22));
		((EditText) search.findViewById(R.id.edt_search_nutrition)).setText("generic");
		search.findViewById(R.id.btn_go).performClick();
		// The new term's count replaces the old list instead of adding to its 22.
		assertTrue("a new term starts a new list", Screens.waitFor(() -> list.getAdapter().getItemCount() == 20));
		list.scrollToPosition(19);
		assertTrue("and its own next page comes", Screens.waitFor(() -> list.getAdapter().getItemCount() == 23));
		((EditText) search.findViewById(R.id.edt_search_nutrition)).setText("chicken & rice");
		search.findViewById(R.id.btn_go).performClick();
		// A single result shows the term reached the search as one value, its ampersand kept.
		assertTrue("a term with an ampersand, whole", Screens.waitFor(() -> list.getAdapter().getItemCount() == 1));

		// A fresh log screen and food flow, separate from the paging checks above.
		Activity facts = search(addMeal(open(LogmeanActivity.class)), "apple", "Apple Juice");
		// One serving is 114 calories; up, up, down leaves quantity 2, so 2 × 114 = 228.
		assertEquals("Calories  114", text(facts, R.id.tv_calorie));
		facts.findViewById(R.id.btn_up_quantity).performClick();
		facts.findViewById(R.id.btn_up_quantity).performClick();
		facts.findViewById(R.id.btn_down_quantity).performClick();
		assertEquals("Calories  228", text(facts, R.id.tv_calorie));
		facts.findViewById(R.id.btn_logmeal).performClick();
		// No skips the photo and logs the meal at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
		Activity log = next(facts, LogmeanActivity.class);
		// The day's total is the one meal just logged.
		assertTrue(Screens.waitFor(() -> text(log, R.id.tv_totalInDay).equals("228.00 Cals")));

		facts = search(addMeal(log), "banana", "Banana, raw");
		// 228 plus the banana's calories must make 333, so the banana adds 105.
		Activity camera = logWithPhoto(facts);
		Activity withPhoto = next(camera, LogmeanActivity.class);
		assertTrue(Screens.waitFor(() -> text(withPhoto, R.id.tv_totalInDay).equals("333.00 Cals")));
		// Index 1, the second hit of the day, must carry an uploaded image path.
		assertTrue(hits(today()).getJSONObject(1).getString("image_url").startsWith("/files/"));
	}

	/** Opened with a term in its extras: its next page is of that term. */
	@Test
	public void searchOpenedWithATermPagesIt() throws Exception {
		// The term comes in the textSearch extra instead of the edit box.
		Activity search = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NutritionixSearchActivity.class).putExtra("textSearch", "apple"));
		RecyclerView list = search.findViewById(R.id.recycler_view_nutrition_food);
		assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 20));
		list.scrollToPosition(19);
		// The next page is fetched for the extra's term, making 22 as with a typed apple search.
		assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 22));
	}

	@Test
	public void scanLogsMeals() throws Exception {
		Activity log = open(LogmeanActivity.class);
		// The active network is saved so it can be restored after the offline check.
		ConnectivityManager connectivity = (ConnectivityManager) log.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the scan button shows only the toast, so no scan screen is waited
		// for here.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		addMeal(log).findViewById(R.id.bt_camera_nutritionix).performClick();
		assertTrue(ShadowToast.showedToast("An internet connection is required."));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Each pass logs one scanned meal; the two codes' calories together make the 200 checked
		// at the end.
		for (String code : new String[] {"0000000000011", "0000000000035"}) {
			Activity foodScreen = addMeal(log);
			foodScreen.findViewById(R.id.bt_camera_nutritionix).performClick();
			Activity scan = next(foodScreen, ScanCodeActivity.class);
			// Reset so the not-found toast checked next belongs to this pass and not to an earlier
			// one.
			ShadowToast.reset();
			// A code the lookup does not find keeps the scan screen open, so the real code can be
			// shown on the same screen.
			showCode(scan, "4006381333931");
			assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("item not found")));
			showCode(scan, code);
			Activity facts = next(scan, NutritionixFactsActivity.class);
			facts.findViewById(R.id.btn_logmeal).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
			// Each logged meal opens a new log screen, which the next pass starts from.
			log = next(facts, LogmeanActivity.class);
		}
		// A final copy for the lambda, since log is reassigned in the loop.
		Activity shown = log;
		assertTrue(Screens.waitFor(() -> text(shown, R.id.tv_totalInDay).equals("200.00 Cals")));
	}

	@Test
	public void photoMealIsFinishedByPush() throws Exception {
		Activity log = open(LogmeanActivity.class);
		// Two photo-only meals, captured without a code and sent with Done, each left waiting for
		// its calories.
		for (int i = 0; i < 2; i++) {
			Activity foodScreen = addMeal(log);
			foodScreen.findViewById(R.id.bt_camera_nutritionix).performClick();
			Activity scan = next(foodScreen, ScanCodeActivity.class);
			scan.findViewById(R.id.bt_capture).performClick();
			// The capture shows its review panel before Done is used.
			assertTrue(scan.findViewById(R.id.rl_review_captured).isShown());
			scan.findViewById(R.id.btn_done).performClick();
			log = next(scan, LogmeanActivity.class);
		}
		Activity shown = log;
		// Waits until the grid holds three children, the two new meals among them.
		assertTrue(Screens.waitFor(() -> ((AdapterView<?>) shown.findViewById(R.id.hlvLogMealDaily)).getChildCount() == 3));
		View tile = tile(log, "Assignable");
		// An assignable meal shows the waiting panel in place of calories.
		assertTrue("processing", tile.findViewById(R.id.ly_wait_update_calories).isShown());
		// The id is read now, while the tile is still Assignable, so the backend can be told which
		// hit to complete.
		int first = tileId(log, "Assignable");

		// The backend completes the hit and returns the push fields, which are then delivered as
		// the message.
		push(BackendServer.current.completeHit(first, "Pasta", 540));
		assertTrue(Screens.waitFor(() -> tile(shown, "Completed") != null));
		// Calories on a grid tile show one decimal, so 540 appears as 540.0.
		assertEquals("540.0", ((TextView) tile(log, "Completed").findViewById(R.id.tv_calories)).getText().toString());

		// With the first meal completed, the Assignable tile left is the second meal.
		int second = tileId(log, "Assignable");
		tile(log, "Assignable").findViewById(R.id.btn_view_meal).performClick();
		Activity detail = next(log, DetailMealActivity.class);
		// The detail screen shows processing until the push arrives while it is open.
		assertEquals("processing", text(detail, R.id.tv_calories_processing));
		push(BackendServer.current.completeHit(second, "Salad", 220));
		assertTrue(Screens.waitFor(() -> text(detail, R.id.tv_title_meal).equals("Salad")));
		// On the detail screen calories take two decimals.
		assertEquals("220.00", text(detail, R.id.tv_calories_meal));

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification posted; its content intent opens the dashboard, which passes on
		// to the meal's detail screen.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// getSavedIntent gives the activity intent that the PendingIntent wraps.
		Activity dashboard = Screens.open(shadowOf(notification.contentIntent).getSavedIntent());
		Activity opened = next(dashboard, DetailMealActivity.class);
		// The screen opened from the notification shows the meal now titled Salad.
		assertEquals("Salad", text(opened, R.id.tv_title_meal));
	}

	/** With the backend gone, a meal sent from the facts, photo or scan screen is reported as not logged. */
	@Test
	public void mealThatFailsToLogIsReported() throws Exception {
		// The facts are loaded while the server still runs, and the scan screen is opened now too,
		// before the stop.
		Activity facts = search(addMeal(open(LogmeanActivity.class)), "banana", "Banana, raw");
		Activity scan = open(ScanCodeActivity.class);
		// From here every call to the backend fails.
		BackendServer.current.stop();
		facts.findViewById(R.id.btn_logmeal).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("Server error. Please try again later.")));
		// The facts screen starts nothing, so the user can try again from it.
		assertEquals("the meal stays to be logged again", null, shadowOf(facts).getNextStartedActivity());

		// The same facts screen then tries the photo route, which fails at the upload.
		Activity camera = logWithPhoto(facts);
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("Error while upload image to server, please try again later.")));

		// The scan screen's toast has the same text, so earlier toasts are cleared first.
		ShadowToast.reset();
		scan.findViewById(R.id.bt_capture).performClick();
		scan.findViewById(R.id.btn_done).performClick();
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("Error while upload image to server, please try again later.")));
	}

	/** Saturday 19 December 2026: Sunday's, Friday's and Saturday's meals in the day grid, the week list and the month calendar. */
	@Test
	public void logGroupsMealsByDayWeekAndMonth() throws Exception {
		// Fixed at a Saturday morning, 09:00 UTC. The seeded meals fall on the Sunday that starts
		// the week, the Friday, the Saturday itself and a day of the previous month.
		DateTimeUtils.setCurrentMillisFixed(DateTime.parse("2026-12-19T09:00:00Z").getMillis());
		logMeal("Oat+Porridge", 166, "f004", "2026-12-13");
		logMeal("Banana", 105, "f003", "2026-12-18");
		logMeal("Apple+Juice", 114, "f002", "2026-12-19");
		logMeal("Yogurt", 100, "f005", "2026-11-30");
		Activity log = open(LogmeanActivity.class);
		// The first-use overlay covers the log at its first opening; its two steps are dismissed
		// with Next, then btnTakeFuture.
		assertTrue("first-use overlay", log.findViewById(R.id.ly_food_genius_one).isShown());
		log.findViewById(R.id.btnNext).performClick();
		log.findViewById(R.id.btnTakeFuture).performClick();
		assertFalse(log.findViewById(R.id.ly_food_genius_two).isShown());
		// The day view shows only the Saturday's 114.
		assertTrue(Screens.waitFor(() -> text(log, R.id.tv_totalInDay).equals("114.00 Cals")));

		log.findViewById(R.id.btnWeekLogMean).performClick();
		ListView week = log.findViewById(R.id.lv_mealInRange);
		// The week runs Sunday to Saturday: seven rows, with zero for days without meals.
		assertTrue(Screens.waitFor(() -> week.getCount() == 7));
		String[] totals = new String[7];
		// Rows are built from the adapter with no view to reuse, so all seven can be read whatever
		// the list shows.
		for (int i = 0; i < 7; i++)
			totals[i] = text(week.getAdapter().getView(i, null, week), R.id.tv_the_date) + " " + text(week.getAdapter().getView(i, null, week), R.id.tv_total_calories);
		assertEquals("[Sunday 166.00 Cals, Monday 0.00 Cals, Tuesday 0.00 Cals, Wednesday 0.00 Cals, Thursday 0.00 Cals, Friday 105.00 Cals, Saturday 114.00 Cals]",
				java.util.Arrays.toString(totals));

		log.findViewById(R.id.btnMonthLogMean).performClick();
		// The month view opens on today, giving the same 114.
		assertTrue(Screens.waitFor(() -> text(log, R.id.tv_totalInDayOfMonth).equals("114.00 Cals")));
		ViewGroup calendar = log.findViewById(R.id.calendar);
		// java.util.Calendar reads the real clock, not the fixed Joda one, so the calendar may
		// open on another month.
		Calendar shownMonth = Calendar.getInstance();
		// Months are counted as year*12 + zero-based month, so 2026*12 + 11 is December. While
		// below it, header child 2 moves a month on; above it, child 0 moves back. If the real
		// month index is 3 past the target, three clicks on child 0 bring it there.
		for (int m = shownMonth.get(Calendar.YEAR) * 12 + shownMonth.get(Calendar.MONTH); m != 2026 * 12 + 11; m += m < 2026 * 12 + 11 ? 1 : -1)
			((ViewGroup) calendar.getChildAt(0)).getChildAt(m < 2026 * 12 + 11 ? 2 : 0).performClick();
		// The 13th is the Sunday of the fixed week, with 166.
		pickDay(calendar, "13");
		assertTrue(Screens.waitFor(() -> text(log, R.id.tv_totalInDayOfMonth).equals("166.00 Cals")));
		((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
		// After header child 0 steps back a month, day 30 of that month has the seeded 100.
		pickDay(calendar, "30");
		assertTrue("a past month's later day", Screens.waitFor(() -> text(log, R.id.tv_totalInDayOfMonth).equals("100.00 Cals")));

		// The tips link opens the pager, and its back control leaves it at page 2.
		log.findViewById(R.id.tvTips).performClick();
		ViewPager tips = log.findViewById(R.id.pager);
		assertTrue(tips.isShown());
		log.findViewById(R.id.btn_tip_back).performClick();
		assertEquals(2, tips.getCurrentItem());
	}

	private static void pickDay(ViewGroup calendar, String day) {
		// The calendar's second child is the grid of day cells.
		AdapterView<?> days = (AdapterView<?>) calendar.getChildAt(1);
		// Cells are built from the adapter and matched by their own text; each match gets an item
		// click with its position as the id.
		for (int i = 0; i < days.getCount(); i++)
			if (text(days.getAdapter().getView(i, null, days), 0).equals(day))
				days.performItemClick(null, i, i);
	}

	/** Sunday 20 December 2026: the week list starts that Sunday, and the header then holds the week's total. */
	@Test
	public void weekFromSundayHoldsItsMealsAndTotal() throws Exception {
		// Fixed on a Sunday morning, 09:00 UTC; the banana lies on the Saturday before, outside
		// the week that starts today.
		DateTimeUtils.setCurrentMillisFixed(DateTime.parse("2026-12-20T09:00:00Z").getMillis());
		logMeal("Banana", 105, "f003", "2026-12-19");
		logMeal("Apple+Juice", 114, "f002", "2026-12-20");
		// Kept as a controller so the screen can be paused and resumed below.
		ActivityController<LogmeanActivity> screen = Robolectric.buildActivity(LogmeanActivity.class).setup();
		Activity log = screen.get();
		assertTrue(Screens.waitFor(() -> text(log, R.id.tv_totalInDay).equals("114.00 Cals")));
		log.findViewById(R.id.btnWeekLogMean).performClick();
		ListView week = log.findViewById(R.id.lv_mealInRange);
		// Waits until the list shows the new week, ending on a Saturday row.
		assertTrue(Screens.waitFor(() -> week.getCount() == 7 && text(week.getAdapter().getView(6, null, week), R.id.tv_the_date).equals("Saturday")));
		assertEquals("Sunday 114.00 Cals", text(week.getAdapter().getView(0, null, week), R.id.tv_the_date) + " "
				+ text(week.getAdapter().getView(0, null, week), R.id.tv_total_calories));
		// This Saturday is still ahead and has no meals; the previous Saturday's 105 is not
		// counted.
		assertEquals("0.00 Cals", text(week.getAdapter().getView(6, null, week), R.id.tv_total_calories));
		// After pause and resume the header shows 114, the week's only meal, without decimals.
		screen.pause().resume();
		assertEquals("114", text(log, R.id.tv_miles));
	}

	/** A day picked in the month calendar, then the Day and Month tabs: the month list is today's again, and so is a meal added from it. */
	@Test
	public void mealAddedFromMonthReopenedIsTodays() throws Exception {
		DateTimeUtils.setCurrentMillisFixed(DateTime.parse("2026-12-19T09:00:00Z").getMillis());
		// No meals are seeded, so the single hit checked at the end is the one added here.
		Activity log = open(LogmeanActivity.class);
		log.findViewById(R.id.btnMonthLogMean).performClick();
		ViewGroup calendar = log.findViewById(R.id.calendar);
		Calendar shownMonth = Calendar.getInstance();
		// The same month stepping as in the grouping test, reaching December of the fixed clock's
		// year.
		for (int m = shownMonth.get(Calendar.YEAR) * 12 + shownMonth.get(Calendar.MONTH); m != 2026 * 12 + 11; m += m < 2026 * 12 + 11 ? 1 : -1)
			((ViewGroup) calendar.getChildAt(0)).getChildAt(m < 2026 * 12 + 11 ? 2 : 0).performClick();
		// Picking the 13th makes that day the selection before the tabs are switched.
		pickDay(calendar, "13");
		log.findViewById(R.id.btnDayLogMean).performClick();
		// Coming back to Month must reset the list to today and drop the picked day.
		log.findViewById(R.id.btnMonthLogMean).performClick();
		RecyclerView month = log.findViewById(R.id.recyclerView);
		assertTrue(Screens.waitFor(() -> month.getChildCount() > 0));
		// The first row's add button starts FoodGeniusNew directly, without the info dialog that
		// addMeal handles.
		month.getChildAt(0).findViewById(R.id.btn_add_meal).performClick();
		Activity facts = search(next(log, FoodGeniusNew.class), "apple", "Apple Juice");
		facts.findViewById(R.id.btn_logmeal).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
		next(facts, LogmeanActivity.class);
		// The one hit lies on the fixed today, not on the 13th.
		assertEquals(1, hits("2026-12-19").length());
	}

	@Test
	public void mealDetailsReportShareAndDelete() throws Exception {
		// A completed meal seeded for today, next to the photo meal captured below.
		logMeal("Apple+Juice", 228, "f002", today());
		Activity scan = open(ScanCodeActivity.class);
		scan.findViewById(R.id.bt_capture).performClick();
		scan.findViewById(R.id.btn_done).performClick();
		Activity log = next(scan, LogmeanActivity.class);
		// The captured photo meal appears as Assignable.
		assertTrue(Screens.waitFor(() -> tile(log, "Assignable") != null));

		tile(log, "Assignable").findViewById(R.id.btn_view_meal).performClick();
		Activity detail = next(log, DetailMealActivity.class);
		detail.findViewById(R.id.btn_menuShare).performClick();
		// The share button starts a chooser; the actual share intent is its EXTRA_INTENT.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		detail.findViewById(R.id.btn_remove).performClick();
		// Item 1 of the remove dialog's list reports the meal instead of deleting it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("Thanks for your feedback!")));
		String reported = hits(today()).toString();
		// The report is stored on the hit: status 2 with 0 reported calories.
		assertTrue(reported, reported.contains("\"report_status\":\"2\"") && reported.contains("\"number_of_calories_report\":\"0\""));
		detail.findViewById(R.id.btn_remove_meal_processing).performClick();
		// The processing meal's remove asks for confirmation; deleting it leaves only the seeded
		// meal.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity afterDelete = next(detail, LogmeanActivity.class);
		assertEquals(1, hits(today()).length());

		// The first log screen, still open, is used to reach the completed meal, whose tile opens
		// the facts screen.
		tile(log, "Completed").findViewById(R.id.btn_view_meal).performClick();
		Activity facts = next(log, NutritionixFactsActivity.class);
		assertTrue(Screens.waitFor(() -> text(facts, R.id.tv_calorie).equals("Calories  228")));
		facts.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(facts, LogmeanActivity.class);
		// Deleting from the facts screen removes the last hit.
		assertEquals(0, hits(today()).length());
	}

	@Test
	public void mealThatFailsToDeleteIsReported() throws Exception {
		logMeal("Apple+Juice", 228, "f002", today());
		Activity log = open(LogmeanActivity.class);
		assertTrue(Screens.waitFor(() -> tile(log, "Completed") != null));
		tile(log, "Completed").findViewById(R.id.btn_view_meal).performClick();
		Activity facts = next(log, NutritionixFactsActivity.class);
		assertTrue(Screens.waitFor(() -> text(facts, R.id.tv_calorie).equals("Calories  228")));
		// Stopped after the facts screen has loaded, so only the delete fails.
		BackendServer.current.stop();
		facts.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("Error from server...Please try again later !!!")));
		// The facts screen stays open after the failed delete.
		assertFalse(facts.isFinishing());
	}

	private static void push(Map<String, String> data) {
		// Each map entry becomes a string extra, carrying the fields of a push message.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GCMMessageHandler.class);
		for (Map.Entry<String, String> entry : data.entrySet())
			intent.putExtra(entry.getKey(), entry.getValue());
		// Creates the service and runs one start command with flags 0 and start id 1.
		Robolectric.buildService(GCMMessageHandler.class, intent).create().startCommand(0, 1);
	}
}
