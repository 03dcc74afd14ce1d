/*
 * Runs loadInBackground on a worker thread and caches the last result, handing it straight back
 * when the loader restarts. While registered with a non-null action, a local broadcast of that
 * action marks the content changed. That reloads at once if started, or on the next start.
 */
package com.ralrolor.mobihelp.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Loads in the background, and loads again when the service broadcasts the given action (if
 * any), as its data has changed.
 */
public abstract class BroadcastLoader<D> extends AsyncTaskLoader<D> {

	private final String action;
	private BroadcastReceiver receiver;
	private D data;

	public BroadcastLoader(Context context, String action) {
		super(context);
		this.action = action;
	}

	@Override
	public void deliverResult(D data) {
		this.data = data;
		// A result that arrives while stopped is only cached, and onStartLoading delivers it
		// later.
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (action != null && receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onContentChanged();
				}
			};
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,
					new IntentFilter(action));
		}
		if (data != null) {
			deliverResult(data);
		}
		// Reloads when a broadcast came in while stopped or nothing is cached yet.
		if (takeContentChanged() || data == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		data = null;
		if (receiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
