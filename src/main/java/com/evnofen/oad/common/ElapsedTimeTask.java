/*
 * Timer task that adds 1000 ms to the manager's transfer stats each time it runs.
 */
package com.evnofen.oad.common;

import java.util.TimerTask;

class ElapsedTimeTask extends TimerTask {

	final OADManager oadManager;
	
	ElapsedTimeTask(OADManager oadManager) {
		this.oadManager = oadManager;
	}
	
	@Override
	public void run() {
		oadManager.stats.elapsedMillis += 1000;
	}

}
