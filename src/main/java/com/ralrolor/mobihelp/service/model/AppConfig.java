/*
 * Holds an app's domain, id, secret and a JSON object of settings. An instance is built in one of
 * two ways: from a MobihelpConfig, which copies its options into settings under fixed keys, or
 * from a Parcel. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ralrolor.mobihelp.MobihelpConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig implements SerializableModel{ 
	
	private String domain;
	private String appId;
	private String appSecret;
	private JSONObject settings = new JSONObject();
	
	public AppConfig(){}
	
	/**
	 * Reads the fields in the order writeToParcel writes them: id, secret, domain, then settings
	 * as JSON text.
	 */
	public AppConfig(Parcel in){		
		setAppId(in.readString());
		setAppSecret(in.readString());
		setDomain(in.readString());
		// If the settings text is malformed, settings falls back to an empty object, so the field
		// stays non-null.
		try{
		    setSettings(new JSONObject(in.readString()));
		}
		catch(JSONException jsone){
		    setSettings(new JSONObject());
		}
	}
	
	public AppConfig(MobihelpConfig config){
	    setAppId(config.getAppId());
        setAppSecret(config.getAppSecret());
        setDomain(config.getDomain());
        try {
            // The feedback type is stored as its enum constant name, so FEEDBACK_TYPE holds a
            // string such as the value of name().
            settings.put("FEEDBACK_TYPE", config.getFeedbackType().name());
            settings.put("PREFETCH_SOLUTIONS", config.getPrefetchSolutions());
            settings.put("AUTOREPLY", config.isAutoReplyEnabled());
            settings.put("LAUNCH_COUNT_FOR_REVIEW", config.getLaunchCountForReviewPrompt());
            settings.put("APP_STORE_REVIEW_URL", config.getAppStoreReviewUrl());
            settings.put("CONFIG_ENHANCED_PRIVACY_MODE_ENABLED",config.isEnhancedPrivacyModeEnabled());
        } catch (JSONException e) {
            Log.e("MOBIHELP", "Exception occured", e);
        }
	}
	
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	
	public void setSettings(JSONObject settingsJSON){
	    this.settings = settingsJSON;
	}
	
	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public JSONObject getSettings(){
	    return settings;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		dest.writeString(getAppId());
		dest.writeString(getAppSecret());
		dest.writeString(getDomain());
		// Settings travel as their JSON text, which the Parcel constructor parses back.
		dest.writeString(getSettings().toString());
	}

	public static final Parcelable.Creator CREATOR = new AppConfigCreator();

	

	

}
