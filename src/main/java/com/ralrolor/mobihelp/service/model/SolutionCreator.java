/*
 * Builds Solution objects from parcels through the Solution(Parcel) constructor and sizes typed
 * Solution arrays for the Creator interface.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SolutionCreator implements Parcelable.Creator {
    public Solution createSolution(Parcel parcel) {
        return new Solution(parcel);
    }

    public Solution[] newSolutionArray(int size) {
        return new Solution[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createSolution(parcel);
    }

    /**
     * The untyped Creator method delegates to the typed array helper.
     */
    @Override
    public Object[] newArray(int size) {
        return newSolutionArray(size);
    }
}
