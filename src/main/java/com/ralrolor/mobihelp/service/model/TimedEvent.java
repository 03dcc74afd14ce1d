/*
 * Records an event name and a long duration, which defaults to 0. Both are written to a Parcel as
 * strings, the name first and the duration as decimal text.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TimedEvent implements SerializableModel {
	
	private String eventName;
	private long duration = 0;
	
	public TimedEvent() {}
	
	public TimedEvent(Parcel in) {
		setEventName(in.readString());
		// Long.valueOf throws NumberFormatException on null or non-numeric text. writeToParcel
		// always writes String.valueOf of a long, so its own output parses back.
		setDuration(Long.valueOf(in.readString()));
	}

	public long getDuration() {
		return duration;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public void setEventName(String name) {
		eventName = name;
	}
		
	public String getEventName() {
		return eventName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getEventName());
		dest.writeString(String.valueOf(getDuration()));
	}
	
	public static final Parcelable.Creator CREATOR = new TimedEventCreator();

}
