/*
 * Parcelable wrapper around a single int limit, which defaults to 200. The limit is written as an
 * int and read back by PageLimit(Parcel).
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PageLimit implements SerializableModel{
	
	private int limit = 200;
	
	public PageLimit(){}
	
	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(getLimit());
    }
    
    public static final Parcelable.Creator CREATOR = new PageLimitCreator();
    

    /**
     * Reads the single int that writeToParcel writes.
     */
    public PageLimit(Parcel in) {
       setLimit(in.readInt());
    }
    
    
}
