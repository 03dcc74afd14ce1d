/*
 * Runs an over-the-air firmware update for one BLE device, read from the static fields
 * deviceAddress and deviceName, which must be set before this screen starts. onCreate takes the
 * link away from the app's BLE service, disconnecting it at 2 s, and asks the shared OADManager to
 * connect at 4 s. Each OADManagerCallback event becomes a message for mHandler, which updates the
 * progress UI and schedules enterOadMode or startOAD. After the upload, connectDeviceAfterComplete
 * closes the OAD link and gives pairing and scanning back to the service. Any finish() reaches
 * onDestroy, which schedules a relaunch of the app and exits the process.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnofen.oad.common.OADManager;
import com.evnofen.oad.common.OADManagerCallback;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.tools.DFUCallback;

public class TempoOTAActivity extends Activity {


    /**
     * Message codes for mHandler. Each OADManagerCallback method posts one of them, and arg1
     * carries either a progress percent or a 1/0 success flag.
     */
    private static final int UPDATE_PROGRESS = 0x1;
    private static final int FINISH_OAD = 0x2;
    private static final int ENTER_OAD = 0x3;
    private static final int DEVICE_CONNECTED = 0x4;
    private static final int DEVICE_DISCONNECTED = 0x5;
    private ProgressBar progress_bar_upload;
    /**
     * Static, so the manager outlives this screen. onCreate and onResume create it only while it
     * is null.
     */
    public static OADManager mOADManager;

    public static BluetoothDevice mTargetDevice;
    private boolean sendingData;
    /**
     * Guard shared by the 6 s fallback and the ENTER_OAD reply, so that startOAD runs at most once
     * on the enter-OAD path.
     */
    public boolean startOADCalled;

    public static String deviceAddress;
    public static String deviceName;
    /**
     * Points at the live instance from onCreate until onDestroy, when it is set back to null.
     */
    public static TempoOTAActivity tempoOTAActivity;
    private boolean isConnected = false;
    private TextView tv_status;

    private boolean isStartedOAD = false;
    /**
     * Set only once the success dialog is shown. When it is true, onDestroy skips stopping the OAD
     * manager and DisConnectedDevice ignores link drops.
     */
    private boolean completed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tempo_ota);
        tempoOTAActivity = this;
        progress_bar_upload = (ProgressBar) findViewById(R.id.progress_bar_upload);
        progress_bar_upload.setProgress(0);
        tv_status  = (TextView) findViewById(R.id.tv_status);
        if(mOADManager==null) {
            mOADManager = OADManager.getInstance(this);
        }
        // The callback is added on every create, while a new manager is made only when none
        // exists. onDestroy and connectDeviceAfterComplete call removeCallback to take it off
        // again.
        mOADManager.addCallback(mOADManagerCallback);
      setFinishOnTouchOutside(false);

        // Detaches the service from pairing and sends its DFU events to this screen. This comes
        // before the timed disconnect below, so the drop does not reach the pairing flow.
        AscendApp.getInstance().mService.pairCallback = null;
        AscendApp.getInstance().mService.dfuCallback = dfuCallback;
        AscendApp.getInstance().deviceAddress = "";
        // The service drops its device at 2 s and the OAD manager connects at 4 s. This order
        // keeps the two from holding the device at the same time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AscendApp.getInstance().mService.disconnect(AscendApp.getInstance().mDevice);
                AscendApp.getInstance().mService.scan(false);

            }
        },2000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mOADManager.connect(deviceAddress);
            }
        },4000);
        tv_status.setText("Connecting...");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager is rebuilt here only if the static field was cleared. In that case the
        // callback is registered again as well.
        if(mOADManager==null) {
            mOADManager = OADManager.getInstance(this);
            mOADManager.addCallback(mOADManagerCallback);
        }
        // Runs right after onCreate as well, so a saved device is disconnected at once and not
        // only at 2 s. Unlike onCreate, this clears dfuCallback, so DFU events stop reaching this
        // screen after such a resume.
        if(AscendApp.getInstance().mDevice != null) {
            AscendApp.getInstance().mService.pairCallback = null;
            AscendApp.getInstance().mService.dfuCallback = null;
            AscendApp.getInstance().deviceAddress = "";
            AscendApp.getInstance().mService.disconnect(AscendApp.getInstance().mDevice);
            AscendApp.getInstance().mService.scan(false);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    progress_bar_upload.setProgress(msg.arg1);
                    tv_status.setText("Downloading FW: " + msg.arg1 + "%");
                    // At 100% the status switches to a reset message. A name that contains "boot
                    // fd" in any case, such as "Boot FD 01", shows the device type name instead of
                    // the raw name.
                    if (msg.arg1 == 100) {
                        if (TempoOTAActivity.deviceName.toLowerCase().contains("boot fd")) {
                            tv_status.setText("Reseting your " + AscendApp.getInstance().getTypeDeviceEnum(TempoOTAActivity.this).toString());
                        } else {
                            tv_status.setText("Reseting your " + TempoOTAActivity.deviceName);
                        }
                    }
                    break;
                case DEVICE_CONNECTED:
                    // With a known name, the upload starts 4 s after connecting. With an empty
                    // name, the device is first asked to enter OAD mode, which the user confirms
                    // on the device.
                    if (!TextUtils.isEmpty(TempoOTAActivity.deviceName)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                    TempoOTAActivity.mOADManager.startOAD(AscendApp.getInstance().bleTaskList.serverFirmWareVersionLocal);
                                    tv_status.setText("Downloading FW:0%");
                            }
                        }, 4000);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                    TempoOTAActivity.mOADManager.enterOadMode();
                                    tv_status.setText("Please press button on device to start.");
                            }
                        }, 4000);

                        // At 6 s the upload is started unless the ENTER_OAD reply already started
                        // it. startOADCalled makes sure only one of the two paths calls startOAD.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!startOADCalled) {
                                    startOADCalled = true;
                                    TempoOTAActivity.mOADManager.startOAD(AscendApp.getInstance().bleTaskList.serverFirmWareVersionLocal);
                                }
                            }
                        }, 6000);
                        // At 14 s, a progress bar still at 0 is taken to mean the user never
                        // confirmed. The screen then shows a cancel dialog and hands pairing and
                        // scanning back to the service.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(progress_bar_upload.getProgress() == 0) {

                                    ContextThemeWrapper cw=null;

                                    // Holo dialog themes exist from API 11 onward. Older devices
                                    // get a plain light theme.
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                                        cw = new ContextThemeWrapper(TempoOTAActivity.this, android.R.style.Theme_Holo_Light_Dialog);

                                    }
                                    else{
                                        cw = new ContextThemeWrapper(TempoOTAActivity.this, android.R.style.Theme_Light_NoTitleBar);
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                                    builder.setMessage("User has been cancelled process.");
                                    builder.setCancelable(true);

                                    builder.setPositiveButton(
                                            "OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    finish();
                                                }
                                            });

                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    AscendApp.getInstance().mService.pairCallback = AscendApp.getInstance().pairCallback;
                                    AscendApp.getInstance().mService.dfuCallback = null;
                                    AscendApp.getInstance().mService.scan(true);
                                }

                            }
                        }, 14000);

                    }

                    break;
                case DEVICE_DISCONNECTED:
                    break;
                case FINISH_OAD:

                    // A failed update with no saved device to reconnect closes the screen, as a
                    // refused OAD mode does, instead of showing the success dialog. Otherwise it
                    // takes the same path as a successful one: status text, teardown and reconnect.
                    boolean isSuccess = (msg.arg1 == 1);
                    if (!isSuccess && TextUtils.isEmpty(AscendApp.getInstance().getUserInformation().getDeviceAddress())) {
                        finish();
                        break;
                    }
                    // Uses the same name rule as the 100% progress message, so "boot fd" devices
                    // show the type name.
                    if (TempoOTAActivity.deviceName.toLowerCase().contains("boot fd")) {
                        tv_status.setText("Reseting your " + AscendApp.getInstance().getTypeDeviceEnum(TempoOTAActivity.this).toString());
                    } else {
                        tv_status.setText("Reseting your " + TempoOTAActivity.deviceName);
                    }

                    connectDeviceAfterComplete();
                    break;
                case ENTER_OAD:
                    boolean isOADStarted = (msg.arg1 == 1);
                    // On success the upload starts 2 s later. Example: the device connects at 0 s,
                    // enter is requested at 4 s and the reply comes at 5 s, so a start is
                    // scheduled for 7 s. The 6 s fallback has already set startOADCalled, so the 7
                    // s start is skipped.
                    if (isOADStarted) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!startOADCalled) {
                                startOADCalled = true;
                                TempoOTAActivity.mOADManager.startOAD(AscendApp.getInstance().bleTaskList.serverFirmWareVersionLocal);
                                }
                            }
                        }, 2000);
                    } else {

                        // A refused OAD mode closes the screen, which through onDestroy restarts
                        // the app.
                        finish();

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every event is only turned into a message, so all view changes run in mHandler. Booleans are
     * packed into arg1 as 1 or 0.
     */
    private OADManagerCallback mOADManagerCallback = new OADManagerCallback() {

        @Override
        public void onProgress(int progress) {
            Message msg = mHandler.obtainMessage(UPDATE_PROGRESS);
            msg.arg1 = progress;
            msg.sendToTarget();
        }

        @Override
        public void didFinishOAD(boolean success) {
            Message msg = mHandler.obtainMessage(FINISH_OAD);
            msg.arg1 = success ? 1 : 0;
            msg.sendToTarget();
        }

        @Override
        public void didEnterOADMode(boolean success) {
            Message msg = mHandler.obtainMessage(ENTER_OAD);
            msg.arg1 = success ? 1 : 0;
            msg.sendToTarget();
        }

        @Override
        public void didConnectedDevice() {
            // Written before the message is posted, so the flag already matches the link when
            // DEVICE_CONNECTED is handled.
            isConnected = true;
            Message msg = mHandler.obtainMessage(DEVICE_CONNECTED);
            msg.sendToTarget();
        }

        @Override
        public void didDisconnectedDevice() {
            isConnected = false;
            Message msg = mHandler.obtainMessage(DEVICE_DISCONNECTED);
            msg.sendToTarget();
        }
    };



    @Override
    protected void onDestroy() {
        super.onDestroy();
        tempoOTAActivity = null;
        // An unfinished update is stopped and its link dropped. Exceptions from the manager are
        // swallowed so that the relaunch below still runs.
        if (mOADManager != null) {

            try {
                if(!completed) {
                    mOADManager.stopOAD();
                    mOADManager.removeCallback();
                    mOADManager.disconnect(deviceAddress);
                }


            } catch (Exception e) {
            }

        }
        else
        {

            // Gives the service back the saved device address and its pairing callback, and stops
            // DFU forwarding.
            AscendApp.getInstance().mService.dfuCallback = null;
            AscendApp.getInstance().deviceAddress = AscendApp.getInstance().getUserInformation().getDeviceAddress();
            AscendApp.getInstance().mService.pairCallback = AscendApp.getInstance().pairCallback;

        }

        // Schedule a relaunch of the app, then kill the process
        Intent mStartActivity = getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(getApplicationContext().getPackageName());
        int mPendingIntentId = 0;
        // Request code 0 with the launch intent of this package. The alarm fires 1 ms after the
        // current time, and System.exit(2) then ends the process.
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1, mPendingIntent);
        System.exit(2);


    }



    /**
     * Closes the OAD link, then chooses by saved device address. With an address, the service gets
     * it back and scans, with DFU events still coming here. Without one, which FINISH_OAD lets
     * through only on success, it shows the success dialog.
     */
    private void connectDeviceAfterComplete() {
        try {
            if (mOADManager != null) {
                mOADManager.stopOAD();
                mOADManager.removeCallback();
                mOADManager.disconnect(deviceAddress);

            }
            if (!TextUtils.isEmpty(AscendApp.getInstance().getUserInformation().getDeviceAddress())) {
                AscendApp.getInstance().deviceAddress = AscendApp.getInstance().getUserInformation().getDeviceAddress();
                AscendApp.getInstance().mService.pairCallback = AscendApp.getInstance().pairCallback;
                AscendApp.getInstance().mService.dfuCallback = dfuCallback;
                AscendApp.getInstance().mService.scan(true);
            } else {


                ContextThemeWrapper cw=null;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    cw = new ContextThemeWrapper(TempoOTAActivity.this, android.R.style.Theme_Holo_Light_Dialog);

                }
                else{
                    cw = new ContextThemeWrapper(TempoOTAActivity.this, android.R.style.Theme_Light_NoTitleBar);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                builder.setTitle("Congratulations");
                builder.setMessage("Your device has successfully been updated. Please reset your bluetooth.");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });


                AlertDialog alert = builder.create();
                alert.show();
                // Set before the dialog's OK calls finish, so onDestroy does not stop the
                // now-closed OAD session a second time.
                completed = true;
                // Clears the service's cached device data before scanning starts again.
                AscendApp.getInstance().mService.refreshDeviceCache();
                AscendApp.getInstance().mService.dfuCallback = null;
                AscendApp.getInstance().mService.pairCallback = AscendApp.getInstance().pairCallback;
                AscendApp.getInstance().mService.scan(true);


            }
        } catch (Exception ex) {
            // Any failure here is only logged. The status text stays on the reset message and no
            // dialog appears.
            ex.printStackTrace();
        }
    }

    DFUCallback dfuCallback = new DFUCallback() {
        @Override
        public void FoundDFUDevice(String name, String address) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void ConnectedDevice() {

        }

        @Override
        public void DisConnectedDevice() {
            // Rescans only before completion and only while an upload is marked as sending. The
            // flag is cleared first, so a repeated disconnect does not start a second scan.
            if (!completed) {
                if (sendingData) {
                    sendingData = false;
                    AscendApp.getInstance().mService.scan(true);
                }
            }
        }
    };

}
