package com.wellalin.bleapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.networks.ParserUtils;
import com.wellalin.bleapp.objects.UserInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;

/**
 * The start command (README, "Starting the app"): the stand-in backend on loopback with HOST pointed at it, the
 * manifest's application, its launcher activity and the screens it leads to, as its user starts it. Run with
 * {@code mvn -q test -Dtest=AppStart -Dstart.as=new|signed-in|sleep}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		String as = System.getProperty("start.as", "new");
		BackendServer.start();
		if (!as.equals("new"))
			signIn("runner@example.com", "secret1", as.equals("sleep"));
		Activity screen = Screens.settle(Screens.open(launcher()));
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : Screens.texts(screen.getWindow().getDecorView()))
			System.out.println("  " + text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			for (String text : Screens.texts(dialog.getWindow().getDecorView()))
				System.out.println("  dialog: " + text);
		File png = new File("target/screen-" + as + ".png");
		Screens.png(screen, png);
		System.out.println("Picture: " + png);
		BackendServer.current.stop();
	}

	/** The intent the launcher sends: the manifest's MAIN/LAUNCHER activity. */
	public static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** An account on the backend, logged in and saved the way the sign-in panel saves it. */
	public static UserInfo signIn(String email, String password, boolean sleepMode) throws Exception {
		String account = "email=" + email + "&password=" + password + "&first_name=Runner&gender=male&height=70&weight=150&age=30&platform=android";
		post("/api/register", account);
		UserInfo user = ParserUtils.parserUserLogin(new JSONObject(post("/api/login", account)));
		user.setSleepMode(sleepMode);
		user.saveUserInformation();
		AscendApp.getInstance().userGlobal = user;
		return user;
	}

	private static String post(String path, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.current.url + path).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
