/*
 * Carries one solution article (id, folder id, title and HTML body) and flattens it into a Parcel
 * so it can travel as a SerializableModel. writeToParcel and the Parcel constructor must agree on
 * field order.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A solution article of a folder, its body in HTML.
 */
public class Solution implements SerializableModel {

	private long id;
	private long folderId;
	private String title;
	private String body;

	public Solution() {
	}

	/**
	 * Reads in the order writeToParcel writes: id, folderId, title, body. Reordering either side
	 * puts values into the wrong fields.
	 */
	public Solution(Parcel in) {
		setId(in.readLong());
		setFolderId(in.readLong());
		setTitle(in.readString());
		setBody(in.readString());
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFolderId() {
		return folderId;
	}

	public void setFolderId(long folderId) {
		this.folderId = folderId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeLong(getFolderId());
		dest.writeString(getTitle());
		dest.writeString(getBody());
	}

	public static final Parcelable.Creator CREATOR = new SolutionCreator();
}
