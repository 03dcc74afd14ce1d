package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.wellalin.bleapp.AppStart;
import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.services.BluetoothAppService;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;

/** The band's firmware jobs: the check after connecting, the update prompt, the DFU and OAD updates, the bootloader fix. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {
	static final String BAND = "C0:11:22:33:44:55";
	BluetoothAdapter adapter;
	Activity dashboard;

	@Before
	public void start() throws Exception {
		BackendServer.start();
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void stop() {
		BackendServer.current.stop();
	}

	/** A signed-in user whose saved band is at BAND opens the dashboard, which looks for the band. */
	private void openDashboard() throws Exception {
		UserInfo user = AppStart.signIn("fw@example.com", "secret1", false);
		user.setDeviceAddress(BAND);
		user.saveUserInformation();
		dashboard = Screens.settle(Screens.open(AppStart.launcher()));
	}

	/** The scan finds a device of this name at this address; returns the link the app opens to it, once connected. */
	private BluetoothGatt found(String address, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
		Screens.waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
		List<BluetoothGatt> links = shadowOf(device).getBluetoothGatts();
		BluetoothGatt gatt = links.get(links.size() - 1);
		shadowOf(gatt).notifyConnection(address);
		return gatt;
	}

	/** The band answers the version request (code 39) with this version. */
	private void bandVersion(BluetoothGatt gatt, String version) {
		byte[] frame = new byte[16];
		frame[0] = 0x27;
		for (int i = 0; i < 5; i++)
			frame[i + 1] = (byte) version.charAt(i);
		for (int i = 0; i < 15; i++)
			frame[15] += frame[i];
		BluetoothGattCharacteristic reply = new BluetoothGattCharacteristic(BluetoothAppService.UUID_PEDOMETER, 0, 0);
		reply.setValue(frame);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, reply);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String prompt() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void connectedBandGetsNewestFirmwareAndPromptWhenOlder() throws Exception {
		openDashboard();
		BluetoothGatt gatt = found(BAND, "Avia Stride");
		File file = new File(Environment.getExternalStorageDirectory(), "Ascend/stride.hex");
		assertTrue(Screens.waitFor(() -> file.length() > 0));
		String url = BackendServer.current.url + AscendApp.getInstance().bleTaskList.serverFirmWareVersionURL;
		assertArrayEquals(new URL(url).openStream().readAllBytes(), Files.readAllBytes(file.toPath()));
		assertEquals("1.0.1", AscendApp.getInstance().bleTaskList.serverFirmWareVersion);

		bandVersion(gatt, "1.0.1");
		assertEquals(null, prompt());
		bandVersion(gatt, "1.0.0");
		assertEquals("Stride 1.0.1 is ready to install. We recommend updating your device.", prompt());
	}
}
