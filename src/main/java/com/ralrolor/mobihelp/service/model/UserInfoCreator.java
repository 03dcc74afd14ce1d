package com.ralrolor.mobihelp.service.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for UserInfo2; the typed helpers below back the untyped interface methods.
 */
final class UserInfoCreator implements Parcelable.Creator {
    public UserInfo2 createUserInfo(Parcel parcel) {
        return new UserInfo2(parcel);
    }

    /**
     * Holds only nulls; elements are filled by the caller.
     */
    public UserInfo2[] newUserInfoArray(int size) {
        return new UserInfo2[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createUserInfo(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newUserInfoArray(size);
    }
}
