/*
 * Holds a fixed reference to an OADManager and nothing else.
 */
package com.evnofen.oad.common;

class ManagerRef {

	final OADManager oadManager;
	
	ManagerRef(OADManager oadManager) {
		this.oadManager = oadManager;
	}
	
}
