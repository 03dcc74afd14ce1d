/*
 * Sends info and error messages to the Android log, all under one shared tag.
 */
package com.wellalin.bleapp.dfunordic;

import android.util.Log;

public class MyLog {

    private static final String TAG = "MyLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
