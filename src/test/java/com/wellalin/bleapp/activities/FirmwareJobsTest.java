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
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnofen.oad.common.BluetoothLe;
import com.evnofen.oad.common.GattInfo;
import com.evnofen.oad.common.OADManager;
import com.wellalin.bleapp.AppStart;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.dfunordic.DddService;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.services.BluetoothAppService;
import com.wellalin.bleapp.utils.DFUFixTool;

import no.nordicsemi.android.dfu.DfuBaseService;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackendServer;

/** The band's firmware jobs: the check after connecting, the update prompt, the DFU and OAD updates, the bootloader fix. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {
	static final String BAND = "C0:11:22:33:44:55";
	BluetoothAdapter adapter;
	Activity dashboard;

	@Before
	public void start() throws Exception {
		reset();
		BackendServer.start();
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void stop() throws Exception {
		BackendServer.current.stop();
		reset();
	}

	/** The update screens, the OAD library and the local broadcasts keep themselves in static fields; a new run starts without them. */
	static void reset() throws Exception {
		for (Field shared : new Field[] {OADManager.class.getDeclaredField("sharedInstance"), LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
			shared.setAccessible(true);
			shared.set(null, null);
		}
		TempoOTAActivity.mOADManager = null;
		TempoOTAActivity.tempoOTAActivity = null;
		StrideOTAActivity.strideOTAActivity = null;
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
		BluetoothDevice device = seen(address, name);
		Screens.waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
		List<BluetoothGatt> links = shadowOf(device).getBluetoothGatts();
		BluetoothGatt gatt = links.get(links.size() - 1);
		shadowOf(gatt).notifyConnection(address);
		return gatt;
	}

	private BluetoothDevice device(String address, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	/** The scan sees a device of this name at this address. */
	private BluetoothDevice seen(String address, String name) {
		BluetoothDevice device = device(address, name);
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
		return device;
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

		bandVersion(gatt, "1.0.2");
		assertEquals(null, prompt());
		bandVersion(gatt, "1.0.1");
		assertEquals(null, prompt());
		bandVersion(gatt, "1.0.0");
		assertEquals("Stride 1.0.1 is ready to install. We recommend updating your device.", prompt());
	}

	/** The dashboard's prompt: Install, then Continue on the note that follows; returns the screen it starts. */
	private Intent install() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return shadowOf(dashboard).getNextStartedActivity();
	}

	/** Records each status text a screen shows. */
	private static List<String> shown(TextView status) {
		List<String> texts = new ArrayList<>();
		status.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) { texts.add(s.toString()); }
		});
		return texts;
	}

	@Test
	public void strideUpdatesThroughDfuAndReconnects() throws Exception {
		openDashboard();
		BluetoothGatt gatt = found(BAND, "Avia Stride");
		for (String version : new String[] {"1.0.1", "1.0.2"}) {
			File file = new File(Environment.getExternalStorageDirectory(), "Ascend/stride.hex");
			assertTrue(Screens.waitFor(() -> version.equals(AscendApp.getInstance().bleTaskList.serverFirmWareVersion) && file.length() > 0));
			bandVersion(gatt, version.equals("1.0.1") ? "1.0.0" : "1.0.1");
			ActivityController<StrideOTAActivity> ota = Robolectric.buildActivity(StrideOTAActivity.class, install()).setup();
			List<String> status = shown((TextView) ota.get().findViewById(R.id.tv_status));
			// The band takes the update key on its command characteristic and restarts as its bootloader.
			List<BluetoothGatt> links = shadowOf(gatt.getDevice()).getBluetoothGatts();
			BluetoothGatt command = links.get(links.size() - 1);
			shadowOf(command).addDiscoverableService(commandService());
			shadowOf(command).notifyConnection(BAND);
			assertArrayEquals(OADManager.OAD_KEY_STRING, shadowOf(command).getLatestWrittenBytes());
			shadowOf(command).notifyDisconnection(BAND);
			shadowOf(gatt).notifyDisconnection(BAND);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			seen("C0:11:22:33:44:56", "DfuTarg");
			shadowOf(Looper.getMainLooper()).idle();
			Intent dfu;
			while (!(dfu = shadowOf(ota.get()).getNextStartedService()).getComponent().getClassName().endsWith("DddService")) {}
			assertEquals(file.getPath(), dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH"));
			assertEquals("C0:11:22:33:44:56", dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
			assertArrayEquals(Files.readAllBytes(file.toPath()), new URL(BackendServer.current.url + "/files/firmware/stride/" + version + "/stride.hex").openStream().readAllBytes());
			Robolectric.buildService(DddService.class, dfu).create().startCommand(0, 1);
			assertTrue(Screens.waitFor(() -> status.contains("Restarting your Avia Stride")));
			assertTrue(status.toString(), status.contains("Downloading 100%"));
			// A newer file is out; six seconds on, the app looks for the band again, connects and fetches it.
			if (version.equals("1.0.1"))
				BackendServer.current.addFirmware("stride", "1.0.2", ":0400000005060708DE\r\n:00000001FF\r\n".getBytes());
			ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
			gatt = found(BAND, "Avia Stride");
			assertEquals(BAND, AscendApp.getInstance().mDevice.getAddress());
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			assertEquals("Your device has successfully been updated.", prompt());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ota.pause().stop().destroy();
		}
	}

	/** The band's command service: fff6 takes commands. */
	static BluetoothGattService commandService() {
		BluetoothGattService service = new BluetoothGattService(BluetoothAppService.UUID_PEDOMETER_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothAppService.UUID_PEDOMETER_SEND, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		return service;
	}

	/** The band's OAD link: OAD and command services; answers its first writes with a notification; returns every write. */
	static List<byte[]> oadBand(BluetoothGatt gatt, String address, int answers) {
		BluetoothGattService oad = new BluetoothGattService(GattInfo.OAD_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		oad.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("f000ffc1-0451-4000-b000-000000000000"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		oad.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("f000ffc2-0451-4000-b000-000000000000"), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0));
		shadowOf(gatt).addDiscoverableService(oad);
		shadowOf(gatt).addDiscoverableService(commandService());
		shadowOf(gatt).notifyConnection(address);
		BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
		List<byte[]> writes = Collections.synchronizedList(new ArrayList<>());
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
				writes.add(ch.getValue().clone());
				if (writes.size() <= answers) new Thread(() -> {
					SystemClock.sleep(10);
					app.onCharacteristicChanged(g, ch);
				}).start();
			}
		});
		return writes;
	}

	/** An image as the OAD transfer reads it: a 16-byte prefix, then the image (length in 4-byte words at 6-7), AES-CBC with a zero key. */
	static byte[] oadImage(int blocks, int version) throws Exception {
		byte[] plain = new byte[16 + 16 * blocks];
		new Random(blocks).nextBytes(plain);
		plain[20] = (byte) version;
		plain[21] = 0;
		plain[22] = (byte) (4 * blocks);
		plain[23] = (byte) (4 * blocks >> 8);
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
		return aes.doFinal(plain);
	}

	/** Plain image bytes of a file as the band must receive them: each block its index (little-endian) and 16 bytes. */
	static void assertBlocks(byte[] file, List<byte[]> writes) throws Exception {
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
		byte[] image = Arrays.copyOfRange(aes.doFinal(file), 16, file.length);
		assertArrayEquals(new byte[] {image[4], image[5], image[6], image[7], image[8], image[9], image[10], image[11]}, Arrays.copyOf(writes.get(0), 8));
		assertEquals(1 + image.length / 16, writes.size());
		for (int i = 0; i < image.length / 16; i++) {
			byte[] block = new byte[18];
			block[0] = (byte) i;
			block[1] = (byte) (i >> 8);
			System.arraycopy(image, 16 * i, block, 2, 16);
			assertArrayEquals(block, writes.get(1 + i));
		}
	}

	/** The fix dialog's Continue on screen from: the newest file of the type downloaded, then sent by OAD to the band at BAND. */
	private List<byte[]> fixThroughOad(Activity from, String type, String progress, int answers) throws Exception {
		assertEquals("Your device is in DFU mode. Do you want fix it?", prompt());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		File file = new File(Environment.getExternalStorageDirectory(), "Ascend/" + type + ".key");
		String url = BackendServer.current.url + AscendApp.getInstance().bleTaskList.serverFirmWareVersionURL;
		assertArrayEquals(new URL(url).openStream().readAllBytes(), Files.readAllBytes(file.toPath()));
		Activity ota = Robolectric.buildActivity(TempoOTAActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		List<String> status = shown((TextView) ota.findViewById(R.id.tv_status));
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		List<BluetoothGatt> links = shadowOf(adapter.getRemoteDevice(BAND)).getBluetoothGatts();
		List<byte[]> writes = oadBand(links.get(links.size() - 1), BAND, answers);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		// Each block waits for the band's answer: a long image takes a while on a slow machine.
		BooleanSupplier done = () -> status.contains("Reseting your " + type.toUpperCase());
		assertTrue(Screens.waitFor(done) || Screens.waitFor(done) || Screens.waitFor(done));
		assertTrue(status.toString(), status.contains(progress));
		return writes;
	}

	@Test
	public void bootloaderFoundWhileReconnectingIsFixedThroughOad() throws Exception {
		AscendApp.setTypeDeviceEnum(RuntimeEnvironment.getApplication(), AscendEnums.TypeDevice.AIR);
		BackendServer.current.addFirmware("air", "1.0.2", oadImage(260, 2));
		openDashboard();
		seen(BAND, "BOOT FD");
		assertBlocks(oadImage(260, 2), fixThroughOad(dashboard, "air", "Downloading FW: 25%", 1000));
	}

	@Test
	public void bootloaderPickedWhilePairingIsFixedThroughOad() throws Exception {
		Activity intro = Screens.settle(Screens.open(AppStart.launcher()));
		intro.findViewById(R.id.bt_reg_device_signin).performClick();
		intro.findViewById(R.id.tempo).performClick();
		intro.findViewById(R.id.bt_setup_microflow).performClick();
		Activity list = Screens.open(shadowOf(intro).getNextStartedActivity());
		seen(BAND, "BOOT FD");
		shadowOf(Looper.getMainLooper()).idle();
		ListView devices = list.findViewById(R.id.new_devices);
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		list.findViewById(R.id.btn_connect).performClick();
		shadowOf(intro).receiveResult(new Intent(intro, DeviceListActivity.class), Activity.RESULT_OK, null);
		byte[] file = new URL(BackendServer.current.url + "/files/firmware/tempo/1.0.1/tempo.bin").openStream().readAllBytes();
		assertBlocks(file, fixThroughOad(intro, "tempo", "Downloading FW: 50%", 1000));
	}

	@Test
	public void bandOutsideItsBootloaderIsUnlockedThenSentTheImageOnce() throws Exception {
		Activity intro = Screens.settle(Screens.open(AppStart.launcher()));
		new DFUFixTool(intro, device(BAND, "Avia Tempo")).showDialogFixDevice();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null));
		Activity ota = Robolectric.buildActivity(TempoOTAActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		List<BluetoothGatt> links = shadowOf(adapter.getRemoteDevice(BAND)).getBluetoothGatts();
		List<byte[]> writes = oadBand(links.get(links.size() - 1), BAND, 1000);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(Screens.waitFor(() -> writes.size() == 2) && BluetoothLe.getInstance().waitIdle(1000));
		assertEquals("UNLOCK_KEY_HERE", new String(writes.get(0), 0, 15));
		assertArrayEquals(OADManager.OAD_KEY_STRING, writes.get(1));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(Screens.waitFor(() -> "Your device has successfully been updated. Please reset your bluetooth.".equals(prompt())));
		assertEquals(100, ((ProgressBar) ota.findViewById(R.id.progress_bar_upload)).getProgress());
		assertBlocks(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Ascend/tempo.key").toPath()), writes.subList(2, writes.size()));
	}

	@Test
	public void oadTransferEndsWhenTheBandGoesSilent() throws Exception {
		openDashboard();
		seen(BAND, "BOOT FD");
		// The header write gets no answer: it times out, the first block finds the link busy, the transfer ends.
		assertEquals(1, fixThroughOad(dashboard, "tempo", "Downloading FW:0%", 0).size());
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
	}

	@Test
	public void dfuErrorsScanForTheBootloaderAgain() throws Exception {
		openDashboard();
		BluetoothGatt gatt = found(BAND, "Avia Stride");
		File file = new File(Environment.getExternalStorageDirectory(), "Ascend/stride.hex");
		assertTrue(Screens.waitFor(() -> file.length() > 0));
		bandVersion(gatt, "1.0.0");
		StrideOTAActivity ota = Robolectric.buildActivity(StrideOTAActivity.class, install()).setup().get();
		TextView status = ota.findViewById(R.id.tv_status);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The DFU service reports that it switches the band into DFU mode.
		LocalBroadcastManager.getInstance(ota).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, -3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Preparing...", status.getText().toString());
		file.delete();
		for (int attempt = 0; attempt < 2; attempt++) {
			seen("C0:11:22:33:44:56", "DfuTarg");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
			Intent dfu;
			while (!(dfu = shadowOf(ota).getNextStartedService()).getComponent().getClassName().endsWith("DddService")) {}
			Robolectric.buildService(DddService.class, dfu).create().startCommand(0, 1);
			// The file is missing: the service reports an error and the screen looks for the bootloader again.
			assertTrue(Screens.waitFor(() -> shadowOf(adapter).getLeScanCallbacks().size() == 1));
			assertEquals("Preparing...", status.getText().toString());
		}
	}
}
