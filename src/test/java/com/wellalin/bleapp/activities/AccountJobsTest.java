package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackendServer;

/** The account jobs, each from its screen to the stand-in backend, tried by two different users. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AccountJobsTest {
	@ParameterizedRobolectricTestRunner.Parameters
	public static List<Object[]> users() {
		return Arrays.asList(new Object[]{"Ann Lee", "ann@example.com", "secret1", R.id.btn_male, 1},
				new Object[]{"Bob Ray", "bob@example.com", "pass22", R.id.btn_female, -1});
	}

	private final String name, email, password;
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
		BackendServer.start();
	}

	@After
	public void stop() {
		BackendServer.current.stop();
	}

	/** A finger drags the view by (dx, dy), slowly and held still before lifting, so nothing flings. */
	static void drag(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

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
		Activity intro = Screens.settle(Screens.open(AppStart.launcher()));
		intro.findViewById(R.id.bt_reg_device_signin).performClick();
		intro.findViewById(R.id.rlt_noDevice).performClick();
		Activity register = Screens.open(shadowOf(intro).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		drag(register.findViewById(R.id.lv_height), 0, way * 60);
		String[] feet = text(register, R.id.tv_height).split("'");
		int height = Integer.parseInt(feet[0]) * 12 + Integer.parseInt(feet[1]);
		register.findViewById(R.id.next_step).performClick();
		ShadowLooper.idleMainLooper();
		drag(register.findViewById(R.id.wheelWeight), way * -200, 0);
		int weight = Integer.parseInt(text(register, R.id.tv_weight_value).replace(" lbs", ""));
		register.findViewById(R.id.next_step).performClick();
		ShadowLooper.idleMainLooper();
		drag(register.findViewById(R.id.wheelAge), way * 150, 0);
		int age = Integer.parseInt(text(register, R.id.tv_age_value));
		register.findViewById(gender).performClick();
		register.findViewById(R.id.next_step).performClick();
		ShadowLooper.idleMainLooper();
		register.findViewById(R.id.txtTerms).performClick();
		assertTrue(shadowOf(register).getNextStartedActivity().getBooleanExtra("Term", false));
		register.findViewById(R.id.txtPrivacy).performClick();
		assertTrue(shadowOf(register).getNextStartedActivity().getBooleanExtra("Privacy", false));
		((EditText) register.findViewById(R.id.edt_name)).setText(name);
		((EditText) register.findViewById(R.id.edt_email)).setText(email);
		((EditText) register.findViewById(R.id.edt_password)).setText(password);
		register.findViewById(R.id.btn_done).performClick();
		assertTrue(Screens.waitFor(register::isFinishing));
		Activity dashboard = Screens.open(shadowOf(register).getNextStartedActivity());
		assertTrue(dashboard instanceof DashboardActivity);

		String sex = gender == R.id.btn_male ? "male" : "female";
		String expected = name + " " + height + ".0 " + weight + ".0 " + age + " " + sex;
		JSONObject server = post("/api/login", "email=" + email + "&password=" + password).getJSONObject("data");
		assertEquals(expected, server.getString("first_name") + " " + server.getDouble("height") + " " + server.getDouble("weight") + " " + server.getInt("age") + " " + server.getString("gender"));
		UserInfo saved = UserInfo.getUserInformation();
		assertEquals(expected, saved.getName() + " " + saved.getHeight() + " " + saved.getWeight() + " " + saved.getAge() + " " + saved.getGender());
		assertEquals(email, saved.getEmail());
		assertEquals(name, text(dashboard, R.id.tv_username));
		assertEquals(height / 12 + "'" + height % 12 + "''", text(dashboard, R.id.tv_height));
	}

	/** The intro screen with its sign-in panel open, as a new user reaches it from the launcher. */
	static Activity signInPanel() throws Exception {
		Activity intro = Screens.settle(Screens.open(AppStart.launcher()));
		intro.findViewById(R.id.bt_reg_device_signin).performClick();
		intro.findViewById(R.id.tv_signin).performClick();
		assertTrue(intro.findViewById(R.id.dialog_signin).isShown());
		return intro;
	}

	@Test
	public void logIn() throws Exception {
		post("/api/register", "first_name=" + name + "&email=" + email + "&password=" + password + "&height=66&weight=140&age=40&gender=female");
		Activity intro = signInPanel();
		boolean band = way < 0;
		if (band)
			AscendApp.getInstance().mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		((EditText) intro.findViewById(R.id.edt_emailsignin)).setText(email);
		((EditText) intro.findViewById(R.id.edt_passwordsignin)).setText(password);
		intro.findViewById(R.id.bt_check_signin).performClick();
		assertTrue(Screens.waitFor(() -> !TextUtils.isEmpty(UserInfo.getUserInformation().getUserToken())));
		UserInfo saved = UserInfo.getUserInformation();
		assertEquals(name + " " + email + " 66.0 140.0 40 female", saved.getName() + " " + saved.getEmail() + " " + saved.getHeight() + " " + saved.getWeight() + " " + saved.getAge() + " " + saved.getGender());
		if (band) {
			assertEquals("00:11:22:33:44:55", saved.getDeviceAddress());
			assertTrue(Screens.settle(intro) instanceof DashboardActivity);
		} else {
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
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		assertFalse(intro.findViewById(R.id.rlt_change_pass).isShown());
		String sent = BackendServer.current.outbox.get(email);
		assertEquals("OK", post("/api/login", "email=" + email + "&password=" + sent).getString("status"));
		done.findViewById(R.id.btn_done).performClick();
		assertFalse(done.isShowing());
	}

	@Test
	public void signOut() throws Exception {
		AppStart.signIn(email, password, false);
		Screens.waitFor(() -> AscendApp.getInstance().mService != null);
		BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		AscendApp.getInstance().mService.connect(band, false);
		ShadowLooper.idleMainLooper();
		AscendApp.getInstance().mDevice = band;
		BluetoothGatt gatt = AscendApp.getInstance().mService.mBluetoothGatt;
		Activity dashboard = Screens.settle(Screens.open(AppStart.launcher()));
		dashboard.findViewById(R.id.btn_sign_out).performClick();
		assertEquals("", UserInfo.getUserInformation().getEmail());
		assertNull(AscendApp.getInstance().mDevice);
		assertTrue(shadowOf(gatt).isClosed());
		assertTrue(Screens.settle(dashboard) instanceof IntroActivity);
	}
}
