package com.wellalin.bleapp.calendar;

public class CalendarUtil {

	/**
	 * "2016-03-09" gives {9, 3, 2016}: day, month, year, the order SaveDataBase takes them in.
	 */
	public static int[] splitNowTime(String date) {
		String[] parts = date.split("-");
		return new int[]{Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0])};
	}
}
