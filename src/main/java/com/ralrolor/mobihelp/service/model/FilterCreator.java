/*
 * Creates Filter objects from parcels via Filter(Parcel) and allocates Filter arrays;
 * Filter.CREATOR holds an instance of this class.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FilterCreator implements Parcelable.Creator {
    public Filter createFilter(Parcel parcel) {
        return new Filter(parcel);
    }

    public Filter[] newFilterArray(int size) {
        return new Filter[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createFilter(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newFilterArray(size);
    }
}
