package com.ralrolor.mobihelp;

/**
 * Receives the number of unread updates from Mobihelp.getUnreadCountAsync(), on a worker thread.
 */
public interface UnreadUpdatesCallback {

	void onResult(int count);
}
