package com.evnofen.oad.common;

/**
 * Progress counters for one image transfer.
 */
class TransferStats {

	final OADManager oadManager;
	
	int bytesSent;
	short blockIndex;
	short totalBlocks;
	int elapsedMillis; 
	
	TransferStats(OADManager oadManager) {
		this.oadManager = oadManager;
		
		bytesSent     	= 0;
		blockIndex    	= 0;
		totalBlocks   	= 0;
		elapsedMillis 	= 0;
	}
	
	void reset() {
		bytesSent 		= 0;
		blockIndex 		= 0;
		elapsedMillis	= 0;
		// The size counts 4-byte words, so four of them fill one 16-byte block.
		totalBlocks 	= (short) (oadManager.image.size / 4);
	}

}
