package com.wellalin.bleapp.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;

import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.objects.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Network checks and calendar shortcuts for the screens.
 */
public class Initialize {

	private Context context;

	public Initialize(Context context) {
		this.context = context;
	}

	public boolean checkNetwork() {
		return isConnected(context);
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkInternetConnection(Context context) {
		return isConnected(context);
	}

	/**
	 * Opens the calendar's new-event screen with the title, starting now for an hour. Throws when
	 * no calendar app takes it.
	 */
	public static void addToCalendar(Context context, String title) {
		long begin = System.currentTimeMillis();
		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.TITLE, title)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + 60 * 60 * 1000);
		context.startActivity(intent);
	}

	/**
	 * Opens the calendar at the current time.
	 */
	public static void viewCalendar(Context context) {
		Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon().appendPath("time");
		ContentUris.appendId(builder, System.currentTimeMillis());
		context.startActivity(new Intent(Intent.ACTION_VIEW).setData(builder.build()));
	}

	/** The fields every profile request carries: who the user is and which phone asks. */
	public Map<String, Object> createParams() {
		UserInfo userInfo = AscendApp.getInstance().getUserInformation();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("api_token", userInfo.getUserToken());
		params.put("id", userInfo.getId());
		params.put("platform", "android");
		params.put("device_id", GlobalValue.ANDROID_ID);
		return params;
	}
}
