/*
 * Produces UserInfo instances by calling UserInfo(Parcel) and allocates UserInfo arrays of the
 * requested size.
 */
package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for UserInfo; the typed helpers below back the untyped interface methods.
 */
final class UserInfoCreator implements Parcelable.Creator {
    public UserInfo createUserInfo(Parcel parcel) {
        return new UserInfo(parcel);
    }

    public UserInfo[] newUserInfoArray(int size) {
        return new UserInfo[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createUserInfo(parcel);
    }

    /**
     * The size is passed straight to the array allocation, so a negative size throws
     * NegativeArraySizeException.
     */
    @Override
    public Object[] newArray(int size) {
        return newUserInfoArray(size);
    }
}
