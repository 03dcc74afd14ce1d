/*
 * Drives the register, sign-in, password-reset and profile-name screens with bad input and checks
 * the message each one gives back. Each message is collected in order into a list, and that list
 * is compared with the expected messages in a single assertEquals, so any wrong, missing or
 * reordered message fails the test. Every test starts a BackendServer first and stops it
 * afterwards. Some tests first register an account through AccountJobsTest.post, so that the
 * backend can answer with "already taken", "wrong password" or "no account". The answer helper is
 * the path every case takes: it fills the fields, clears the recorded toast and dialog, clicks the
 * button, waits for a reply and reads it.
 */
package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.wellalin.bleapp.AppStart;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** The mistakes the account screens check, each answered with the message the code gives. */
@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest {

	@Before
	public void server() throws Exception {
		// Runs before each test, and stop reads BackendServer.current, so start must have run
		// before any test body or teardown.
		BackendServer.start();
	}

	@After
	public void stop() {
		BackendServer.current.stop();
	}

	/** Types the values into the fields, presses the button and returns what the screen answered. */
	private static String answer(Activity screen, int button, int[] fields, String... values) {
		// Fields and values are paired by index, so values needs at least fields.length entries.
		// With an empty fields array nothing is typed and only the click happens, which is how the
		// gender check is driven.
		for (int i = 0; i < fields.length; i++)
			((EditText) screen.findViewById(fields[i])).setText(values[i]);
		// Both records are cleared so that the wait and the read below see only this click's
		// reply; a toast left over from an earlier case would satisfy the wait at once and return
		// a stale message.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		screen.findViewById(button).performClick();
		// && binds tighter than ||, so the condition is: a toast exists, or the latest dialog is
		// an AlertDialog that is not a ProgressDialog. ProgressDialog extends AlertDialog, so a
		// progress spinner shown while a request runs is not taken as the reply.
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Runs pending main-thread work before the reply is read.
		ShadowLooper.idleMainLooper();
		// A toast takes priority; only when there is none is the alert dialog's message returned.
		return ShadowToast.getLatestToast() != null ? ShadowToast.getTextOfLatestToast()
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void registerChecks() throws Exception {
		// Pre-registers this address so that the last register case gets the backend's
		// duplicate-email reply.
		AccountJobsTest.post("/api/register", "email=taken@example.com&password=secret1");
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Advances the main looper by one second so that the screen's delayed startup work runs
		// before the first click.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// These two clicks pass the height and weight steps with their default values and reach
		// the age and gender step.
		register.findViewById(R.id.next_step).performClick();
		ShadowLooper.idleMainLooper();
		register.findViewById(R.id.next_step).performClick();
		ShadowLooper.idleMainLooper();
		List<String> said = new ArrayList<>();
		// Nothing is typed and no gender has been picked yet, so next_step must refuse with the
		// gender message.
		said.add(answer(register, R.id.next_step, new int[0]));
		register.findViewById(R.id.btn_female).performClick();
		register.findViewById(R.id.next_step).performClick();
		ShadowLooper.idleMainLooper();
		int[] form = {R.id.edt_name, R.id.edt_email, R.id.edt_password};
		// Only the one-letter name is wrong here; the email and password are valid, so the name
		// check alone produces the reply.
		said.add(answer(register, R.id.btn_done, form, "A", "ann@example.com", "secret1"));
		said.add(answer(register, R.id.btn_done, form, "Ann", "", "secret1"));
		said.add(answer(register, R.id.btn_done, form, "Ann", "ann@example", "secret1"));
		said.add(answer(register, R.id.btn_done, form, "Ann", "ann@example.com", ""));
		said.add(answer(register, R.id.btn_done, form, "Ann", "taken@example.com", "secret1"));
		// The duplicate-email message starts with a newline because that is the exact text the
		// screen shows.
		assertEquals(Arrays.asList("Please select your gender.", "Your name is too short", "Enter your email please.", "Invalid Email.",
				"Enter password please.", "\nThe email has already been taken."), said);
	}

	@Test
	public void signInAndResetChecks() throws Exception {
		// Registers ann with secret1, so that secret2 gets "wrong password" and bob, who was never
		// registered, gets "no account".
		AccountJobsTest.post("/api/register", "email=ann@example.com&password=secret1");
		Activity intro = AccountJobsTest.signInPanel();
		int[] form = {R.id.edt_emailsignin, R.id.edt_passwordsignin};
		List<String> said = new ArrayList<>();
		said.add(answer(intro, R.id.bt_check_signin, form, "", "secret1"));
		said.add(answer(intro, R.id.bt_check_signin, form, "ann@example.com", ""));
		said.add(answer(intro, R.id.bt_check_signin, form, "ann@example.com", "secret2"));
		said.add(answer(intro, R.id.bt_check_signin, form, "bob@example.com", "secret1"));
		// btn_help opens the reset panel on the same intro activity, so the reset cases reuse
		// intro.
		intro.findViewById(R.id.btn_help).performClick();
		int[] reset = {R.id.edt_email_change_password};
		said.add(answer(intro, R.id.btn_submit, reset, ""));
		// "ann@" is not empty, so it reaches the format check, which returns a different message
		// from the empty case.
		said.add(answer(intro, R.id.btn_submit, reset, "ann@"));
		said.add(answer(intro, R.id.btn_submit, reset, "bob@example.com"));
		assertEquals(Arrays.asList("Enter email please.", "Enter password please.", "The password is wrong.", "No account for this email.",
				"Enter your email.", "Invalid email address.", "No account for this email."), said);
	}

	@Test
	public void profileNameChecks() throws Exception {
		AppStart.signIn("ann@example.com", "secret1", false);
		Activity dashboard = AccountJobsTest.profile().get();
		EditText input = dashboard.findViewById(R.id.input_name);
		input.setText("A");
		ShadowToast.reset();
		// IME_ACTION_DONE runs the name check straight from the keyboard action, so the toast is
		// read at once without the answer helper's wait.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		String shortName = ShadowToast.getTextOfLatestToast();
		// The empty-name check fires when the ly_weight row is tapped, and it goes through answer,
		// so either a toast or a dialog counts as the reply.
		assertEquals(Arrays.asList("Your name is too short", "Enter your name, please."),
				Arrays.asList(shortName, answer(dashboard, R.id.ly_weight, new int[]{R.id.input_name}, "")));
	}
}
