/*
 * Wraps a model in an explicit intent for MobihelpService under the "model" extra and starts the
 * service, which queues such intents and handles them one at a time.
 */
package com.ralrolor.mobihelp.service.dispatch;

import android.content.Context;
import android.content.Intent;

import com.ralrolor.mobihelp.service.MobihelpService;
import com.ralrolor.mobihelp.service.model.SerializableModel;

/**
 * Hands a model to MobihelpService, which does its work in the background.
 */
public final class ServiceDispatcher {

	private ServiceDispatcher() {
	}

	/**
	 * Same as dispatch.
	 */
	public static void send(Context context, SerializableModel model) {
		dispatch(context, model);
	}

	public static void dispatch(Context context, SerializableModel model) {
		Intent intent = new Intent(context, MobihelpService.class);
		intent.putExtra("model", model);
		context.startService(intent);
	}
}
