/*
 * Carries paging and sorting options plus a free-form JSON object of extras. The fields travel
 * through a Parcel in this order: page, perPage, sortBy, extras as JSON text.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter implements ParameterizedModel {

	private int page;
	/**
	 * Stays -1 until setPerPage is called or a Parcel supplies a value.
	 */
	private int perPage = -1;
	private String sortBy;
	private JSONObject extras = new JSONObject();
	
	public Filter(){}
	
	/**
	 * The read order must match writeToParcel: two ints, then two strings.
	 */
	public Filter(Parcel in){
		setPage(in.readInt());
		setPerPage(in.readInt());
		setSortBy(in.readString());
		// A null extras string reads back as an empty object; a malformed one makes JSONObject
		// throw, and the fallback to an empty object keeps extras non-null after unparceling.
		String extrasJson = in.readString();
		try{
		    setExtras(extrasJson == null ? new JSONObject() : new JSONObject(extrasJson));
		}
		catch(JSONException jsone){
		    setExtras(new JSONObject());
		}
	}

	public String getSortBy(){
		return sortBy;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public void setSortBy(String sort) {
		sortBy = sort;
	}
	
	public void setExtras(JSONObject extras){
	    this.extras = extras;
	}
	
	public int getPage() {
		return page;
	}

	
	public void setPerPage(int perPage){
		this.perPage = perPage;
	}
	
	public int getPerPage(){
		return this.perPage;
	}
	
	public JSONObject getExtras(){
	    return extras;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getPage());
		dest.writeInt(getPerPage());
		dest.writeString(getSortBy());
		// Null extras are written as a null string, which the Parcel constructor turns into an
		// empty object. A round trip therefore changes null extras into {}.
		if (getExtras() != null)
		    dest.writeString(getExtras().toString());
		else
		    dest.writeString(null);
	}

	public static final Parcelable.Creator CREATOR = new FilterCreator();
}
