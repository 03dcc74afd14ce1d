package com.wellalin.bleapp.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the app for GCM pushes once per app version and keeps the registration id in the
 * app's preferences; later calls hand back the stored id.
 */
public class GCMClientManager {
    private static final String TAG = "GCMClientManager";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static abstract class RegistrationCompletedHandler {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
            Log.e(TAG, ex);
        }
    }

    private final Activity activity;
    private final String projectNumber;

    public GCMClientManager(Activity activity, String projectNumber) {
        this.activity = activity;
        this.projectNumber = projectNumber;
    }

    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        String regId = getRegistrationId();
        if (!regId.isEmpty()) {
            handler.onSuccess(regId, false);
            return;
        }
        // Registration may block on the network, so it runs off the main thread and reports back on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String newId = GoogleCloudMessaging.getInstance(activity).register(projectNumber);
                    getPreferences().edit().putString(PROPERTY_REG_ID, newId)
                            .putInt(PROPERTY_APP_VERSION, getAppVersion()).commit();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(newId, true);
                        }
                    });
                } catch (final IOException ex) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure("Error :" + ex.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /** The stored id, or "" when there is none or it was made by another app version. */
    private String getRegistrationId() {
        SharedPreferences prefs = getPreferences();
        if (prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion()) {
            return "";
        }
        return prefs.getString(PROPERTY_REG_ID, "");
    }

    private SharedPreferences getPreferences() {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    private int getAppVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
