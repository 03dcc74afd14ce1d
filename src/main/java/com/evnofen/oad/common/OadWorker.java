/*
 * Calls OADManager.sendPacket in groups of four, checking the shared running flag before each
 * call.
 */
package com.evnofen.oad.common;

class OadWorker implements Runnable {

	final OADManager oadManager;
	
	OadWorker(OADManager oadManager) {
		this.oadManager = oadManager;
	}
	
	@Override
	public void run() {

		while(oadManager.running) {

			for(int i = 0; i < 4; i++) {

				if(!oadManager.running)
					break;

				oadManager.sendPacket();

			}//for

		}//while

	}
}
