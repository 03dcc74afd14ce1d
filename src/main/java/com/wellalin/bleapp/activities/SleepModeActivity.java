/*
 * Puts the app into sleep mode and lets the user wake from it or reconnect the band. On first
 * entry it sends the sleep-mode command over BLE, records the sleep start and moves the stored
 * date_synced back one day. Waking sends the activity-mode command, records the sleep end and
 * returns to DashboardActivity. From onResume until onDestroy the screen is registered in
 * AscendApp.sleepModeActivity, so code holding that reference can call showDisconnect to toggle
 * the reconnect prompts. The show_dialog_wake_up extra opens a full-screen dialog that offers the
 * same reconnect and wake actions and also going back to sleep.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.fragments.DashboardFragment;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.HelveticaNeueBoldButton;
import com.wellalin.bleapp.utils.ToastUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class SleepModeActivity extends Activity {
    private HelveticaNeueBoldButton btn_sieze_the_day;
    private UserInfo userInfo;
    private AbelRegularTextView tv_reconnect_again;
    /**
     * Null unless the wake-up dialog was built; showDisconnect checks it before touching
     * tv_reconnect_again_dialog.
     */
    private Dialog dialog_wakeup;
    private AbelRegularTextView tv_reconnect_again_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_mode);

        tv_reconnect_again = (AbelRegularTextView) findViewById(R.id.tv_reconnect_again);

        userInfo = AscendApp.getInstance(this).getUserInformation();
        // Runs only when the stored user is not yet in sleep mode; the flag is saved below unless
        // the wake-up dialog is shown, so later openings skip this block.
        if (!userInfo.getSleepMode()) {
            AscendApp.getInstance().bleTaskList.sendFile(Constants.SEND_DATA_STATUS_tag.DATA_SLEEP_MODE, new byte[0]);
            AscendApp.getInstance().saveUserStartSleep();
            // Step the last synced date back one day
            try {
                String temp_date_synced = AscendApp.getInstance().mPrefs.getString("date_synced", "");
                if (temp_date_synced != null && temp_date_synced.length() > 0) {
                    // The stored day is parsed with the pattern yyyy-MM-dd and written back one
                    // day earlier; an empty value is skipped and parse errors are swallowed,
                    // leaving the preference unchanged.
                    DateTime temp_date = DateTime.parse(temp_date_synced, DateTimeFormat.forPattern("yyyy-MM-dd"));
                    temp_date = temp_date.minusDays(1);
                    AscendApp.getInstance().editor.putString("date_synced", temp_date.toString("yyyy-MM-dd"));
                    AscendApp.getInstance().editor.commit();
                }
            } catch (Exception ex) {
            }

        }

        // With the extra, the sleep flag is not saved here; it is saved only if the user chooses
        // to go back to sleep in the dialog.
        if(getIntent().getBooleanExtra("show_dialog_wake_up", false))
        {
            showDialogWakeUp();
        }
        else {
            userInfo.setSleepMode(true);
            userInfo.saveUserInformation();
        }

        tv_reconnect_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("AscendApp.mState", AscendApp.getInstance().mState + "");
                // Checks run in order: Bluetooth off gives a toast, a connected device just syncs,
                // a saved address starts a reconnect, and with no address sleep is ended and the
                // dashboard opens without sending the activity-mode command.
                if (AscendApp.getInstance().mService.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    ToastUtils.showToast(SleepModeActivity.this, "Please turn on bluetooth");
                }else if (AscendApp.getInstance().mDevice != null ) {
                    AscendApp.getInstance().bleTaskList.synData();
                } else {
                    String device_address = userInfo.getDeviceAddress();
                    if (!TextUtils.isEmpty(device_address)) {
                        AscendApp.getInstance().reconnectDevice(device_address, SleepModeActivity.this);
                    } else {
                        AscendApp.getInstance().saveUserEndSleep();
                        startActivity(new Intent(SleepModeActivity.this, DashboardActivity.class));
                        finish();
                    }
                }
            }
        });

        btn_sieze_the_day = (HelveticaNeueBoldButton) findViewById(R.id.btn_sieze_the_day);

        btn_sieze_the_day.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                wakeUp();
            }
        });
    }

    private void showDialogWakeUp() {
        dialog_wakeup = new Dialog(this, R.style.Fullscreen);
        // requestWindowFeature and the flags are applied before setContentView, which Android
        // requires for window features.
        dialog_wakeup.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog_wakeup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_wakeup.setContentView(R.layout.dialog_wake_up);
        dialog_wakeup.setCanceledOnTouchOutside(true);

        tv_reconnect_again_dialog = (AbelRegularTextView)dialog_wakeup.findViewById(R.id.tv_reconnect_again);

        // Same branching as the reconnect link on the main screen.
        tv_reconnect_again_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("AscendApp.mState", AscendApp.getInstance().mState + "");
                if (AscendApp.getInstance().mService.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    ToastUtils.showToast(SleepModeActivity.this, "Please turn on bluetooth");
                }else if (AscendApp.getInstance().mDevice != null ) {
                    AscendApp.getInstance().bleTaskList.synData();
                } else {
                    String device_address = userInfo.getDeviceAddress();
                    if (!TextUtils.isEmpty(device_address)) {
                        AscendApp.getInstance().reconnectDevice(device_address, SleepModeActivity.this);
                    } else {
                        AscendApp.getInstance().saveUserEndSleep();
                        startActivity(new Intent(SleepModeActivity.this, DashboardActivity.class));
                        finish();
                    }
                }
            }
        });

        HelveticaNeueBoldButton btn_ready = (HelveticaNeueBoldButton)dialog_wakeup.findViewById(R.id.btn_ready);
        ImageView btn_backsleep = (ImageView)dialog_wakeup.findViewById(R.id.btn_backsleep);

        btn_ready.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                wakeUp();
            }
        });


        btn_backsleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back to sleep saves the flag and closes the dialog, staying on this
                // screen.
                userInfo.setSleepMode(true);
                userInfo.saveUserInformation();
                dialog_wakeup.dismiss();
            }
        });

        dialog_wakeup.show();
    }

    /**
     * True means the device is disconnected: the reconnect prompts appear and any app-wide
     * progress dialog closes. False hides the prompts and starts real-time data updates. In both
     * cases, a saved address with no connected device starts a reconnect. The work is posted to
     * the UI thread, so callers on other threads can use it.
     */
    public void showDisconnect(final boolean isShow) {
        runOnUiThread(new Runnable() {

            public void run() {
                if (DashboardFragment.dlgConnecting != null) {
                    DashboardFragment.dlgConnecting.dismiss();
                }
                if (isShow) {
                    tv_reconnect_again.setVisibility(View.VISIBLE);

                    if(dialog_wakeup != null) {
                        tv_reconnect_again_dialog.setVisibility(View.VISIBLE);
                    }

                    if (AscendApp.getInstance().progressDialog != null && AscendApp.getInstance().progressDialog.isShowing()) {
                        AscendApp.getInstance().progressDialog.dismiss();
                    }
                } else {
                    if(dialog_wakeup != null) {
                        tv_reconnect_again_dialog.setVisibility(View.INVISIBLE);
                    }

                    AscendApp.getInstance().bleTaskList.startUpdateRealData();
                    tv_reconnect_again.setVisibility(View.INVISIBLE);
                }

                if (AscendApp.getInstance().getUserInformation().getDeviceAddress().length() > 0 && AscendApp.getInstance().mDevice == null) {
                    AscendApp.getInstance().reconnectDevice(AscendApp.getInstance().getUserInformation().getDeviceAddress(), SleepModeActivity.this);
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume but cleared only in onDestroy, not onPause, so showDisconnect
        // stays reachable while the screen is paused.
        AscendApp.getInstance().sleepModeActivity = this;
        if (AscendApp.getInstance().mService != null) {
            try {
                // The reconnect link is shown whenever no device is connected; with a saved
                // address a reconnect also starts, and a connected device goes through
                // showDisconnect(false) to start live data.
                if (AscendApp.getInstance().mDevice == null && AscendApp.getInstance().getUserInformation().getDeviceAddress().length() == 0) {
                    tv_reconnect_again.setVisibility(View.VISIBLE);
                } else if (AscendApp.getInstance().getUserInformation().getDeviceAddress().length() > 0 && AscendApp.getInstance().mDevice == null) {
                    tv_reconnect_again.setVisibility(View.VISIBLE);
                    AscendApp.getInstance().reconnectDevice(AscendApp.getInstance().getUserInformation().getDeviceAddress(), this);
                } else if (AscendApp.getInstance().mDevice != null) {
                    showDisconnect(false);
                } else {
                    tv_reconnect_again.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Exceptions are only printed, leaving the link in whatever state the branches had
                // set.
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves date_synced back one day as onCreate does and stops the sync thread. With a connected
     * device it sends the activity-mode command, records the sleep end and returns to the
     * dashboard; without one it shows a toast and stays on this screen.
     */
    private void wakeUp() {
        try {
            String temp_date_synced = AscendApp.getInstance().mPrefs.getString("date_synced", "");
            if (temp_date_synced != null && temp_date_synced.length() > 0) {
                DateTime temp_date = DateTime.parse(temp_date_synced, DateTimeFormat.forPattern("yyyy-MM-dd"));
                temp_date = temp_date.minusDays(1);
                AscendApp.getInstance().editor.putString("date_synced", temp_date.toString("yyyy-MM-dd"));
                AscendApp.getInstance().editor.commit();
            }
        } catch (Exception ex) {
        }
        // The sync thread is stopped before the device check, so it stays stopped even when waking
        // is refused.
        AscendApp.getInstance().bleTaskList.syncThreadStop();
        if(AscendApp.getInstance().mDevice == null) {
            ToastUtils.showToast(SleepModeActivity.this, "Please connect your device please");
        }
        else {
            AscendApp.getInstance().bleTaskList.sendFile(Constants.SEND_DATA_STATUS_tag.DATA_ACTIVITY_MODE, new byte[0]);
            AscendApp.getInstance().saveUserEndSleep();
            startActivity(new Intent(SleepModeActivity.this, DashboardActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared reference so it no longer points at this destroyed activity.
        AscendApp.getInstance().sleepModeActivity = null;
    }

}
