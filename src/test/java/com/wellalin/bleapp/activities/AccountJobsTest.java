/*
 * Runs each account job end to end for two parameter rows. Each row gives a name, an email, a
 * password, a gender button id and a sign, way. The sign flips the direction of every drag and
 * picks a branch: a band connected at sign-in and the gallery for the photo when it is negative,
 * and the camera otherwise. Results are checked three ways: against the backend through post to
 * /api/login, against UserInfo stored on the device, and against the dashboard's text. The static
 * helpers drag, text, post, signInPanel, connectBand, profile and edit are shared, and
 * AccountChecksTest uses post, signInPanel and profile.
 */
package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.content.DialogInterface;
import android.content.Intent;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.view.inputmethod.EditorInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellalin.bleapp.AppStart;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.services.BluetoothAppService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackendServer;

/** The account jobs, each from its screen to the stand-in backend, tried by two different users. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AccountJobsTest {
	@ParameterizedRobolectricTestRunner.Parameters
	public static List<Object[]> users() {
		// Each row gives name, email, password, the gender button to press, and way, which is 1
		// for the first user and -1 for the second.
		return Arrays.asList(new Object[]{"Ann Lee", "ann@example.com", "secret1", R.id.btn_male, 1},
				new Object[]{"Bob Ray", "bob@example.com", "pass22", R.id.btn_female, -1});
	}

	private final String name, email, password;
	/**
	 * way is only ever 1 or -1. It multiplies drag distances and is tested for sign to choose a
	 * branch.
	 */
	private final int gender, way;

	public AccountJobsTest(String name, String email, String password, int gender, int way) {
		this.name = name;
		this.email = email;
		this.password = password;
		this.gender = gender;
		this.way = way;
	}

	@Before
	public void server() throws Exception {
		// The server is started fresh before each test, so accounts registered in one test never
		// carry into the next.
		BackendServer.start();
	}

	@After
	public void stop() {
		BackendServer.current.stop();
	}

	/** A finger drags the view by (dx, dy), slowly and held still before lifting, so nothing flings. */
	static void drag(View view, float dx, float dy) {
		// All events share the down time t, and each later event adds its offset to t, so the
		// gesture is timed in uptime milliseconds.
		long t = SystemClock.uptimeMillis();
		// The touch starts at the view's centre, in the view's own coordinates.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves each cover a tenth of the distance, 50 ms apart. For dy = 60 the points are
		// y+6, y+12 and so on up to y+60, the last at t+500.
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		// A second move at the same final point at t+900 holds the finger still for 400 ms, so the
		// velocity at lift is near zero and the view does not fling past the point reached.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Gives the view one second of looper time to settle and update the text the callers read
		// next.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static String text(Activity screen, int id) {
		// Throws if the id is missing from the screen or is not a TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * setDoOutput makes HttpURLConnection send a POST with the form as its body. The form is sent
	 * as given, with no encoding. getInputStream throws for an error status, so callers get JSON
	 * only from a successful reply.
	 */
	static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.current.url + path).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void register() throws Exception {
		// Opens the launcher intent and lets it settle on the intro screen, where a new user
		// starts.
		Activity intro = Screens.settle(Screens.open(AppStart.launcher()));
		intro.findViewById(R.id.bt_reg_device_signin).performClick();
		// The no-device path starts RegisterActivity, which is read back below as the next started
		// activity.
		intro.findViewById(R.id.rlt_noDevice).performClick();
		Activity register = Screens.open(shadowOf(intro).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Moves the height list vertically by 60 px, upward or downward depending on way, so the
		// two users end up with different heights.
		drag(register.findViewById(R.id.lv_height), 0, way * 60);
		// Splits the height on apostrophes, for example "5'6" into "5" and "6", which gives 5 * 12
		// + 6 = 66 inches. split drops trailing empty strings, so trailing quote marks add no
		// parts.
		String[] feet = text(register, R.id.tv_height).split("'");
		int height = Integer.parseInt(feet[0]) * 12 + Integer.parseInt(feet[1]);
		register.findViewById(R.id.next_step).performClick();
		ShadowLooper.idleMainLooper();
		drag(register.findViewById(R.id.wheelWeight), way * -200, 0);
		// The weight label carries a " lbs" suffix, which is removed before parsing.
		int weight = Integer.parseInt(text(register, R.id.tv_weight_value).replace(" lbs", ""));
		register.findViewById(R.id.next_step).performClick();
		ShadowLooper.idleMainLooper();
		drag(register.findViewById(R.id.wheelAge), way * 150, 0);
		int age = Integer.parseInt(text(register, R.id.tv_age_value));
		// Presses this row's gender button, so the two users store different genders.
		register.findViewById(gender).performClick();
		register.findViewById(R.id.next_step).performClick();
		ShadowLooper.idleMainLooper();
		register.findViewById(R.id.txtTerms).performClick();
		// getNextStartedActivity removes the intent it returns, so each of these two checks sees
		// only the intent its own tap started.
		assertTrue(shadowOf(register).getNextStartedActivity().getBooleanExtra("Term", false));
		register.findViewById(R.id.txtPrivacy).performClick();
		assertTrue(shadowOf(register).getNextStartedActivity().getBooleanExtra("Privacy", false));
		((EditText) register.findViewById(R.id.edt_name)).setText(name);
		((EditText) register.findViewById(R.id.edt_email)).setText(email);
		((EditText) register.findViewById(R.id.edt_password)).setText(password);
		register.findViewById(R.id.btn_done).performClick();
		// Done must finish the register screen once the backend has accepted the account.
		assertTrue(Screens.waitFor(register::isFinishing));
		Activity dashboard = Screens.open(shadowOf(register).getNextStartedActivity());
		assertTrue(dashboard instanceof DashboardActivity);

		String sex = gender == R.id.btn_male ? "male" : "female";
		// The backend and UserInfo report height and weight as doubles, which print with ".0", for
		// example "Ann Lee 66.0 150.0 30 male".
		String expected = name + " " + height + ".0 " + weight + ".0 " + age + " " + sex;
		// Logs in as the new user; the returned data object holds the profile as the backend
		// stored it.
		JSONObject server = post("/api/login", "email=" + email + "&password=" + password).getJSONObject("data");
		assertEquals(expected, server.getString("first_name") + " " + server.getDouble("height") + " " + server.getDouble("weight") + " " + server.getInt("age") + " " + server.getString("gender"));
		UserInfo saved = UserInfo.getUserInformation();
		// The same expected string is checked here, so the stored getters must print in the same
		// form as the backend's values.
		assertEquals(expected, saved.getName() + " " + saved.getHeight() + " " + saved.getWeight() + " " + saved.getAge() + " " + saved.getGender());
		assertEquals(email, saved.getEmail());
		assertEquals(name, text(dashboard, R.id.tv_username));
		// The dashboard writes the height as feet, an apostrophe, inches and two apostrophes, so
		// 66 inches shows as 5'6''.
		assertEquals(height / 12 + "'" + height % 12 + "''", text(dashboard, R.id.tv_height));
	}

	/** The intro screen with its sign-in panel open, as a new user reaches it from the launcher. */
	static Activity signInPanel() throws Exception {
		Activity intro = Screens.settle(Screens.open(AppStart.launcher()));
		intro.findViewById(R.id.bt_reg_device_signin).performClick();
		intro.findViewById(R.id.tv_signin).performClick();
		// The panel must be shown, or the sign-in fields the callers type into would not be on
		// screen.
		assertTrue(intro.findViewById(R.id.dialog_signin).isShown());
		return intro;
	}

	@Test
	public void logIn() throws Exception {
		// Registers the account directly with fixed measures and a female gender, whatever this
		// row's gender button is, so the stored profile is known before signing in.
		post("/api/register", "first_name=" + name + "&email=" + email + "&password=" + password + "&height=66&weight=140&age=40&gender=female");
		Activity intro = signInPanel();
		// Only the second user, whose way is negative, signs in with a band already set.
		boolean band = way < 0;
		// Sets the app's device before sign-in, so the sign-in path finds a band and takes its
		// branch.
		if (band)
			AscendApp.getInstance().mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		((EditText) intro.findViewById(R.id.edt_emailsignin)).setText(email);
		((EditText) intro.findViewById(R.id.edt_passwordsignin)).setText(password);
		intro.findViewById(R.id.bt_check_signin).performClick();
		// A non-empty user token is taken as the sign that sign-in has finished.
		assertTrue(Screens.waitFor(() -> !TextUtils.isEmpty(UserInfo.getUserInformation().getUserToken())));
		UserInfo saved = UserInfo.getUserInformation();
		assertEquals(name + " " + email + " 66.0 140.0 40 female", saved.getName() + " " + saved.getEmail() + " " + saved.getHeight() + " " + saved.getWeight() + " " + saved.getAge() + " " + saved.getGender());
		if (band) {
			assertEquals("00:11:22:33:44:55", saved.getDeviceAddress());
			// With a band, its address is stored and the app moves on to the dashboard.
			assertTrue(Screens.settle(intro) instanceof DashboardActivity);
		} else {
			// Without a band the sign-in panel closes, the no-device layout is INVISIBLE rather
			// than GONE, and the app stays on the intro screen.
			assertFalse(intro.findViewById(R.id.dialog_signin).isShown());
			assertEquals(View.INVISIBLE, intro.findViewById(R.id.ly_nodevice_signIn).getVisibility());
			assertTrue(Screens.settle(intro) instanceof IntroActivity);
		}
	}

	@Test
	public void resetPassword() throws Exception {
		post("/api/register", "first_name=" + name + "&email=" + email + "&password=" + password);
		Activity intro = signInPanel();
		intro.findViewById(R.id.btn_help).performClick();
		((EditText) intro.findViewById(R.id.edt_email_change_password)).setText(email);
		intro.findViewById(R.id.btn_submit).performClick();
		// The dialog appears only after the backend replies to the reset request.
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		// The reset panel must be hidden once the done dialog shows.
		assertFalse(intro.findViewById(R.id.rlt_change_pass).isShown());
		// The backend's outbox maps each email to the password it sent. Logging in with that
		// password and getting status "OK" shows that the reset took effect.
		String sent = BackendServer.current.outbox.get(email);
		assertEquals("OK", post("/api/login", "email=" + email + "&password=" + sent).getString("status"));
		// Done on the dialog must dismiss it.
		done.findViewById(R.id.btn_done).performClick();
		assertFalse(done.isShowing());
	}

	@Test
	public void signOut() throws Exception {
		AppStart.signIn(email, password, false);
		connectBand();
		// The GATT object is kept before signing out, so that afterwards its shadow can show it
		// was closed.
		BluetoothGatt gatt = AscendApp.getInstance().mService.mBluetoothGatt;
		Activity dashboard = Screens.settle(Screens.open(AppStart.launcher()));
		dashboard.findViewById(R.id.btn_sign_out).performClick();
		// After sign-out the stored email is the empty string, not null, and the device reference
		// is cleared.
		assertEquals("", UserInfo.getUserInformation().getEmail());
		assertNull(AscendApp.getInstance().mDevice);
		assertTrue(shadowOf(gatt).isClosed());
		assertTrue(Screens.settle(dashboard) instanceof IntroActivity);
	}

	/** A band connected through the app's service; returns the frames the app writes to it. */
	static List<byte[]> connectBand() {
		// Waits for the app's Bluetooth service to be bound, since connect is called on it next;
		// the wait's result is not checked.
		Screens.waitFor(() -> AscendApp.getInstance().mService != null);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		AscendApp.getInstance().mService.connect(device, false);
		ShadowLooper.idleMainLooper();
		// The device is also set on the app, as a real pairing would set it.
		AscendApp.getInstance().mDevice = device;
		BluetoothGatt gatt = AscendApp.getInstance().mService.mBluetoothGatt;
		// Builds the pedometer service with one writable send characteristic and offers it to
		// discovery, so that the app finds where to write its frames.
		BluetoothGattService service = new BluetoothGattService(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothAppService.UUID_PEDOMETER_SEND, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		shadowOf(gatt).addDiscoverableService(service);
		gatt.discoverServices();
		// A list that can be added to and read from different threads, since the callback's writes
		// and the test's reads need not share a thread.
		List<byte[]> frames = new CopyOnWriteArrayList<>();
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
				// Each frame is cloned, so that a later write reusing the characteristic's value
				// array cannot change a frame already recorded.
				frames.add(ch.getValue().clone());
			}
		});
		return frames;
	}

	/** The dashboard with the profile panel open, for a signed-in user with a band connected. */
	static ActivityController<DashboardActivity> profile() {
		// setup runs the activity through create, start and resume. The controller is returned,
		// not the activity, so that callers can pause and resume it.
		ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
		// Tapping the user-info row opens the profile panel with the name field.
		dashboard.get().findViewById(R.id.ly_user_info).performClick();
		assertTrue(dashboard.get().findViewById(R.id.input_name).isShown());
		return dashboard;
	}

	/** Taps a profile row, runs the RegisterActivity step it opens until its Done and returns to the dashboard. */
	static void edit(ActivityController<DashboardActivity> dashboard, int row, String step, java.util.function.Consumer<Activity> pick) throws Exception {
		dashboard.get().findViewById(row).performClick();
		Intent intent = shadowOf(dashboard.get()).getNextStartedActivity();
		// Each row opens RegisterActivity with an "edit" extra naming the step, for example
		// "height".
		assertEquals(step, intent.getStringExtra("edit"));
		// The dashboard is paused while the editor runs and resumed after it, as real navigation
		// would do, so that its resume can refresh the values it shows.
		dashboard.pause();
		Activity register = Screens.open(intent);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The callback moves a control and records the value it picked.
		pick.accept(register);
		// In edit mode next_step acts as Done: it saves, shows "Profile updated" and finishes the
		// editor.
		register.findViewById(R.id.next_step).performClick();
		assertTrue(Screens.waitFor(register::isFinishing));
		assertTrue(ShadowToast.showedToast("Profile updated"));
		dashboard.resume();
	}

	@Test
	public void editNameAndMeasures() throws Exception {
		AppStart.signIn(email, password, false);
		List<byte[]> band = connectBand();
		ActivityController<DashboardActivity> controller = profile();
		Activity dashboard = controller.get();
		EditText input = dashboard.findViewById(R.id.input_name);
		input.setText(name);
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Done on the keyboard saves the name and the header updates to it.
		assertTrue(Screens.waitFor(() -> name.equals(text(dashboard, R.id.tv_username))));
		// The name typed here is not saved before the height row is tapped, which raises the
		// unsaved-name dialog.
		input.setText(name + " Sr");
		dashboard.findViewById(R.id.ly_height).performClick();
		// The negative button discards the typed name. The field returns to the saved name, the
		// stored name is unchanged, and the height editor still opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("height", shadowOf(dashboard).getNextStartedActivity().getStringExtra("edit"));
		assertEquals(Arrays.asList(name, name), Arrays.asList(input.getText().toString(), AscendApp.getInstance().getUserInformation().getName()));
		// This time the positive button saves " Jr" before the height editor opens.
		input.setText(name + " Jr");
		dashboard.findViewById(R.id.ly_height).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.waitFor(() -> (name + " Jr").equals(text(dashboard, R.id.tv_username))));

		// An array is used because lambdas can capture only effectively final variables; its
		// elements carry the picked height, weight and age out of the callbacks.
		int[] picked = new int[3];
		edit(controller, R.id.ly_height, "height", register -> {
			drag(register.findViewById(R.id.lv_height), 0, way * 40);
			String[] feet = text(register, R.id.tv_height).split("'");
			picked[0] = Integer.parseInt(feet[0]) * 12 + Integer.parseInt(feet[1]);
		});
		edit(controller, R.id.ly_weight, "weight", register -> {
			drag(register.findViewById(R.id.wheelWeight), way * 150, 0);
			picked[1] = Integer.parseInt(text(register, R.id.tv_weight_value).replace(" lbs", ""));
		});
		edit(controller, R.id.ly_sex, "age_gender", register -> {
			// The age drag goes the opposite way from registration, so the picked age differs from
			// the one stored before.
			drag(register.findViewById(R.id.wheelAge), way * -150, 0);
			picked[2] = Integer.parseInt(text(register, R.id.tv_age_value));
			register.findViewById(gender).performClick();
		});
		String sex = gender == R.id.btn_male ? "male" : "female";

		// The dashboard shows the weight with "lbs" and no space, unlike the editor's " lbs".
		assertEquals(Arrays.asList(picked[0] / 12 + "'" + picked[0] % 12 + "''", picked[1] + "lbs", "" + picked[2], sex),
				Arrays.asList(text(dashboard, R.id.tv_height), text(dashboard, R.id.tv_weight), text(dashboard, R.id.tv_age), text(dashboard, R.id.tv_sex)));
		// The saved name is " Jr" because the positive button saved it.
		String expected = name + " Jr " + picked[0] + ".0 " + picked[1] + ".0 " + picked[2] + " " + sex;
		JSONObject server = post("/api/login", "email=" + email + "&password=" + password).getJSONObject("data");
		assertEquals(expected, server.getString("first_name") + " " + server.getDouble("height") + " " + server.getDouble("weight") + " " + server.getInt("age") + " " + server.getString("gender"));
		UserInfo saved = UserInfo.getUserInformation();
		assertEquals(expected, saved.getName() + " " + saved.getHeight() + " " + saved.getWeight() + " " + saved.getAge() + " " + saved.getGender());
		// Waits for three frames written to the band and then checks the third.
		assertTrue(Screens.waitFor(() -> band.size() == 3));
		byte[] last = band.get(2);
		// The frame is checked as: byte 0 is 2, byte 1 is the inches times 2.54 truncated, byte 2
		// is the pounds times 0.454 truncated, byte 4 is the age, and byte 5 is 1 for male and 0
		// for female; byte 3 is not checked. For example, 70 inches gives 177 and 150 lbs gives
		// 68. Bytes 1 and 2 are masked with 0xFF because a value above 127, such as 177, reads as
		// negative from a signed byte.
		assertEquals(Arrays.asList(2, (int) (picked[0] * 2.54), (int) (picked[1] * 0.454), picked[2], sex.equals("male") ? 1 : 0),
				Arrays.asList((int) last[0], last[1] & 0xFF, last[2] & 0xFF, (int) last[4], (int) last[5]));
	}

	/** An account that has no age: the age editor's wheel shows its first age, and Done without moving it saves that. */
	@Test
	public void editAgeNotSet() throws Exception {
		// This account is registered with no age field.
		post("/api/register", "first_name=" + name + "&email=" + email + "&password=" + password + "&height=66&weight=140&gender=female");
		AppStart.signIn(email, password, false);
		ActivityController<DashboardActivity> controller = profile();
		// The callback does nothing, so Done saves whatever the age wheel shows when it opens.
		edit(controller, R.id.ly_age, "age_gender", register -> {
		});
		assertEquals("13", text(controller.get(), R.id.tv_age));
		assertEquals(13, post("/api/login", "email=" + email + "&password=" + password).getJSONObject("data").getInt("age"));
	}

	/** The gallery: serves one picture file and its orientation, as the media store does. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static and set by the test before the app opens the picture; the same file is used by
		 * every instance of the provider.
		 */
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// MatrixCursor.addRow needs exactly one value per column, so this one-value row works
			// only for a query asking for a single column, and it answers 0.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[]{0});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Opened read-only on the file set in picture.
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	static void photo(File file) throws Exception {
		// Creates the parent folders, since the camera's output path may point into a folder that
		// does not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 800 by 600 image, which is 4:3, saved as JPEG at quality 90.
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editPhoto() throws Exception {
		AppStart.signIn(email, password, false);
		ActivityController<DashboardActivity> controller = profile();
		Activity dashboard = controller.get();
		dashboard.findViewById(R.id.tv_edit_photo).performClick();
		boolean camera = way > 0;
		// Item 0 of the chooser is the camera and item 1 is the gallery; the first user takes the
		// camera.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, camera ? 0 : 1, 0);
		Intent asked = shadowOf(dashboard).getNextStartedActivity();
		Intent answer = null;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
			// The camera branch writes the picture to the output Uri the app asked for, as a
			// camera app would.
			photo(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		} else {
			assertEquals(Intent.ACTION_PICK, asked.getAction());
			Robolectric.setupContentProvider(Gallery.class, "gallery");
			Gallery.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
			photo(Gallery.picture);
			answer = new Intent().setData(Uri.parse("content://gallery/1"));
		}
		// For the camera the result carries no data, because the picture is already at the output
		// path.
		shadowOf(dashboard).receiveResult(asked, Activity.RESULT_OK, answer);
		// The saving dialog is captured right after the result, so that it can be checked as
		// dismissed once the upload ends.
		Dialog saving = ShadowDialog.getLatestDialog();
		// one user leaves the app while the photo uploads and comes back
		if (!camera)
			controller.pause().stop().restart().resume();
		// The profile image URL is set only once the upload has finished.
		assertTrue(Screens.waitFor(() -> !UserInfo.getUserInformation().getProfileimage().isEmpty()));
		assertFalse(saving.isShowing());
		String url = post("/api/login", "email=" + email + "&password=" + password).getJSONObject("data").getString("profile_image_url");
		// The stored image URL is the server's base URL plus the path the backend returns.
		assertEquals(BackendServer.current.url + url, UserInfo.getUserInformation().getProfileimage());
		Bitmap uploaded;
		try (InputStream in = new URL(BackendServer.current.url + url).openStream()) {
			uploaded = BitmapFactory.decodeStream(in);
		}
		// The backend's copy is checked to be 200 px wide, while the source picture was 800 px
		// wide.
		assertEquals(200, uploaded.getWidth());
		ImageView shown = dashboard.findViewById(R.id.img_user);
		// the new picture, 4:3 as taken, in place of the square default avatar
		assertTrue(Screens.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() * 3 == ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight() * 4));
	}
}
