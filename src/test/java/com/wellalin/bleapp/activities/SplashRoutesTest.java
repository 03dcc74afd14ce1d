package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.wellalin.bleapp.AppStart;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.config.AscendApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.BackendServer;

/** The launcher screen routes the user: new to the intro, signed in to the dashboard, asleep to sleep mode. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutesTest {

	@Before
	public void server() throws Exception {
		BackendServer.start();
	}

	@After
	public void stop() {
		BackendServer.current.stop();
	}

	private Activity launch() throws Exception {
		// Opens the launcher intent and lets the splash's delayed routing finish, returning the
		// screen it ends on.
		return Screens.settle(Screens.open(AppStart.launcher()));
	}

	@Test
	public void newUserReachesIntro() throws Exception {
		assertEquals(IntroActivity.class, launch().getClass());
		assertNotNull("the app's Bluetooth service is started and bound", AscendApp.getInstance().mService);
	}

	@Test
	public void signedInUserReachesDashboard() throws Exception {
		// The last argument, false, signs in as awake; the sleep-mode test passes true.
		AppStart.signIn("ann@example.com", "secret1", false);
		Activity screen = launch();
		assertEquals(DashboardActivity.class, screen.getClass());
		assertNotNull(screen.findViewById(R.id.arc_progress));
	}

	@Test
	public void sleepingUserReachesSleepModeWithWakeUpDialog() throws Exception {
		AppStart.signIn("bob@example.com", "secret2", true);
		assertEquals(SleepModeActivity.class, launch().getClass());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ready));
	}

	@Test
	public void splashLeftAndReturnedToOpensTheNextScreenOnce() throws Exception {
		// setup() runs the splash through create, start and resume.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, AppStart.launcher()).setup();
		// Home within the splash's second: nothing opens while the user is away
		splash.pause().stop();
		// Two seconds pass while the splash is stopped, and no screen is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		splash.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After the return, the intro opens within two seconds.
		assertEquals(IntroActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity consumes each start it returns, so null here means the intro was
		// started once.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void offlineLaunchWarns() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device looks offline at launch.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch();
		assertTrue(ShadowToast.showedToast("An internet connection is required."));
	}
}
