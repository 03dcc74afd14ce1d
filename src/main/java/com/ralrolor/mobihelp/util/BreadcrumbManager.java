/*
 * Stores breadcrumbs as a JSON array and custom data as a JSON object under two keys of one
 * private preferences file. Each add reads the whole stored value, changes it and commits it back
 * synchronously. The methods are synchronized, so concurrent adds on the shared instance do not
 * lose each other's entries.
 */
package com.ralrolor.mobihelp.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the breadcrumbs and custom data that go with the next new ticket, in preferences so they
 * survive a restart.
 */
public class BreadcrumbManager {

	private static BreadcrumbManager instance;
	private final Context app;
	private final SharedPreferences prefs;

	private BreadcrumbManager(Context context) {
		app = context.getApplicationContext();
		prefs = app.getSharedPreferences("mobihelp_breadcrumbs", Context.MODE_PRIVATE);
	}

	public static synchronized BreadcrumbManager getInstance(Context context) {
		// A new instance is made when the application context differs from the one held, so the
		// preferences always belong to the caller's application context.
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new BreadcrumbManager(context);
		}
		return instance;
	}

	public synchronized void addBreadCrumb(String crumb) {
		JSONArray crumbs = getBreadCrumbs();
		crumbs.put(crumb);
		prefs.edit().putString("crumbs", crumbs.toString()).commit();
	}

	/**
	 * Each key maps to {"value": ..., "sensitive": ...}.
	 */
	public synchronized void addCustomData(String key, String value, boolean sensitive) {
		JSONObject data = getCustomData();
		try {
			// An existing key is replaced, not merged. If building the entry throws, nothing is
			// stored.
			data.put(key, new JSONObject().put("value", value).put("sensitive", sensitive));
		} catch (JSONException e) {
			return;
		}
		prefs.edit().putString("custom", data.toString()).commit();
	}

	public synchronized JSONArray getBreadCrumbs() {
		try {
			// Unreadable stored JSON yields an empty array, so the next addBreadCrumb overwrites
			// it instead of failing.
			return new JSONArray(prefs.getString("crumbs", "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	public synchronized JSONObject getCustomData() {
		try {
			return new JSONObject(prefs.getString("custom", "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public synchronized void clearBreadCrumbs() {
		// With the key removed, the getter falls back to its empty default.
		prefs.edit().remove("crumbs").commit();
	}

	public synchronized void clearCustomData() {
		prefs.edit().remove("custom").commit();
	}
}
