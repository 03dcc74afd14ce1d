/*
 * Rebuilds AppConfig objects from parcels through AppConfig(Parcel) and allocates typed arrays;
 * AppConfig.CREATOR holds an instance of this class.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AppConfigCreator implements Parcelable.Creator {
    public AppConfig createAppConfig(Parcel parcel) {
        return new AppConfig(parcel);
    }

    public AppConfig[] newAppConfigArray(int size) {
        return new AppConfig[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // The untyped Creator method delegates to the typed helper.
        return createAppConfig(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newAppConfigArray(size);
    }
}
