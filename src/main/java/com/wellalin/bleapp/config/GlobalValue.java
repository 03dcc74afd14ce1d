package com.wellalin.bleapp.config;

import com.wellalin.bleapp.objects.MealObj;

/**
 * Server addresses, preference names and the meal handed from screen to screen. HOST is a setting
 * (system property "bleapp.host"), prefixed to every endpoint and to the relative file paths the
 * server returns.
 */
public class GlobalValue {
	public static String HOST = System.getProperty("bleapp.host", "http://localhost");
	public static String ANDROID_ID = "";
	public static MealObj mealObj;
	public static String PROJECT_NUMBER = System.getProperty("bleapp.gcm.sender", "bleapp");

	public static String LOGMEAL_SHOWED = "LOGMEAL_SHOWED";
	public static String SAVE_MEAL_INFORMATION = "SAVE_MEAL_INFORMATION";
	public static String SAVE_USER_INFORMATION = "SAVE_USER_INFORMATION";

	public static String URL_LOGIN() { return HOST + "/api/login"; }
	public static String URL_REGISTER() { return HOST + "/api/register"; }
	public static String URL_RESET_PASSWORD() { return HOST + "/api/password/reset"; }
	public static String URL_UPDATE_PROFILE() { return HOST + "/api/profile"; }
	public static String URL_UPDATE_STEPS() { return HOST + "/api/steps"; }
	public static String URL_GET_HITS_LIST() { return HOST + "/api/hits"; }
	public static String URL_CREATE_HIT() { return HOST + "/api/hits/photo"; }
	public static String URL_CREATE_HIT_NUTRITION() { return HOST + "/api/hits/nutrition"; }
	/** (int hit id, String api_token), sent as DELETE. */
	public static String URL_DELETE_MEAL() { return HOST + "/api/hits/%d?api_token=%s"; }
	/** (int hit id). */
	public static String URL_REPORT_MEAL() { return HOST + "/api/hits/%d/report"; }
	public static String URL_FIRMWARE() { return HOST + "/api/firmware"; }

	/** (String term, int from, int to). */
	public static String URL_NUTRITIONIX_SEARCH() { return HOST + "/food/search?term=%s&from=%d&to=%d"; }
	/** (String scanned code). */
	public static String URL_NUTRITIONIX_ITEM() { return HOST + "/food/item?upc=%s"; }
	/** (String item id). */
	public static String URL_NUTRITIONIX_ITEM1() { return HOST + "/food/item?id=%s"; }
}
