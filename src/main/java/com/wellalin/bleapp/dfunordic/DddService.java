/*
 * Nordic DFU background service; its only override makes tapping the update notification open
 * StrideOTAActivity.
 */
package com.wellalin.bleapp.dfunordic;

import android.app.Activity;

import com.wellalin.bleapp.activities.StrideOTAActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DddService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return StrideOTAActivity.class;
    }
}
