package com.ralrolor.mobihelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.ralrolor.mobihelp.activity.FeedbackActivity;
import com.ralrolor.mobihelp.activity.TicketListActivity;
import com.ralrolor.mobihelp.exception.MissingPermissionException;
import com.ralrolor.mobihelp.service.dispatch.ServiceDispatcher;
import com.ralrolor.mobihelp.service.model.AppConfig;
import com.ralrolor.mobihelp.service.model.PageLimit;
import com.ralrolor.mobihelp.util.BreadcrumbManager;
import com.ralrolor.mobihelp.util.ErrorMessage;
import com.ralrolor.mobihelp.util.HelpLauncher;
import com.ralrolor.mobihelp.util.UserSession;
import com.ralrolor.mobihelp.util.Utils;

/**
 * Static entry point; core and store are shared by all callers and filled lazily or by init().
 */
public class Mobihelp {

	private static BreadcrumbManager core;
	static UserSession store;

	private Mobihelp() {
	}

	/**
	 * Counts this launch and shows the rate dialog on every rateInterval-th launch until the user
	 * has rated; an interval of 0 or less disables it.
	 */
	private static void maybeShowAppRateDialog(Context activityContext) {

		if (store == null) {
			store = new UserSession(activityContext);
		}

		store.incrementLaunchCount();
		int rateInterval = store.getRateInterval();

		if (rateInterval > 0) {
			if (store.getLaunchCount() % rateInterval == 0) {
				if (!store.hasRated()) {
					showAppRateDialog(activityContext);
				}
			}
		}
	}

