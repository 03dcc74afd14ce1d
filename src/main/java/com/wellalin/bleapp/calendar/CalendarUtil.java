package com.wellalin.bleapp.calendar;

import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.objects.PedoMeter;

import org.joda.time.DateTime;

public class CalendarUtil {

	/**
	 * "2016-03-09" gives {9, 3, 2016}: day, month, year, the order SaveDataBase takes them in.
	 */
	public static int[] splitNowTime(String date) {
		String[] parts = date.split("-");
		return new int[]{Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0])};
	}

	/** Dates the day being synced: the band sends saveDataTimes days back, 0 being today. */
	public static void setSaveDate() {
		DateTime date = DateTime.now().minusDays(AscendApp.getInstance().saveDataTimes);
		PedoMeter pedoMeter = AscendApp.getInstance().mPedoMeter;
		pedoMeter.day = date.getDayOfMonth();
		pedoMeter.month = date.getMonthOfYear();
		pedoMeter.year = date.getYear();
	}
}
