/*
 * Wraps one private preferences file with typed getters and setters. Every setter goes through
 * put(), which picks the editor call from the value's runtime type and commits at once. Instances
 * hold no state of their own, so separate UserSession objects built from any context of the app
 * see the same values. Getters return fixed defaults (0, false or null) for keys that were never
 * written or were removed.
 */
package com.ralrolor.mobihelp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Mobihelp's stored state: launch and rating counters, the user, and what the helpdesk last
 * reported about the app.
 */
public class UserSession {

	private final SharedPreferences prefs;

	public UserSession(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("mobihelp_session",
				Context.MODE_PRIVATE);
	}

	/**
	 * Null removes the key, so its getter falls back to the default. Boolean, Integer and Long
	 * keep their types, and anything else is stored as its toString(). commit() writes
	 * synchronously before returning.
	 */
	private void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	public void incrementLaunchCount() {
		// Reads, adds one and writes back, so a count of 4 becomes 5.
		put("launch_count", getLaunchCount() + 1);
	}

	public int getLaunchCount() {
		return prefs.getInt("launch_count", 0);
	}

	public int getRateInterval() {
		return prefs.getInt("rate_interval", 0);
	}

	public void setRateInterval(int interval) {
		put("rate_interval", interval);
	}

	public boolean hasRated() {
		return prefs.getBoolean("rated", false);
	}

	public void setRated() {
		put("rated", true);
	}

	/**
	 * "Not now": the count starts over, so the dialog waits a whole interval again.
	 */
	public void dismissRating() {
		put("launch_count", 0);
	}

	public String getStoreUrl() {
		return prefs.getString("store_url", null);
	}

	public void setStoreUrl(String url) {
		put("store_url", url);
	}

	public int getUnreadCount() {
		return prefs.getInt("unread_count", 0);
	}

	public void setUnreadCount(int count) {
		put("unread_count", count);
	}

	public boolean isAccountSuspended() {
		return prefs.getBoolean("account_suspended", false);
	}

	public boolean isAppDeleted() {
		return prefs.getBoolean("app_deleted", false);
	}

	public boolean isSupportDisabled() {
		return prefs.getBoolean("support_disabled", false);
	}

	public boolean isConversationsDisabled() {
		return prefs.getBoolean("conversations_disabled", false);
	}

	/**
	 * Stores the four status flags in the order the helpdesk reports them.
	 */
	public void setStatus(boolean accountSuspended, boolean appDeleted, boolean supportDisabled,
			boolean conversationsDisabled) {
		// Each flag is committed on its own, so a reader between these calls can see a mix of old
		// and new flags.
		put("account_suspended", accountSuspended);
		put("app_deleted", appDeleted);
		put("support_disabled", supportDisabled);
		put("conversations_disabled", conversationsDisabled);
	}

	public String getEmail() {
		return prefs.getString("email", null);
	}

	public void setEmail(String email) {
		put("email", email);
	}

	public String getFullName() {
		return prefs.getString("name", null);
	}

	public void setFullName(String name) {
		put("name", name);
	}

	public String getUuid() {
		return prefs.getString("uuid", null);
	}

	public void setUuid(String uuid) {
		put("uuid", uuid);
	}

	public boolean hasTickets() {
		return prefs.getBoolean("has_tickets", false);
	}

	public void setHasTickets(boolean hasTickets) {
		put("has_tickets", hasTickets);
	}

	public long getSolutionsSyncTime() {
		// Returns 0 when no sync was ever stored, so Utils.syncSolutions sees the data as older
		// than any maxAge smaller than the current time.
		return prefs.getLong("solutions_synced", 0L);
	}

	public void setSolutionsSyncTime(long time) {
		put("solutions_synced", time);
	}

	/**
	 * The helpdesk address and credentials, stored when AppConfig is handled.
	 */
	public void setApp(String domain, String appId, String appSecret) {
		put("domain", domain);
		put("app_id", appId);
		put("app_secret", appSecret);
	}

	public String getDomain() {
		return prefs.getString("domain", null);
	}

	public String getAppId() {
		return prefs.getString("app_id", null);
	}

	public String getAppSecret() {
		return prefs.getString("app_secret", null);
	}

	/**
	 * Forgets the user: name, email, uuid, tickets and unread count.
	 */
	public void clearUser() {
		// Passing null removes each key, so has_tickets then reads false and unread_count reads 0.
		// The domain, credentials and rating counters are kept.
		put("email", null);
		put("name", null);
		put("uuid", null);
		put("has_tickets", null);
		put("unread_count", null);
	}
}