	/**
	 * Throws for a null config or a missing domain, app id or secret; a domain without http or
	 * https only triggers a warning toast.
	 */
	private static void validateConfig(Context activityContext,
			MobihelpConfig config) {

		if (config == null) {
			throw new IllegalArgumentException(
					"Mobihelp.init() requires a valid MobihelpConfig instance");
		}
		if (config.getDomain() == null || config.getDomain().isEmpty()) {
			throw new IllegalArgumentException(
					"Mobihelp.init() requires a valid MobihelpConfig instance (Domain information is missing !)");
		}
		if (config.getAppId() == null || config.getAppId().isEmpty()) {
			throw new IllegalArgumentException(
					"Mobihelp.init() requires a valid MobihelpConfig instance (AppId is missing !)");
		}
		if (config.getAppSecret() == null
				|| config.getAppSecret().isEmpty()) {
			throw new IllegalArgumentException(
					"Mobihelp.init() requires a valid MobihelpConfig instance (AppSecret is missing !)");
		}

		if (!config.getDomain().startsWith("http://")
				&& !config.getDomain().startsWith("https://")) {
			Toast.makeText(
					activityContext,
					"Warning ! Domain name in the Mobihelp config is missing protocol information",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Adds custom data to Mobihelp
	 * 
	 * @param key
	 *            The key/tag for the data
	 * @param value
	 *            The data associated to the key. (Cannot be null or empty)
	 */
	public final static void addCustomData(String key, String value) {
		addCustomData(key, value, false);
	}

	/**
	 * Adds custom data to Mobihelp, optionally marked as sensitive.
	 * 
	 * @param key
	 *            The key/tag for the data
	 * @param value
	 *            The data associated to the key. (Cannot be null or empty)
	 * @param sensitive
	 *            to indicate if the data should be marked sensitive.
	 */
	public final static void addCustomData(final String key,
			final String value, boolean sensitive) {
		// core is set only by init(), so custom data added before init() is logged and dropped.
		if (core != null) {
			if (key == null || key.isEmpty() || value == null
					|| value.isEmpty()) {
				Log.e("MOBIHELP_WARNING",
						"addCustomData() requires valid key-value pair");
			} else {
				core.addCustomData(key, value, sensitive);
			}
		} else {
			Log.e("MOBIHELP_WARNING",
					"addCustomData() possibly invoked before Mobihelp.init() was invoked");
		}

	}

	/**
	 * Clear the stored Breadcrumbs in Mobihelp
	 * 
	 * @param activityContext
	 *            a valid Context
	 */
	public final static void clearBreadCrumbs(Context activityContext) {
		if (activityContext != null) {
			PageLimit pl = new PageLimit();
			// The limit value selects which clear the dispatcher performs; 201 here, 202 for
			// custom data, none for user data.
			pl.setLimit(201);
			ServiceDispatcher.send(activityContext, pl);
		} else {
			Log.w("MOBIHELP_WARNING",
					"Mobihelp.clearBreadCrumbs() requires a valid context");
		}

	}

	/**
	 * Clear the custom data added using addCustomData in Mobihelp
	 * 
	 * @param activityContext
	 *            a valid Context
	 */
	public final static void clearCustomData(Context activityContext) {
		if (activityContext != null) {
			PageLimit pl = new PageLimit();
			pl.setLimit(202);
			ServiceDispatcher.send(activityContext, pl);
		} else {
			Log.w("MOBIHELP_WARNING",
					"Mobihelp.clearCustomData() requires a valid context");
		}
	}

	/**
	 * Clear the user data stored in Mobihelp
	 * 
	 * @param activityContext
	 *            a valid Context
	 */
	public final static void clearUserData(Context activityContext) {
		if (activityContext != null) {
			PageLimit pl = new PageLimit();
			ServiceDispatcher.send(activityContext, pl);
		} else {
			Log.w("MOBIHELP_WARNING",
					"Mobihelp.clearUserData() requires a valid context");
		}
	}

	/**
	 * Returns the number of unread updates
	 * 
	 * @param activityContext
	 *            a valid Context
	 */
	public final static int getUnreadCount(Context activityContext) {
		int count = 0;
		// Reading the count does not need init(); a context is enough to create the session store.
		if (store == null) {
			if (activityContext == null) {
				Log.e("MOBIHELP_WARNING",
						"getUnreadCount() requires a valid context");
				return count;
			} else {
				store = new UserSession(activityContext);
			}
		}

		if (store != null) {
			count = store.getUnreadCount();
		}
		return count;
	}

	/**
	 * Fetches the number of unread updates on a background thread and reports
	 * it to the callback
	 * 
	 * @param activityContext
	 *            a valid Context
	 * @param callback
	 *            receives the unread count
	 */
	public final static void getUnreadCountAsync(Context activityContext,
			UnreadUpdatesCallback callback) {
		if (store == null) {
			if (activityContext == null) {
				Log.e("MOBIHELP_WARNING",
						"getUnreadCountAsync() requires a valid context");
				return;
			} else {
				store = new UserSession(activityContext);
			}
		}

		if (callback == null) {
			Log.e("MOBIHELP_WARNING",
					"getUnreadCountAsync() received a invalid UnreadUpdatesCallback instance");
		} else if (store != null) {
			// The callback runs from UnreadCountTask on a new thread, not on the caller's thread.
			new Thread(new UnreadCountTask(activityContext, callback)).start();
		}
	}

	/**
	 * Mobihelp Initializer, Should be invoke before any other Mobihelp API call
	 * 
	 * @param activityContext
	 *            a valid Context
	 * @param config
	 *            a valid MobihelpConfig intance
	 */
	public final static void init(Context activityContext, MobihelpConfig config) {

		// init() throws on bad input rather than logging, unlike the other calls.
		if (activityContext == null) {
			throw new IllegalArgumentException(
					"Mobihelp.init() requires a valid context");
		}

		validateConfig(activityContext, config);

		// Always replaces any store created lazily by an earlier call.
		store = new UserSession(activityContext);

		maybeShowAppRateDialog(activityContext);

		Utils.prepare(activityContext);

		// A suspended account or deleted app is only logged; initialisation still continues.
		if (store.isAccountSuspended()) {
			Log.w("MOBIHELP", ErrorMessage.ACCOUNT_SUSPENDED.getMessage());
		} else if (store.isAppDeleted()) {
			Log.w("MOBIHELP", ErrorMessage.APP_DELETED.getMessage());
		}

		// A missing permission is logged and does not stop init().
		try {
			Utils.checkPermissions(activityContext);
		} catch (MissingPermissionException mpe) {
			Log.e("MOBIHELP_WARNING",
					"Permission required for Mobihelp is missing!", mpe);
		}

		ServiceDispatcher.send(activityContext, new AppConfig(config));
		// Assigned last, so calls relying on core keep being dropped until every earlier step has
		// finished.
		core = BreadcrumbManager.getInstance(activityContext);
	}

	/**
	 * Leave a bread crumb to track the user actions.
	 * 
	 * @param crumbText
	 *            Text message to be leaved as bread crumb. Must have valid text
	 */
	public final static void leaveBreadCrumb(String crumbText) {

		if (core != null) {
			if (crumbText == null || crumbText.isEmpty()) {
				Log.e("MOBIHELP_WARNING",
						"leaveBreadCrumb() requires valid crumbText to add to breadcrumbs");
			} else {
				core.addBreadCrumb(crumbText);
			}
		} else {
			Log.e("MOBIHELP_WARNING",
					"leaveBreadCrumb() possibly invoked before Mobihelp.init() was invoked");
		}

	}

	/**
	 * Sets the User Email
	 * 
	 * @param activityContext
	 *            a valid Context
	 * @param email
	 *            User email
	 */
	public final static void setUserEmail(Context activityContext, String email) {

		if (store == null) {
			if (activityContext == null) {
				Log.e("MOBIHELP_WARNING",
						"Mobihelp.setUserEmail() requires a valid context to store the user email.");
				return;
			} else {
				store = new UserSession(activityContext);
			}

		}

		if (store != null) {
			// The email is trimmed before both the pattern check and storage.
			if (email == null || email.trim().isEmpty()
					|| !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
				Log.e("MOBIHELP_WARNING",
						"Mobihelp.setUserEmail() requires a valid email");
			} else {
				store.setEmail(email.trim());
			}
		}

	}

	/**
	 * Sets User's full name
	 * 
	 * @param activityContext
	 *            a valid Contect
	 * @param name
	 *            Full name of the user
	 */
	public final static void setUserFullName(Context activityContext,
			String name) {
		if (store == null) {
			if (activityContext == null) {
				Log.e("MOBIHELP_WARNING",
						"Mobihelp.setUserFullName() requires a valid context to store the name.");
				return;
			} else {
				store = new UserSession(activityContext);
			}

		}

		if (store != null) {
			if (name == null || name.trim().isEmpty()) {
				Log.e("MOBIHELP_WARNING",
						"Mobihelp.setUserFullName() requires a valid name");
			} else {
				store.setFullName(name.trim());
			}
		}
	}

	/**
	 * Shows the App rating dialog
	 * 
	 * @param activityContext
	 *            a valid Context
	 */
	public static void showAppRateDialog(Context activityContext) {

		if (activityContext == null) {
			throw new IllegalArgumentException(
					"showAppRater() requires a valid context");
		} else if (!(activityContext instanceof Activity)) {
			Log.w("MOBIHELP_WARNING",
					"Mobihelp.init() was invoked with a non Activity Context");
		} else {
			RateDialogClickListener listener = new RateDialogClickListener(
					activityContext);
			new AlertDialog.Builder(activityContext)
					.setTitle(R.string.mobihelp_rating_dialog_title)
					.setMessage(R.string.mobihelp_rating_dialog_text)
					.setPositiveButton(
							R.string.mobihelp_rating_dialog_rate_button,
							listener)
					.setNeutralButton(
							R.string.mobihelp_rating_dialog_feedback_button,
							listener)
					.setNegativeButton(
							R.string.mobihelp_rating_dialog_not_now_button,
							listener).create().show();
		}

	}

	/**
	 * Shows all the conversations generated by the user.
	 * 
	 * @param activityContext
	 *            a valid Context
	 */
	public final static void showConversations(Context activityContext) {

		if (activityContext == null) {
			throw new IllegalArgumentException(
					"showConversations() requires a valid context");
		} else {
			Intent intent = new Intent(activityContext,
					TicketListActivity.class);
			// Starting an activity from a non-Activity context requires a new task.
			if (!(activityContext instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			activityContext.startActivity(intent);
		}

	}

	/**
	 * Shows the feedback screen
	 * 
	 * @param activityContext
	 *            a valid Context
	 */
	public final static void showFeedback(Context activityContext) {
		if (activityContext == null) {
			throw new IllegalArgumentException(
					"showFeedback() requires a valid context");
		} else {
			Intent intent = new Intent(activityContext, FeedbackActivity.class);
			// Opens the feedback screen on its own rather than as part of the support flow.
			intent.putExtra("DIRECT_FEEDBACK_ONLY", true);
			if (!(activityContext instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			activityContext.startActivity(intent);
		}

	}

	/**
	 * Shows the solutions screen
	 * 
	 * @param activityContext
	 *            a valid Context
	 */
	public final static void showSolutions(Context activityContext) {
		if (activityContext == null) {
			throw new IllegalArgumentException(
					"showSolutions() requires a valid context");
		} else {
			new HelpLauncher(activityContext).setSolutionsMode(true).launch();
		}
	}

	/**
	 * Shows the support screen
	 * 
	 * @param activityContext
	 *            a valid Context
	 */
	public final static void showSupport(Context activityContext) {

		if (activityContext == null) {
			throw new IllegalArgumentException(
					"showSupport() requires a valid context");
		} else {
			new HelpLauncher(activityContext).setSolutionsMode(false).launch();
		}

	}
}
