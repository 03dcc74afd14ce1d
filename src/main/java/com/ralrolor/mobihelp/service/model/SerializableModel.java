package com.ralrolor.mobihelp.service.model;

import android.os.Parcelable;

/**
 * A model that ServiceDispatcher can hand to the background service.
 */
public interface SerializableModel extends Parcelable {
}
