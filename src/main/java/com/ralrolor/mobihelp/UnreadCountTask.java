package com.ralrolor.mobihelp;

import android.content.Context;

import com.ralrolor.mobihelp.service.MobihelpService;

/**
 * Asks the helpdesk for the unread count of a registered user, keeps it in the store and hands
 * the stored count to the callback.
 */
class UnreadCountTask implements Runnable {

	final Context context;
	final UnreadUpdatesCallback callback;

	UnreadCountTask(Context context, UnreadUpdatesCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		// The context may be null once Mobihelp.store exists; the stored count is reported then.
		if (context != null) {
			MobihelpService.fetchUnreadCount(context);
		}
		callback.onResult(Mobihelp.store.getUnreadCount());
	}
}
