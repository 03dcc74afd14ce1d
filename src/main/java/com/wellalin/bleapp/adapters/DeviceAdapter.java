/*
 * Lists Bluetooth devices, one device_element row each, showing the device address and name in
 * white text and reusing a row when the list passes one in. The paired and signal-strength labels
 * end up hidden on every row. A device without a name shows a fixed label in place of its address.
 */
package com.wellalin.bleapp.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellalin.bleapp.R;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
	Context mcontext;
	LayoutInflater inflater;
	List<BluetoothDevice> dev;

	public DeviceAdapter(Context context, List<BluetoothDevice> mdev) {
		mcontext = context;
		inflater = LayoutInflater.from(mcontext);
		dev = mdev;
	}

	@Override
	public int getCount() {
		return dev.size();
	}

	@Override
	public Object getItem(int position) {
		return dev.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift whenever the device list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View newView = convertView;

		if (newView == null) {
			// Inflated without a parent, so the inflater does not apply layout parameters from the
			// row's root element.
			newView = inflater.inflate(R.layout.device_element, null);
		}

		BluetoothDevice device = dev.get(position);
		final TextView tvadd = ((TextView) newView.findViewById(R.id.address));
		final TextView tvname = ((TextView) newView.findViewById(R.id.name));
		final TextView tvpaired = (TextView) newView.findViewById(R.id.paired);
		final TextView tvRssi = (TextView) newView.findViewById(R.id.rssi);

		tvRssi.setVisibility(View.VISIBLE);

		tvadd.setText(device.getAddress());
		tvname.setText(device.getName());

		// When the device reports no name, the address field is overwritten with a fixed label and
		// the name field stays empty.
		if (TextUtils.isEmpty(device.getName())) {
			tvadd.setText("Avia device");
		}
			tvname.setTextColor(Color.WHITE);
			tvadd.setTextColor(Color.WHITE);
			tvpaired.setTextColor(Color.WHITE);
			tvRssi.setTextColor(Color.WHITE);

			tvpaired.setVisibility(tvpaired.VISIBLE);
			tvpaired.setText("Connected");
			tvRssi.setVisibility(View.VISIBLE);
			// The last visibility call wins, so the rssi and paired labels are both left GONE even
			// though they were made visible just above.
			tvRssi.setVisibility(View.GONE);
			tvpaired.setVisibility(View.GONE);
		return newView;
	}
}
