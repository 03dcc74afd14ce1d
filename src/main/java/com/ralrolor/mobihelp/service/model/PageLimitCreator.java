/*
 * Rebuilds PageLimit objects from a Parcel by passing it to PageLimit's Parcel constructor, and
 * makes typed arrays. The two Object-returning overrides only forward to the typed methods.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for PageLimit, delegating to the Parcel constructor.
 */
final class PageLimitCreator implements Parcelable.Creator {
    public PageLimit createPageLimit(Parcel parcel) {
        return new PageLimit(parcel);
    }

    public PageLimit[] newPageLimitArray(int size) {
        return new PageLimit[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createPageLimit(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newPageLimitArray(size);
    }
}
