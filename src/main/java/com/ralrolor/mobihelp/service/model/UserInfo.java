/*
 * Holds a user's id, name, phone, email and avatar URL as strings that may be null. The Parcel
 * order is name, phone, userId, email, avatarUrl, which is not the field declaration order.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements SerializableModel{
	
	private String userId;
	private String name;
	private String phone;
	private String email;
	private String avatarUrl;
	
	public UserInfo(){}
	
	/**
	 * The read order must match writeToParcel exactly. Swapping two reads would silently put, for
	 * example, the phone number into the name.
	 */
	public UserInfo(Parcel in){
		setName(in.readString());
		setPhone(in.readString());
		setUserId(in.readString());
		setEmail(in.readString());
		setAvatarUrl(in.readString());
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	
	public static final Parcelable.Creator CREATOR = new UserInfoCreator();

	/**
	 * Writes in the same order the Parcel constructor reads: name, phone, userId, email,
	 * avatarUrl.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getName());
		dest.writeString(getPhone());
		dest.writeString(getUserId());
		dest.writeString(getEmail());
		dest.writeString(getAvatarUrl());
	}
	
	

}
