package com.wellalin.bleapp.config;

/**
 * Preference names and keys, and the screen choices shared between activities.
 */
public class Constants {

	public static final String PREFS_NAME = "AscendPrefs";
	public static final String PREFS_NUTRIX = "AscendNutrix";
	public static final String KEY_BACKGROUND_IMAGE = "background_image";
	public static final String KEY_TYPE_TIME = "type_time";
	public static final String KEY_TYPE_DEVICE = "type_device";

	public static AscendEnums.TypeTime typeTime;
	public static AscendEnums.ChartType chartType;
	public static AscendEnums.TipsType tipsType;
	public static AscendEnums.BackgroundImage backgroundImage;
	public static AscendEnums.DailyType dailyType;

	/**
	 * The command last sent to the band, so its answer can be matched to it.
	 */
	public enum SEND_DATA_STATUS_tag {
		DATA_SETTING_FACTORY, DATA_SLEEP_MODE, DATA_ACTIVITY_MODE, DATA_SHOW_MODEL, DATA_CURRENT_TIMER,
		DATA_SETTING_TIMER, DATA_START_UPDATE, DATA_END_UPDATE, DATA_READ_ATTRIBUTE, DATA_READ_ONEDAY_GOALRATE,
		DATA_WRITE_GOAL, DATA_READ_GOAL, DATA_READ_DISTACE_UNIT, DATA_WRITE_DISTACE_UNIT, DATA_READ_ONEDAY,
		DATA_ONEDAY_STOREDATA, DATA_ONEDAY_HAVEDATA, DATA_ONEDAY_TOATL_DATA1, DATA_ONEDAY_TOATL_DATA2,
		DATA_ONEDAY_DETAIL, DATA_WRITE_ACTIVE_CODE, DATA_RESET, DATA_TELE_ALARM, DATA_READ_BATTERY, DATA_SETTING_ALARM
	}
}
