package com.evnofen.oad.common;

/**
 * One transfer unit: a version, a length and a 4-byte payload.
 */
class OadPacket {

	final OADManager oadManager;
	
	short version;
	byte[] payload;
	int length;
	Character status;
	
	OadPacket(OADManager oadManager) {
		this.oadManager = oadManager;
		payload = new byte[4];
	}
	
}
