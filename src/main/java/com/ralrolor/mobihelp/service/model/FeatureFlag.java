/*
 * Parcelable holder for one boolean flag that defaults to false. The flag is written as the text
 * "true" or "false".
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FeatureFlag implements SerializableModel {

	private boolean enabled = false;

	public FeatureFlag() {
	}

	public FeatureFlag(Parcel in) {
		// Boolean.valueOf gives true only for "true", ignoring case. Any other text, including
		// null, reads back as false.
		setEnabled(Boolean.valueOf(in.readString()));
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(String.valueOf(getEnabled()));
	}

	public static final Parcelable.Creator CREATOR = new FeatureFlagCreator();
}
