// Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no package
// registry serves; it holds only what the app calls.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {

	private Utils() {
	}

	public static float convertDpToPixel(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	/** Whole numbers without a fraction ("12"), others as they are ("2.5"). */
	public static String formatNumber(float value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
