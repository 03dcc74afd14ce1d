/*
 * Drives a firmware update of the connected BLE device. onCreate registers mDfuUpdateReceiver for
 * local DFU broadcasts, installs dfuCallback on the app's service, and wraps the current device in
 * Tools.device. It then calls startUpdate, which sends the update command and starts a scan 500 ms
 * later. When the callback reports a DFU device, scanning stops and sendHex starts DddService with
 * the firmware file. Progress and error broadcasts flow into updateProgressBar, where negative
 * codes mark stages and other values are percentages. The completed and sendingData flags make a
 * transfer start once and let a disconnect or error restart the scan.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.dfunordic.DddService;
import com.wellalin.bleapp.dfunordic.RFLampDevice;
import com.wellalin.bleapp.dfunordic.Tools;
import com.wellalin.bleapp.tools.DFUCallback;

public class StrideOTAActivity extends Activity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	private static final String EXTRA_URI = "uri";
	/**
	 * Static handle set in onCreate and cleared in onDestroy; the delayed runnables check it so
	 * that they do nothing once the activity is destroyed.
	 */
	public static StrideOTAActivity strideOTAActivity;
	private Uri mFileStreamUri;
	private String mFilePath;
	/**
	 * sendHex sends "application/zip" only when this is 0, so the value 4 sends
	 * "application/octet-stream".
	 */
	private int mFileType = 4;
	/**
	 * Set only by progress code -6; once true, the receiver, updateProgressBar and both callbacks
	 * ignore further events, and back press finishes without asking.
	 */
	private boolean completed;
	Intent intent;
	/**
	 * True from the moment a found DFU device starts sendHex until a disconnect or an error
	 * broadcast clears it; it keeps a second service start from overlapping a running one.
	 */
	private boolean sendingData;

	/**
	 * Success dialog shown 9 seconds after completion; its OK button closes the activity.
	 */
	private void connectDeviceAfterComplete() {
		AlertDialog.Builder builder;
		// The same API-level theme choice is repeated for the failure and cancel dialogs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
		 else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar));
		}
		builder.setTitle("Congratulations");
		builder.setMessage("Your device has successfully been updated.");
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Installed on the app service in onCreate, and removed on completion and in onDestroy.
	 */
	DFUCallback dfuCallback = new DFUCallback() {
		@Override
		public void FoundDFUDevice(final String deviceName, final String address) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// The scan can report the DFU device more than once; only the first report
					// while idle starts a transfer, and the check and the set both run on the UI
					// thread.
					if (completed || sendingData)
						return;
					dialog.dismiss();
					sendingData = true;
					// Scanning is stopped before the DFU service is started with the found
					// address.
					AscendApp.getInstance().mService.scan(false);
					sendHex(deviceName, address);
				}
			});

		}

		@Override
		public void ConnectedDevice() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
			});
		}

		@Override
		public void DisConnectedDevice() {
			// Runs on the caller's thread, not the UI thread; it only acts during a transfer, and
			// clearing sendingData lets the next FoundDFUDevice start sendHex again.
			if (completed || !sendingData)
				return;
			// scan
			sendingData = false;
			AscendApp.getInstance().mService.scan(true);
		}
	};

	private String deviceName;
	private TextView tv_status;
	private ProgressDialog dialog;
	private ProgressBar progress_bar_upload;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stride_ota);

		// local path of the firmware file to upload
		mFilePath = AscendApp.getInstance().bleTaskList.serverFirmWareVersionLocal;
		mFileStreamUri = null;
		final IntentFilter filter = new IntentFilter();
		// The last two registered actions reach the receiver but their branches do nothing.
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		filter.addAction("onDescriptorWrite");
		setFinishOnTouchOutside(false);
		filter.addAction("com.light.ble.service.ACTION_GATT_DISCONNECTED");

		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.registerReceiver(mDfuUpdateReceiver, filter);
		dialog = new ProgressDialog(this);
		dialog.setTitle("Please wait.....");
		dialog.setCanceledOnTouchOutside(false);
		progress_bar_upload = (ProgressBar) findViewById(R.id.progress_bar_upload);
		progress_bar_upload.setProgress(0);
		tv_status = (TextView) findViewById(R.id.tv_status);
		// Clearing pairCallback and setting dfuCallback routes the service's device events here;
		// onDestroy and completion restore the app's pairCallback.
		AscendApp.getInstance().mService.pairCallback = null;
		AscendApp.getInstance().mService.dfuCallback = dfuCallback;
		deviceName = AscendApp.getInstance().bleTaskList.bluetoothDevice.getName();
		// startUpdate reads Tools.device, so this assignment must come before startUpdate.
		Tools.device = new RFLampDevice(this, AscendApp.getInstance().bleTaskList.bluetoothDevice); 
		AscendApp.getInstance().mDevice = null;
		// put the device into update mode
		startUpdate();
		strideOTAActivity = this;
		if (mFilePath != null) {
		}

	}

	@Override
	public void onClick(final View v) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs in order, and an exception in any step silently skips the steps after it.
		try {
			final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
			manager.unregisterReceiver(mDfuUpdateReceiver);		
			AscendApp.getInstance().mService.dfuCallback = null;

			AscendApp.getInstance().bleTaskList.deviceFirmWareVersion = null;
			AscendApp.getInstance().mService.pairCallback = AscendApp.getInstance().pairCallback;
			strideOTAActivity = null;
			if (Tools.device != null) {
				Tools.device.disconnectedDevice();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the update command to Tools.device, then starts scanning 500 ms later so that the
	 * restarted device can be found.
	 */
	private void startUpdate() {
		if (Tools.device != null) {
			Tools.device.sendUpdate();
			// wait for device restart
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AscendApp.getInstance().mService.scan(true);

				}
			}, 500);
		}

	}

	/**
	 * Negative values are stage codes and any other value is a percentage; for example progress 42
	 * with error false sets the bar to 42 and shows "Downloading 42%". An error code also goes
	 * through the switch, so a code equal to a stage value takes that case rather than the retry
	 * branch.
	 */
	private void updateProgressBar(final int progress, final int part, final int total, final boolean error) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (completed)
					return;

				// Completion timeline: at 200 ms onTransferCompleted runs and notification 283 is
				// cancelled, at 6000 ms the device is reconnected, at 9000 ms the success dialog
				// appears; the last two are skipped if the activity was destroyed by then.
				switch (progress) {
				case -6:
					progress_bar_upload.setProgress(100);
					completed = true;
					stopService(intent);
					tv_status.setText("Restarting your " + deviceName);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							onTransferCompleted();
							NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							manager.cancel(283);
						}
					}, 200);
					completed = true;
					stopService(intent);
					// Restores the app's normal callbacks and clears the stored device version
					// before the reconnect runs.
					AscendApp.getInstance().bleTaskList.deviceFirmWareVersion = null;
					AscendApp.getInstance().mService.pairCallback = AscendApp.getInstance().pairCallback;
					AscendApp.getInstance().mService.dfuCallback = null;
					AscendApp.getInstance().bleTaskList.deviceFirmWareVersion = null;
					AscendApp.getInstance().bleTaskList.detailInformationCallBack = AscendApp.getInstance().detailInformationCallBack;
					try {
						// Exceptions from disconnecting are ignored so that the progress reset and
						// the delayed steps still run.
						if (Tools.device != null) {
							Tools.device.disconnectedDevice();
						}
					} catch (Exception e) {
					}
					progress_bar_upload.setProgress(100);
					// Reconnect device after 6 seconds
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (strideOTAActivity != null) {
								// Reconnects by the address stored in the user information, not by
								// the DFU address.
								AscendApp.getInstance().reconnectDevice(AscendApp.getInstance().getUserInformation().getDeviceAddress(), StrideOTAActivity.this);
								 
							}
						}
					}, 6000);
					// show the upgrade success alert after 9 seconds
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (strideOTAActivity != null)
								runOnUiThread(new Runnable() {
									@Override
									public void run() {// push alert
										connectDeviceAfterComplete();
									}
								});
						}
					}, 9000);

					break;
				case -5:
					progress_bar_upload.setProgress(0);
					tv_status.setText("Restarting your " + deviceName);

					break;
				case -4:
					progress_bar_upload.setProgress(0);
					tv_status.setText("Preparing...");

					break;
				case -3:
				case -2:
					progress_bar_upload.setProgress(0);
					tv_status.setText("Preparing...");
					break;
				case -1:
					// Code -1 closes the "Please wait" dialog.
					dialog.cancel();
					progress_bar_upload.setProgress(0);
					tv_status.setText("Preparing...");
					break;
				// Failure: the status text changes, notification 283 is cancelled after 200 ms,
				// and a dialog whose OK button finishes the activity is shown.
				case -7:
					tv_status.setText("Downloading FW fail ...");

					// cancel notification
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							if (strideOTAActivity != null) {
								NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								manager.cancel(283);
							}
						}
					}, 200);

					// alert
					AlertDialog.Builder builder;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						builder = new AlertDialog.Builder(new ContextThemeWrapper(StrideOTAActivity.this, android.R.style.Theme_Holo_Light_Dialog));
					 else {
						builder = new AlertDialog.Builder(new ContextThemeWrapper(StrideOTAActivity.this, android.R.style.Theme_Light_NoTitleBar));
					}
					builder.setTitle("Fail");
					builder.setMessage("Upgrade FW fail. Please wait some minutes to resetting device.");
					builder.setCancelable(true);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					break;
				default:
					progress_bar_upload.setIndeterminate(false);
					if (error) {
						// try to scan again
						if (!completed && sendingData) {
							sendingData = false;
							AscendApp.getInstance().mService.scan(true);
						}
					} else {
						progress_bar_upload.setProgress(progress);
						tv_status.setText("Downloading " + progress + "%");				
					}
					break;
				}
			}
		});

	}

	protected void onTransferCompleted() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});

	}

	/**
	 * This method starts the service that will send the bin/hex/zip file to the DFU target.
	 */

	private void sendHex(final String deviceName, final String address) {

		// The intent is kept in a field because code -6 passes it to stopService.
		intent = new Intent(StrideOTAActivity.this, DddService.class);

		intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", deviceName);
		intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", address);
		intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", mFileType == 0 ? "application/zip" : "application/octet-stream");

		intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", mFilePath);

		intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", mFileType);
		// mFileStreamUri is set to null in onCreate and nothing in this class assigns it again, so
		// this extra is null.
		intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI", mFileStreamUri);

		startService(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		// args must carry a Uri under EXTRA_URI; null args would throw here.
		final Uri uri = args.getParcelable(EXTRA_URI);
		return new CursorLoader(this /* context */, uri /* uri */, null /* projection */, null /* selection */, null /* selectionArgs */, null /* sortOrder */);
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		// Only the first row is read; the display name and size are read and discarded.
		if (data != null && data.moveToNext()) {

			data.getString(data.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
			data.getInt(data.getColumnIndex(MediaStore.MediaColumns.SIZE));
			String filePath = null;

			final int dataIndex = data.getColumnIndex(MediaStore.MediaColumns.DATA);
			// getColumnIndex returns -1 when DATA is absent, and then mFilePath stays unchanged.
			if (dataIndex != -1) {
				filePath = data.getString(dataIndex);
			}

			if (!TextUtils.isEmpty(filePath)) {
				mFilePath = filePath;

			}

		}

	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
	}

	@Override
	public void onBackPressed() {
		// Before completion, back press asks first; "Yes" finishes, and onDestroy then restores
		// the callbacks and disconnects Tools.device.
		if (!completed) {
			// alert
			AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
			 else {
				builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar));
			}
			builder.setTitle("Avia");
			builder.setMessage("Would you like cancel?");
			builder.setCancelable(true);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
					finish();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			finish();
		}

	}

	/**
	 * Registered in onCreate on LocalBroadcastManager and unregistered in onDestroy; its handlers
	 * run on the main thread.
	 */
	public final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			// Once completed, late progress or error broadcasts are dropped.
			if (completed)
				return;
			if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
				final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				// A broadcast that carries no part extras counts as part 1 of 1.
				final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
				final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
				System.out.println(progress);
				updateProgressBar(progress, currentPart, totalParts, false);

			} else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
				// The error code is passed as the progress value with error true.
				final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				if (dialog != null)
					dialog.cancel();
				updateProgressBar(error, 0, 0, true);
				// We have to wait a bit before canceling notification.
				// This message will be processed earlier than
				// DFU service, that is still
				// working on background.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						manager.cancel(283);

					}
				}, 200);
			} else if ("onDescriptorWrite".equals(action)) {

			} else if ("com.light.ble.service.ACTION_GATT_DISCONNECTED".equals(action)) {

			}
		}
	};
}
