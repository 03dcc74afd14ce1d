package com.wellalin.bleapp.utils;

import java.math.BigDecimal;

public class Utils {

	/**
	 * Rounds half up to the given number of decimals: round(2.345f, 2) gives 2.35.
	 */
	public static float round(float value, int places) {
		return new BigDecimal(Float.toString(value)).setScale(places, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
