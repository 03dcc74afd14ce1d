package com.ralrolor.mobihelp;

/**
 * Integration settings the host app gives to Mobihelp.init(): the helpdesk domain (with http:// or
 * https://), the app id and secret, and the options AppConfig packs into its settings.
 */
public class MobihelpConfig {

	public enum FeedbackType {
		NAME_AND_EMAIL_REQUIRED, EMAIL_REQUIRED, ANONYMOUS
	}

	private String domain;
	private String appId;
	private String appSecret;
	private FeedbackType feedbackType = FeedbackType.EMAIL_REQUIRED;
	private boolean prefetchSolutions = true;
	private boolean autoReplyEnabled = false;
	private int launchCountForReviewPrompt = 0;
	private String appStoreReviewUrl;
	private boolean enhancedPrivacyModeEnabled = false;

	public MobihelpConfig(String domain, String appId, String appSecret) {
		this.domain = domain;
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public String getDomain() {
		return domain;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public FeedbackType getFeedbackType() {
		return feedbackType;
	}

	public boolean getPrefetchSolutions() {
		return prefetchSolutions;
	}

	public boolean isAutoReplyEnabled() {
		return autoReplyEnabled;
	}

	/**
	 * The rate dialog shows on every n-th launch; 0 or less turns it off.
	 */
	public int getLaunchCountForReviewPrompt() {
		return launchCountForReviewPrompt;
	}

	public void setLaunchCountForReviewPrompt(int launchCount) {
		this.launchCountForReviewPrompt = launchCount;
	}

	public String getAppStoreReviewUrl() {
		return appStoreReviewUrl;
	}

	public void setAppStoreReviewUrl(String url) {
		this.appStoreReviewUrl = url;
	}

	public boolean isEnhancedPrivacyModeEnabled() {
		return enhancedPrivacyModeEnabled;
	}
}
