package com.ralrolor.mobihelp.util;

/**
 * Texts for the states in which the helpdesk refuses the app.
 */
public enum ErrorMessage {

	ACCOUNT_SUSPENDED("The support account of this app is suspended"),
	APP_DELETED("This app was deleted from the support portal");

	private final String message;

	ErrorMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
