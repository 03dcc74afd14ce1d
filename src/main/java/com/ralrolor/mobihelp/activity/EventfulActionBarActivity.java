/*
 * Registers one local broadcast receiver in onResume for every action returned by getActions() and
 * unregisters it in onPause. Each received intent is forwarded to the subclass's onEventReceived.
 */
package com.ralrolor.mobihelp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * A screen that hears the service's broadcasts named by getActions() while it is in front.
 */
public abstract class EventfulActionBarActivity extends BaseActionBarActivity {

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onEventReceived(context, intent);
		}
	};

	protected abstract String[] getActions();

	protected abstract void onEventReceived(Context context, Intent intent);

	@Override
	protected void onResume() {
		super.onResume();
		// The filter is rebuilt on each resume, so getActions() is called every time.
		IntentFilter filter = new IntentFilter();
		for (String action : getActions()) {
			filter.addAction(action);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		// This pairs with the registration in onResume; broadcasts sent while paused are not
		// delivered to the screen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onPause();
	}
}
