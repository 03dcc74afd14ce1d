/*
 * Recreates TimedEvent objects from parcels via TimedEvent(Parcel) and allocates TimedEvent
 * arrays; TimedEvent.CREATOR holds an instance of this class.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

final class TimedEventCreator implements Parcelable.Creator {
    public TimedEvent createTimedEvent(Parcel parcel) {
        return new TimedEvent(parcel);
    }

    public TimedEvent[] newTimedEventArray(int size) {
        return new TimedEvent[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createTimedEvent(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newTimedEventArray(size);
    }
}
