package com.ralrolor.mobihelp.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Does the work of each model ServiceDispatcher hands over, one at a time.
 */
public class MobihelpService extends IntentService {

	public MobihelpService() {
		super("MobihelpService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
