package com.evnofen.oad.common;

/**
 * One transfer unit: a block index and a 4-byte payload.
 */
class OadPacket {

	final OADManager oadManager;
	
	short blockIndex;
	byte[] payload;
	int offset;
	Character status;
	
	OadPacket(OADManager oadManager) {
		this.oadManager = oadManager;
		payload = new byte[4];
	}
	
}
