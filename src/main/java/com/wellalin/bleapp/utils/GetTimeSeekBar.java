/*
 * Turns milliseconds into clock text and maps a position to or from a seek bar value of 0 to 100.
 */
package com.wellalin.bleapp.utils;

/**
 * Conversions between a playing position and a seek bar of 0 to 100.
 */
public class GetTimeSeekBar {

	/**
	 * 3725000 ms gives "1:02:05", 65000 ms gives "1:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		long totalSeconds = milliseconds / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		String timer = hours > 0 ? hours + ":" : "";
		// Minutes get a leading zero only after an hour part, so 3725000 ms gives "1:02:05".
		if (hours > 0 && minutes < 10) {
			timer += "0";
		}
		return timer + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
	}

	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		// 30000 of 120000 ms gives 25.
		return (int) (currentDuration * 100 / totalDuration);
	}

	public int progressToTimer(int progress, int totalDuration) {
		// The long cast keeps progress times duration from overflowing int; 50 of 240000 gives
		// 120000.
		return (int) ((long) progress * totalDuration / 100);
	}
}
