/*
 * Shows a two-button alert dialog at once; each listener runs when its button is pressed, and a
 * null listener just closes the dialog.
 */
package com.wellalin.bleapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

	public static void showYesNoDialog(Context context, String title, String message, String yesLabel, String noLabel,
			DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(yesLabel, onYes)
				.setNegativeButton(noLabel, onNo)
				.show();
	}
}
