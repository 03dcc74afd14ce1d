/*
 * Carries the id of a ticket to close; MobihelpService posts it to the helpdesk and then marks the
 * stored ticket "5". It crosses to the service as a Parcel holding just that one string.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CloseTicketRequest implements SerializableModel {

	private String ticketId;

	public CloseTicketRequest() {
	}

	public CloseTicketRequest(Parcel in) {
		// Reads back the single string writeToParcel writes.
		setTicketId(in.readString());
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getTicketId());
	}

	public static final Parcelable.Creator<CloseTicketRequest> CREATOR = new Parcelable.Creator<CloseTicketRequest>() {
		@Override
		public CloseTicketRequest createFromParcel(Parcel in) {
			return new CloseTicketRequest(in);
		}

		@Override
		public CloseTicketRequest[] newArray(int size) {
			return new CloseTicketRequest[size];
		}
	};
}
