/*
 * Builds Feedback objects through the Feedback(Parcel) constructor and sizes typed Feedback arrays
 * for Android's Parcelable framework.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedbackCreator implements Parcelable.Creator {
    public Feedback createFeedback(Parcel parcel) {
        return new Feedback(parcel);
    }

    public Feedback[] newFeedbackArray(int size) {
        return new Feedback[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createFeedback(parcel);
    }

    /**
     * The size goes straight to the array allocation, so a negative size throws
     * NegativeArraySizeException.
     */
    @Override
    public Object[] newArray(int size) {
        return newFeedbackArray(size);
    }
}
