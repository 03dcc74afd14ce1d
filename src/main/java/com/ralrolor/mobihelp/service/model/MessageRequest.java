/*
 * Carries a reply for MobihelpService to post: the ticket id, the body, an optional attachment
 * path and the local interaction row id. The fields cross in a Parcel as four strings in a fixed
 * order. After posting, the service marks that local row synced with the helpdesk id.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reply on a ticket; the interaction id is "" until the local row is stored.
 */
public class MessageRequest implements SerializableModel {

	private String ticketId;
	private String body;
	/**
	 * null means no attachment; the reply then carries no attachment fields.
	 */
	private String attachmentPath;
	/**
	 * Passed to markSynced as the row _id; left at "", it matches no row.
	 */
	private String interactionId = "";

	public MessageRequest() {
	}

	/**
	 * Reads in writeToParcel's order, so the two must change together.
	 */
	public MessageRequest(Parcel in) {
		setTicketId(in.readString());
		setBody(in.readString());
		setAttachmentPath(in.readString());
		setInteractionId(in.readString());
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}

	public String getInteractionId() {
		return interactionId;
	}

	public void setInteractionId(String interactionId) {
		this.interactionId = interactionId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getTicketId());
		dest.writeString(getBody());
		dest.writeString(getAttachmentPath());
		dest.writeString(getInteractionId());
	}

	public static final Parcelable.Creator<MessageRequest> CREATOR = new Parcelable.Creator<MessageRequest>() {
		@Override
		public MessageRequest createFromParcel(Parcel in) {
			return new MessageRequest(in);
		}

		@Override
		public MessageRequest[] newArray(int size) {
			return new MessageRequest[size];
		}
	};
}
