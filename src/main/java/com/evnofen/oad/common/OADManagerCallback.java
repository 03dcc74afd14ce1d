/*
 * Listener for OADManager events; onProgress receives a 0 to 100 percentage and didFinishOAD the
 * final outcome.
 */
package com.evnofen.oad.common;

public interface OADManagerCallback {
	public void didConnectedDevice();
	public void didDisconnectedDevice();
	public void didEnterOADMode(boolean success);
	public void didFinishOAD(boolean success);
	public void onProgress(int percentImgTransfered);
}
