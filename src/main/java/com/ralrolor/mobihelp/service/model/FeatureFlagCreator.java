/*
 * Rebuilds FeatureFlag objects from a Parcel for the raw Parcelable.Creator interface; the two
 * interface methods forward to typed helpers.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for FeatureFlag, delegating to the Parcel constructor.
 */
final class FeatureFlagCreator implements Parcelable.Creator {
    public FeatureFlag createFeatureFlag(Parcel parcel) {
        return new FeatureFlag(parcel);
    }

    public FeatureFlag[] newFeatureFlagArray(int size) {
        return new FeatureFlag[size];
    }

    /**
     * The Creator type is raw, so the result is returned as Object.
     */
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createFeatureFlag(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newFeatureFlagArray(size);
    }
}
