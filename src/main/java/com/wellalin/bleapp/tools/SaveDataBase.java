/*
 * Keeps one row per day of band data in SQLite, with the three 96-slot arrays stored as
 * comma-separated text. Every public method is static and reaches the one shared helper through
 * open. Reads go through query, which turns rows back into PedoMeter objects newest first, and
 * range reads fold those rows with sum. Saving always inserts, so a date saved twice has two rows.
 */
package com.wellalin.bleapp.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellalin.bleapp.objects.PedoMeter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The days of band data kept on the phone, one row per day, in SQLite. Dates are given as day,
 * month (1 to 12), year.
 */
public class SaveDataBase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "pedometer.db";
	private static final String TABLE = "pedometer";
	/**
	 * The position of each name here is the index that query passes to cursor.getInt or getString,
	 * so a column moved here must be moved there too.
	 */
	private static final String[] COLUMNS = {"day", "month", "year", "steps", "fuel", "calories", "distance",
			"activity_time", "daily_goal", "sleep_time", "steps_daily", "slept", "slept_quality"};

	/**
	 * Shared by all static methods; it is rebuilt only when a call brings a different application
	 * context.
	 */
	private static SaveDataBase instance;
	private static Context instanceContext;

	private SaveDataBase(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	/**
	 * Synchronized so two threads can't each build a helper; it keeps the application context
	 * rather than the caller's, so an activity passed in is not held.
	 */
	private static synchronized SQLiteDatabase open(Context context) {
		// one helper per application, opened once
		if (instance == null || instanceContext != context.getApplicationContext()) {
			instanceContext = context.getApplicationContext();
			instance = new SaveDataBase(instanceContext);
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The per-slot arrays go in as text made by join and come back through split.
		db.execSQL("CREATE TABLE " + TABLE + " (day INTEGER, month INTEGER, year INTEGER, steps INTEGER, fuel INTEGER,"
				+ " calories INTEGER, distance INTEGER, activity_time INTEGER, daily_goal INTEGER, sleep_time INTEGER,"
				+ " steps_daily TEXT, slept TEXT, slept_quality TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The stored day, or an empty day with that date when nothing is stored.
	 */
	public static PedoMeter getPedometerInfo(Context context, int day, int month, int year) {
		// When a date has two rows, the first one returned is used.
		List<PedoMeter> days = query(context, "day = ? AND month = ? AND year = ?", day, month, year);
		if (days.size() > 0) {
			return days.get(0);
		}
		PedoMeter pedoMeter = new PedoMeter();
		pedoMeter.day = day;
		pedoMeter.month = month;
		pedoMeter.year = year;
		return pedoMeter;
	}

	/**
	 * Every stored day, the newest first.
	 */
	public static List<PedoMeter> getAllPedometerInfor(Context context) {
		return query(context, null);
	}

	/**
	 * The totals of a month (1 to 12) of this year.
	 */
	public static PedoMeter getPedometerInfoInRangeByMonth(Context context, int month) {
		// Only the month comes from the caller; the year is the current one, so month 12 asked in
		// January reads December of the year just begun.
		return sum(query(context, "month = ? AND year = ?", month, Calendar.getInstance().get(Calendar.YEAR)));
	}

	/**
	 * The totals of the days dayStart to dayEnd, both included, of a month.
	 */
	public static PedoMeter getPedometerInfoInRange(Context context, int year, int month, int dayStart, int dayEnd) {
		// Arguments fill the placeholders in order: year, month, dayStart, dayEnd; with dayStart
		// after dayEnd, such as 28 to 3, nothing matches and the result is an all-zero day.
		return sum(query(context, "year = ? AND month = ? AND day >= ? AND day <= ?", year, month, dayStart, dayEnd));
	}

	public static void deletePedometerInfo(Context context, int day, int month, int year) {
		// Removes every row with that date, duplicates included.
		open(context).delete(TABLE, "day = ? AND month = ? AND year = ?", args(day, month, year));
	}

	public static void savePedometerInfo(Context context, PedoMeter pedoMeter) {
		ContentValues values = new ContentValues();
		values.put("day", pedoMeter.day);
		values.put("month", pedoMeter.month);
		values.put("year", pedoMeter.year);
		values.put("steps", pedoMeter.steps);
		values.put("fuel", pedoMeter.fuel);
		values.put("calories", pedoMeter.calories);
		values.put("distance", pedoMeter.distance);
		values.put("activity_time", pedoMeter.activityTime);
		values.put("daily_goal", pedoMeter.dailyGoal);
		values.put("sleep_time", pedoMeter.sleepTime);
		values.put("steps_daily", join(pedoMeter.stepsDaily));
		values.put("slept", join(pedoMeter.slept));
		values.put("slept_quality", join(pedoMeter.sleptQuality));
		open(context).insert(TABLE, null, values);
	}

	/**
	 * Plus adds only steps, fuel, calories, distance, activity time and sleep time, so the total
	 * keeps date fields, daily goal and slots at 0.
	 */
	private static PedoMeter sum(List<PedoMeter> days) {
		PedoMeter total = new PedoMeter();
		for (PedoMeter pedoMeter : days) {
			total.Plus(pedoMeter);
		}
		return total;
	}

	/**
	 * Selection arguments are strings: args(5, 3) gives {"5", "3"}.
	 */
	private static String[] args(int... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	private static List<PedoMeter> query(Context context, String selection, int... values) {
		List<PedoMeter> days = new ArrayList<PedoMeter>();
		// A null selection reads every row and passes no arguments.
		Cursor cursor = open(context).query(TABLE, COLUMNS, selection, selection == null ? null : args(values),
				null, null, "year DESC, month DESC, day DESC");
		// The finally closes the cursor even when split throws on a stored value.
		try {
			while (cursor.moveToNext()) {
				PedoMeter pedoMeter = new PedoMeter();
				pedoMeter.day = cursor.getInt(0);
				pedoMeter.month = cursor.getInt(1);
				pedoMeter.year = cursor.getInt(2);
				pedoMeter.steps = cursor.getInt(3);
				pedoMeter.fuel = cursor.getInt(4);
				pedoMeter.calories = cursor.getInt(5);
				pedoMeter.distance = cursor.getInt(6);
				pedoMeter.activityTime = cursor.getInt(7);
				pedoMeter.dailyGoal = cursor.getInt(8);
				pedoMeter.sleepTime = cursor.getInt(9);
				pedoMeter.stepsDaily = split(cursor.getString(10));
				pedoMeter.slept = split(cursor.getString(11));
				pedoMeter.sleptQuality = split(cursor.getString(12));
				days.add(pedoMeter);
			}
		} finally {
			cursor.close();
		}
		return days;
	}

	/**
	 * {5, 0, 12} becomes "5,0,12", with no comma at either end.
	 */
	private static String join(int[] values) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				builder.append(',');
			}
			builder.append(values[i]);
		}
		return builder.toString();
	}

	/**
	 * Back to 96 slots; a shorter stored list leaves the rest at 0.
	 */
	private static int[] split(String text) {
		int[] values = new int[96];
		if (text != null && text.length() > 0) {
			String[] parts = text.split(",");
			// Stored values past the 96th are dropped; a part that is not a number makes parseInt
			// throw NumberFormatException.
			for (int i = 0; i < parts.length && i < values.length; i++) {
				values[i] = Integer.parseInt(parts[i]);
			}
		}
		return values;
	}
}
