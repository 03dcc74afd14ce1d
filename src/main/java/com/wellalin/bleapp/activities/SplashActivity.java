/*
 * Shows the splash layout, stores the screen scale and the device's Android ID, and hands any
 * launch intent data to Intercom. On each resume it picks the next screen from the cached user in
 * AscendApp. A user with a non-empty token and email goes straight to SleepModeActivity when sleep
 * mode is on, otherwise to DashboardActivity after one second. Every other case goes to
 * IntroActivity after one second. Delayed launches are posted on a Handler kept in a field, so
 * onPause can cancel them.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.utils.Initialize;
import com.wellalin.bleapp.utils.MultipleScreen;
import com.wellalin.bleapp.utils.ToastUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import io.intercom.android.sdk.Intercom;

import java.util.TimerTask;

public class SplashActivity extends Activity {
	private Handler handler;
	private TimerTask timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Computed once at startup and kept on the shared AscendApp instance rather than on this
		// activity.
		AscendApp.getInstance().fScale = MultipleScreen.getScale(this);
		GlobalValue.ANDROID_ID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Passes the launching intent's data URI to Intercom's push-message handling.
		Intercom.client().openGCMMessage(getIntent().getData());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The toast is only a warning: navigation below still goes ahead without a connection.
		if (!Initialize.isConnected(SplashActivity.this))
			ToastUtils.showToast(SplashActivity.this,"An internet connection is required.");

		// A login counts as present only when userGlobal exists, its token is non-empty and its
		// email has at least one character; equalsIgnoreCase("") is just an emptiness test.
		if (AscendApp.getInstance().userGlobal != null && !AscendApp.getInstance().userGlobal.getUserToken().equalsIgnoreCase("") && AscendApp.getInstance().userGlobal.getEmail().length() > 0) {
			Log.e("", "UserToken : present");
			// Sleep mode opens SleepModeActivity at once, with no delay and without finish(), so
			// the splash screen stays in the back stack.
			if (AscendApp.getInstance(SplashActivity.this).getUserInformation().getSleepMode()) {
				Intent intent = new Intent(this,SleepModeActivity.class);
				intent.putExtra("show_dialog_wake_up",true);
				startActivity(intent);
			}else{
				// Reconnect is cleared before every delayed launch in each non-sleep branch.
				IntroActivity.Reconnect = false;
				handler = new Handler();
				// After 1000 ms the next screen opens with no enter animation while this one fades
				// out; finish() keeps the splash out of the back stack.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
						Bundle bundle = ActivityOptions.makeCustomAnimation(
								getApplicationContext(), 0, R.anim.abc_fade_out)
								.toBundle();
						startActivity(intent, bundle);
						finish();
					}
				}, 1000);
			}
		} else if (AscendApp.getInstance().userGlobal == null || AscendApp.getInstance().userGlobal.getEmail().equalsIgnoreCase("")){
			IntroActivity.Reconnect = false;
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(SplashActivity.this, IntroActivity.class);
					Bundle bundle = ActivityOptions.makeCustomAnimation(
							getApplicationContext(), 0, R.anim.abc_fade_out)
							.toBundle();
					startActivity(intent, bundle);
					finish();
				}
			}, 1000);

		}else {
			// Reached when a user with an email exists but its token is empty; it gets the same
			// IntroActivity launch.
			IntroActivity.Reconnect = false;
			handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(SplashActivity.this,
							IntroActivity.class);
					Bundle bundle = ActivityOptions.makeCustomAnimation(
							getApplicationContext(), 0, R.anim.abc_fade_out)
							.toBundle();
					startActivity(intent, bundle);
					finish();
				}
			}, 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A launch still pending is dropped; onResume posts it again.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// Returns true only for ConnectionResult.SUCCESS; any other code returns false.
		boolean isChecked = false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// A recoverable error shows Google's dialog with request code 9000 and leaves the
				// activity open.
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
			} else {
				Log.i("TAG", "This device is not supported.");
				// An unrecoverable error closes this screen.
				finish();
			}

		}else{
			isChecked = true;
		}
		return isChecked;
	}

}
