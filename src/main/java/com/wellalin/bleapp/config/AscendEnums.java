/*
 * Holds the enums for screens and for the device type; stored values are read back with valueOf,
 * so renaming or removing a constant makes an older stored name throw IllegalArgumentException.
 */
package com.wellalin.bleapp.config;

/**
 * Choices kept in preferences by name (valueOf / toString).
 */
public class AscendEnums {

	public enum BackgroundImage {
		DEFAULT, AUTUMN, BEACH, ROAD, NIGHT
	}

	public enum TypeDevice {
		TEMPO, STRIDE, TOUCH, AIR
	}

	public enum TypeTime {
		DAY, WEEK, MONTH
	}

	public enum ChartType {
		STEP, CALORIE, MILE, SLEEP
	}

	public enum TipsType {
		STEP, CALORIE, MILE, SLEEP, MEAL
	}

	public enum TypeTab {
		TIME, TIPS, LEADERBOARDS
	}

	public enum TypeTabLogMean {
		HISTORY, TIPS
	}

	public enum DailyType {
		BREAKFAST
	}
}
