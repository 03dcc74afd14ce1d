package com.ralrolor.mobihelp.exception;

/**
 * Thrown when a permission Mobihelp needs is not granted to the app.
 */
public class MissingPermissionException extends Exception {

	public MissingPermissionException(String permission) {
		super(permission + " is required by Mobihelp");
	}
}
