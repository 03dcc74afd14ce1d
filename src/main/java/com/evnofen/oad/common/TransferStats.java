package com.evnofen.oad.common;

/**
 * Progress counters for one image transfer.
 */
class TransferStats {

	final OADManager oadManager;
	
	int packetCount;
	short blockIndex;
	short totalBlocks;
	int elapsedMillis; 
	
	TransferStats(OADManager oadManager) {
		this.oadManager = oadManager;
		
		packetCount   	= 0;
		blockIndex    	= 0;
		totalBlocks   	= 0;
		elapsedMillis 	= 0;
	}
	
	void reset() {
		packetCount 	= 0;
		blockIndex 		= 0;
		elapsedMillis	= 0;
		// One block per 4 image bytes; a size of 10 gives 2, dropping the trailing 2 bytes.
		totalBlocks 	= (short) (oadManager.image.size / 4);
	}

}
