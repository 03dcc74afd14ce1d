/*
 * Lets the user pick a Bluetooth device of the configured type and leaves it in the static
 * bluetoothDevice for the caller. onStart clears that field and installs pairCallbackDeviceList on
 * the shared service. onResume calls populateList, which resets the list, adds matching bonded
 * devices and starts a scan. Scan results come back through AddDeviceToShow into addDevice, which
 * filters by name, skips addresses already listed and updates the adapter on the UI thread. A row
 * click records selectedPosition; the connect button runs SelectDevice, which stops the scan and
 * finishes, and onDestroy also stops the scan.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.adapters.DeviceAdapter;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.tools.PairCallback;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DeviceListActivity extends Activity {

	private static final String TAG = "DeviceListActivity";

	// Device chosen by the user, read by the caller after this activity finishes
	public static BluetoothDevice bluetoothDevice;

	private DeviceAdapter deviceAdapter;
	/**
	 * Keyed by device address and used only to reject duplicates; deviceList keeps the display
	 * order that adapter positions and selectedPosition index into.
	 */
	private HashMap<String, BluetoothDevice> listedDevices = new HashMap<String, BluetoothDevice>();
	private List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();

	private ListView listView;
	private TextView mEmptyList;
	ImageView btn_back;
	private Button btn_connect;
	private AbelRegularTextView tv_device_name;

	// Member fields
	public BluetoothAdapter mBtAdapter = null;

	/**
	 * The two handlers that do work both move to the UI thread through runOnUiThread before
	 * touching views or the list.
	 */
	public PairCallback pairCallbackDeviceList = new PairCallback() {
		@Override
		public void ReadyToWork(BluetoothDevice device) {
			showBluetoothStatus();
		}

		@Override
		public void AddDeviceToShow(BluetoothDevice device) {
			addDevice(device);
		}

		@Override
		public void connected(BluetoothDevice device) {
		}

		@Override
		public void disconnected(BluetoothDevice device) {
		}

		@Override
		public void connectFail(BluetoothDevice device) {
		}
	};

	/**
	 * selectedPosition is the list position clicked last; -1 means nothing is selected yet. The scan is
	 * stopped before finishing so no more results arrive.
	 */
	public void SelectDevice() {
		if (selectedPosition != -1) {
			bluetoothDevice = deviceList.get(selectedPosition);
			AscendApp.getInstance().mService.scan(false);
			finish();
		} else
			ToastUtils.showToast(this, "Select device to Connect.");
	}

	/**
	 * Accepts a name that contains "avia" and also the type label from tv_device_name, ignoring
	 * case; otherwise a "boot fd" name is accepted only while the label contains "tempo". For
	 * example, with label "Tempo", "AVIA Tempo 01" and "Boot FD" are both listed, while with
	 * "Stride" the "Boot FD" device is ignored.
	 */
	private void addDevice(final BluetoothDevice mBluetoothDevice) {
		runOnUiThread(new Runnable() {
			public void run() {

				if (mBluetoothDevice != null)
				{
					try {
						Log.e("tv_device_name", mBluetoothDevice.getName());
						if (mBluetoothDevice.getName() != null) {
							if (mBluetoothDevice.getName().toLowerCase().contains("avia") && mBluetoothDevice.getName().toLowerCase().contains(tv_device_name.getText().toString().toLowerCase())) {
								if (!listedDevices.containsKey(mBluetoothDevice.getAddress())) {
									mEmptyList.setVisibility(View.GONE);
									deviceList.add(mBluetoothDevice);
									listedDevices.put(mBluetoothDevice.getAddress(), mBluetoothDevice);
									deviceAdapter.notifyDataSetChanged();
								}
							} else {
								// Devices in bootloader mode are only offered for Tempo
								if (!listedDevices.containsKey(mBluetoothDevice.getAddress()) && mBluetoothDevice.getName().toLowerCase().contains("boot fd") && tv_device_name.getText().toString().toLowerCase().contains("tempo")) {
									mEmptyList.setVisibility(View.GONE);
									deviceList.add(mBluetoothDevice);
									listedDevices.put(mBluetoothDevice.getAddress(), mBluetoothDevice);
									deviceAdapter.notifyDataSetChanged();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The default adapter is used for the bonded-device list, while the enabled check goes
		// through the service's own adapter.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!AscendApp.getInstance().mService.mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 2 is matched in onActivityResult, which refills the list once the user
			// has turned Bluetooth on.
			startActivityForResult(enableIntent, 2);
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setFinishOnTouchOutside(false);

		setContentView(R.layout.activity_device_list);

		tv_device_name = (AbelRegularTextView) findViewById(R.id.tv_device_name);
		// The label set here is also the substring that addDevice and populateList require in
		// device names, so changing these strings changes which devices appear.
		switch (AscendApp.getTypeDeviceEnum(this)) {
			case STRIDE:
				tv_device_name.setText("Stride");
				break;
			case TEMPO:
				tv_device_name.setText("Tempo");
				break;
			case TOUCH:
				tv_device_name.setText("Touch");
				break;
			case AIR:
				tv_device_name.setText("Air");
				break;
			default:
				break;
		}

		btn_back = (ImageView) findViewById(R.id.btn_back);
		mEmptyList = (TextView) findViewById(R.id.empty);
		btn_connect = (Button) findViewById(R.id.btn_connect);

	}


	@Override
	protected void onResume() {
		super.onResume();
		populateList();
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		btn_connect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectDevice();
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 2) {
			populateList();
		}
	}

	private void populateList() {
		// Fresh collections and a fresh adapter drop devices from the previous round, and with
		// them the selection.
		deviceList = new ArrayList<BluetoothDevice>();
		listedDevices = new HashMap<String, BluetoothDevice>();
		selectedPosition = -1;

		// The adapter wraps this exact deviceList instance, so entries added by addDevice appear
		// after notifyDataSetChanged; swapping the list without a new adapter would leave the view
		// showing the old list.
		deviceAdapter = new DeviceAdapter(this, deviceList);

		listView = (ListView) findViewById(R.id.new_devices);
		listView.setAdapter(deviceAdapter);
		listView.setOnItemClickListener(mDeviceClickListener);

		// Show already bonded devices first, then start scanning for new ones
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		for (BluetoothDevice bluetoothDevice : pairedDevices) {
			// Unnamed devices and names of 7 characters or fewer are skipped, and "avia" must
			// appear within the first 7 characters, a stricter test than the one for scanned
			// devices.
			if(bluetoothDevice.getName() != null && bluetoothDevice.getName().length() > 7)
				if (bluetoothDevice.getName().substring(0, 7).toLowerCase().contains("avia") &&
						bluetoothDevice.getName().toLowerCase().contains(tv_device_name.getText().toString().toLowerCase())) {
					// addDevice applies its own filter and duplicate check as well. For example,
					// "AVIA-Stride" is 11 characters, its first 7 are "AVIA-St", which contain
					// "avia", so it passes here.
					addDevice(bluetoothDevice);

				}
		}
		// Devices found by the scan arrive later through pairCallbackDeviceList.AddDeviceToShow.
		AscendApp.getInstance().mService.scan(true);
	}

	private void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}


	// Highlights the selected row and remembers its position
	private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// getChildAt indexes the visible rows: the previous row is found from the first
			// visible position, and is left alone once scrolled out of view.
			v.setBackgroundColor(Color.DKGRAY);
			v.setSelected(true);

			if (selectedPosition != -1) {
				View previous = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
				if (selectedPosition != position && previous != null)
					previous.setBackgroundColor(Color.BLACK);
			}
			selectedPosition = position;
		}
	};

	/**
	 * Indexes deviceList; populateList sets it back to -1 whenever the list is rebuilt.
	 */
	private int selectedPosition = -1;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the scan so results are not reported for a list that no longer exists.
		AscendApp.getInstance().mService.scan(false);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Cleared on each start, so leaving through the back button without pressing connect gives
		// the caller null.
		bluetoothDevice = null;

		// The service holds a single pairCallback, so this replaces whatever listener was set
		// before.
		AscendApp.getInstance().mService.pairCallback = pairCallbackDeviceList;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void showBluetoothStatus() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A warning is shown only when the service exists and its
				// checkbluetoothdeviceCorrect check returns false.
				if (AscendApp.getInstance().mService != null && !AscendApp.getInstance().mService.checkbluetoothdeviceCorrect()) {
					ToastUtils.showToast(DeviceListActivity.this,
							"Please reset your bluetooth");
				}
			}
		});
	}
}
