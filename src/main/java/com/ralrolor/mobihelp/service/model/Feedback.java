/*
 * Carries a new ticket's text, the sender's name and email and an optional attachment path to
 * MobihelpService. The service registers the sender with that name and email, then posts the
 * ticket. The fields cross in a Parcel as four strings in a fixed order.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A new ticket from the feedback form, with an optional attachment file.
 */
public class Feedback implements SerializableModel {

	private String description;
	private String name;
	private String email;
	/**
	 * null means no attachment; the service then leaves the attachment fields out of the request.
	 */
	private String attachmentPath;

	public Feedback() {
	}

	/**
	 * Reads in the same order writeToParcel writes, so the two must change together.
	 */
	public Feedback(Parcel in) {
		setDescription(in.readString());
		setName(in.readString());
		setEmail(in.readString());
		setAttachmentPath(in.readString());
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getDescription());
		dest.writeString(getName());
		dest.writeString(getEmail());
		dest.writeString(getAttachmentPath());
	}

	public static final Parcelable.Creator CREATOR = new FeedbackCreator();
}
