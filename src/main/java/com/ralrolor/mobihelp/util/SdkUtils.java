package com.ralrolor.mobihelp.util;

import android.os.Build;

public final class SdkUtils {

	private SdkUtils() {
	}

	/**
	 * Full-screen HTML video comes as a frame holding a VideoView only before API 14.
	 */
	public static boolean isVideoViewSupported() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
