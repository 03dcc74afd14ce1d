/*
 * Static helpers shared by the Mobihelp screens: the attachments folder, permission and
 * registration checks, list fetches sent through ServiceDispatcher, the store link, and action-bar
 * and refusal handling. Most of them read state from a fresh UserSession, so they see whatever the
 * last commit stored. fetch() packs the list name, ticket id and start time into a Filter's
 * extras. The public fetch helpers only choose those values and decide when to send.
 */
package com.ralrolor.mobihelp.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.exception.MissingPermissionException;
import com.ralrolor.mobihelp.service.dispatch.ServiceDispatcher;
import com.ralrolor.mobihelp.service.model.Filter;
import com.ralrolor.mobihelp.service.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public final class Utils {

	private Utils() {
	}

	/**
	 * Makes the folder the picked attachments are copied into.
	 */
	public static void prepare(Context context) {
		// mkdirs() returns false when the folder already exists. The result is ignored, so
		// repeated calls change nothing.
		attachmentsDir(context).mkdirs();
	}

	public static File attachmentsDir(Context context) {
		return new File(context.getFilesDir(), "mobihelp_attachments");
	}

	public static void checkPermissions(Context context) throws MissingPermissionException {
		// Checks INTERNET first and throws on the first permission not granted, naming that
		// permission.
		for (String permission : new String[] { Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE }) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				throw new MissingPermissionException(permission);
			}
		}
	}

	/**
	 * Opens the review page (the configured one, else the app's store page) and counts the user
	 * as having rated.
	 */
	public static void openStore(Context context) {
		UserSession session = new UserSession(context);
		String url = session.getStoreUrl();
		if (url == null || url.isEmpty()) {
			url = "market://details?id=" + context.getPackageName();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// Recorded only after startActivity returns without throwing.
		session.setRated();
	}

	public static void hideKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	/**
	 * True when the user has a uuid; otherwise registration with the stored name and email is
	 * started if asked for.
	 */
	public static boolean checkUserRegistered(Context context, boolean startRegistration) {
		UserSession session = new UserSession(context);
		// A stored uuid counts as registered; no server check is made.
		if (session.getUuid() != null) {
			return true;
		}
		if (startRegistration) {
			UserInfo user = new UserInfo();
			user.setName(session.getFullName());
			user.setEmail(session.getEmail());
			// The UserInfo carries only the stored name and email; its userId, phone and avatar
			// stay null.
			ServiceDispatcher.dispatch(context, user);
		}
		return false;
	}

	private static void fetch(Context context, String list, String ticketId, long since) {
		Filter filter = new Filter();
		try {
			filter.setExtras(new JSONObject().put("list", list).put("ticket_id", ticketId)
					.put("since", since));
		} catch (JSONException e) {
			// If building the extras fails, nothing is dispatched.
			return;
		}
		ServiceDispatcher.dispatch(context, filter);
	}

	public static void fetchConversation(Context context, String ticketId, long since) {
		fetch(context, "interactions", ticketId, since);
	}

	/**
	 * Fetches the folders and articles when the last fetch is older than maxAge ms.
	 */
	public static void syncSolutions(Context context, long maxAge) {
		// Example: with maxAge 3600000, a last sync 3600001 ms ago sends the fetch. One exactly
		// 3600000 ms ago does not, because the test is strictly greater.
		if (System.currentTimeMillis() - new UserSession(context).getSolutionsSyncTime() > maxAge) {
			fetch(context, "solutions", null, 0L);
		}
	}

	public static void syncTickets(Context context) {
		// Passes false, so an unregistered user gets neither a fetch nor a registration attempt.
		if (checkUserRegistered(context, false)) {
			fetch(context, "tickets", null, 0L);
		}
	}

	public static void setActivityTitle(Activity activity, int titleId) {
		activity.setTitle(titleId);
	}

	public static void setupActionBar(AppCompatActivity activity) {
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * A screen opened while the helpdesk refuses the app says why and closes.
	 */
	public static void onActivityCreated(Activity activity) {
		UserSession session = new UserSession(activity);
		// Suspension wins when both flags are set. With neither flag set, the activity carries on.
		ErrorMessage error = session.isAccountSuspended() ? ErrorMessage.ACCOUNT_SUSPENDED
				: session.isAppDeleted() ? ErrorMessage.APP_DELETED : null;
		if (error != null) {
			Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}

	public static void showSupportDisabledDialog(Activity activity) {
		new AlertDialog.Builder(activity).setMessage(R.string.mobihelp_support_disabled)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
