/*
 * Handles the rating dialog built in Mobihelp.showAppRateDialog. Rate opens the store, feedback
 * opens the feedback screen, and not now records a dismissal.
 */
package com.ralrolor.mobihelp;

import android.content.Context;
import android.content.DialogInterface;

import com.ralrolor.mobihelp.util.UserSession;
import com.ralrolor.mobihelp.util.Utils;

final class RateDialogClickListener implements DialogInterface.OnClickListener {

	final Context context;

	RateDialogClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (which == DialogInterface.BUTTON_POSITIVE) {
			Utils.openStore(context.getApplicationContext());
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			// An application context is not an Activity, so showFeedback adds
			// FLAG_ACTIVITY_NEW_TASK to its intent.
			Mobihelp.showFeedback(context.getApplicationContext());
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			new UserSession(context).dismissRating();
		}

	}
}
