/*
 * Holds a playlist's numeric id and its display name, set and read through plain getters and
 * setters with no checks.
 */
package com.wellalin.bleapp.objects;

public class PlayList {

	private long playListID;
	private String playListName;

	public long getPlayListID() {
		return playListID;
	}

	public void setPlayListID(long playListID) {
		this.playListID = playListID;
	}

	public String getPlayListName() {
		return playListName;
	}

	public void setPlayListName(String playListName) {
		this.playListName = playListName;
	}
}
