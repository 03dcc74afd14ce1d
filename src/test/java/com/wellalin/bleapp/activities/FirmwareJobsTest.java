package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnofen.oad.common.OADManager;
import com.wellalin.bleapp.AppStart;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.dfunordic.DddService;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.utils.DFUFixTool;

import no.nordicsemi.android.dfu.DfuBaseService;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.band.StandInBand;
import stubs.server.BackendServer;

/** The band's firmware jobs against the stand-in band: the check after connecting, the update prompt, the DFU and OAD updates, the bootloader fix. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {
	static final String BAND = "C0:11:22:33:44:55";
	BluetoothAdapter adapter;
	Activity dashboard;
	StandInBand band;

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
		band.shutdown();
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

	/**
	 * Lets the band and the app's threads work until cond holds (a minute at most), the main looper's clock keeping pace with
	 * the real one: the app's delays and its waits on the band's answers then run against each other as on a phone.
	 */
	private static boolean await(BooleanSupplier cond) throws InterruptedException {
		long start = System.currentTimeMillis(), passed = 0;
		while (passed < 60000) {
			long now = System.currentTimeMillis() - start;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - passed));
			passed = now;
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(10);
		}
		return false;
	}

	/** A signed-in user whose saved band is the band, switched on, opens the dashboard, which looks for it. */
	private void openDashboard() throws Exception {
		UserInfo user = AppStart.signIn("fw@example.com", "secret1", false);
		user.setDeviceAddress(BAND);
		user.saveUserInformation();
		band.powerOn();
		dashboard = Screens.settle(Screens.open(AppStart.launcher()));
	}

	/** The newest alert on screen (not a progress dialog), or null. */
	private static AlertDialog shown() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing() && dialogs.get(i) instanceof AlertDialog && !(dialogs.get(i) instanceof ProgressDialog))
				return (AlertDialog) dialogs.get(i);
		return null;
	}

	private static String prompt() {
		return shown() == null ? null : shadowOf(shown()).getMessage().toString();
	}

	/** Waits until the app holds the version the band runs (its dots dropped) and has checked it on the main thread. */
	private void versionRead() throws Exception {
		assertTrue(await(() -> band.firmware.replace(".", "").equals(AscendApp.getInstance().bleTaskList.deviceFirmWareVersion)));
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dashboard's sync link: the band's history is fetched again, then its version read. */
	private void sync() throws Exception {
		dashboard.findViewById(R.id.tv_reconnect).performClick();
		versionRead();
	}

	@Test
	public void connectedBandGetsNewestFirmwareAndPromptWhenOlder() throws Exception {
		band = new StandInBand(BAND, "Avia Stride");
		band.firmware = "1.0.2";
		openDashboard();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Ascend/stride.hex");
		assertTrue(await(() -> file.length() > 0));
		versionRead();
		String url = BackendServer.current.url + AscendApp.getInstance().bleTaskList.serverFirmWareVersionURL;
		assertArrayEquals(new URL(url).openStream().readAllBytes(), Files.readAllBytes(file.toPath()));
		assertEquals("1.0.1", AscendApp.getInstance().bleTaskList.serverFirmWareVersion);
		assertEquals(null, prompt());
		band.firmware = "1.0.1";
		sync();
		assertEquals(null, prompt());
		band.firmware = "1.0.0";
		sync();
		assertEquals("Stride 1.0.1 is ready to install. We recommend updating your device.", prompt());
	}

	/** The dashboard's prompt: Install, then Continue on the note that follows; returns the screen it starts. */
	private Intent install() {
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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

	/** The DFU service the screen starts next, once its scan finds the band's bootloader (the host runs it when the test does). */
	private static Intent dfuStarted(Activity screen) throws Exception {
		Intent[] started = new Intent[1];
		assertTrue(await(() -> {
			for (Intent next; (next = shadowOf(screen).getNextStartedService()) != null; )
				if (next.getComponent().getClassName().equals(DddService.class.getName()))
					return (started[0] = next) != null;
			return false;
		}));
		assertEquals("C0:11:22:33:44:56", started[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
		return started[0];
	}

	@Test
	public void strideUpdatesThroughDfuAndReconnects() throws Exception {
		band = new StandInBand(BAND, "Avia Stride");
		band.firmware = "1.0.0";
		openDashboard();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Ascend/stride.hex");
		// each served file's data: 4 bytes, then its version (101, 102) at bytes 4-5
		byte[][] images = { {1, 2, 3, 4, 101, 0}, {5, 6, 7, 8, 102, 0} };
		for (int round = 1; round <= 2; round++) {
			String version = "1.0." + round;
			// back on the dashboard after the first update, the user syncs: the band's version is read again
			if (round == 2)
				sync();
			assertTrue(await(() -> ("Stride " + version + " is ready to install. We recommend updating your device.").equals(prompt())));
			ActivityController<StrideOTAActivity> ota = Robolectric.buildActivity(StrideOTAActivity.class, install()).setup();
			List<String> status = shown((TextView) ota.get().findViewById(R.id.tv_status));
			// The band takes the update key on its command characteristic and restarts as its DFU bootloader.
			Intent dfu = dfuStarted(ota.get());
			assertTrue(band.inBootloader());
			assertEquals(round, band.received.stream().filter(f -> Arrays.equals(f, OADManager.OAD_KEY_STRING)).count());
			assertEquals(file.getPath(), dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
			assertArrayEquals(Files.readAllBytes(file.toPath()), new URL(BackendServer.current.url + "/files/firmware/stride/" + version + "/stride.hex").openStream().readAllBytes());
			Robolectric.buildService(DddService.class, dfu).create().startCommand(0, 1);
			assertTrue(await(() -> status.contains("Restarting your Avia Stride")));
			assertTrue(status.toString(), status.contains("Downloading 100%"));
			assertArrayEquals(images[round - 1], band.image);
			assertFalse(band.inBootloader());
			// A newer file is out; six seconds on, the app looks for the band again, connects and reads its new version.
			if (round == 1)
				BackendServer.current.addFirmware("stride", "1.0.2", ":060000000506070866007A\r\n:00000001FF\r\n".getBytes());
			assertTrue(await(() -> version.replace(".", "").equals(AscendApp.getInstance().bleTaskList.deviceFirmWareVersion)));
			assertEquals(BAND, AscendApp.getInstance().mDevice.getAddress());
			assertTrue(await(() -> "Your device has successfully been updated.".equals(prompt())));
			shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ota.pause().stop().destroy();
		}
	}

	/**
	 * The band took a file's plain image through OAD and runs it, at this version: its writes were the header (image bytes 4-11), then each
	 * block its index (little-endian) and 16 bytes.
	 */
	void assertTookImage(byte[] file, List<byte[]> writes, String version) throws Exception {
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
		byte[] image = Arrays.copyOfRange(aes.doFinal(file), 16, file.length);
		assertArrayEquals(Arrays.copyOfRange(image, 4, 12), Arrays.copyOf(writes.get(0), 8));
		assertEquals(1 + image.length / 16, writes.size());
		for (int i = 0; i < image.length / 16; i++) {
			byte[] block = new byte[18];
			block[0] = (byte) i;
			block[1] = (byte) (i >> 8);
			System.arraycopy(image, 16 * i, block, 2, 16);
			assertArrayEquals(block, writes.get(1 + i));
		}
		assertArrayEquals(image, band.image);
		assertEquals(version, band.firmware);
		assertFalse(band.inBootloader());
	}

	/** The fix dialog's Continue on screen from: the newest file of the type downloaded, then sent by OAD to the band; returns the file. */
	private byte[] fixThroughOad(Activity from, String type, String progress) throws Exception {
		assertTrue(await(() -> "Your device is in DFU mode. Do you want fix it?".equals(prompt())));
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> shadowOf(from).peekNextStartedActivity() != null));
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Ascend/" + type + ".key");
		String url = BackendServer.current.url + AscendApp.getInstance().bleTaskList.serverFirmWareVersionURL;
		assertArrayEquals(new URL(url).openStream().readAllBytes(), Files.readAllBytes(file.toPath()));
		Activity ota = Robolectric.buildActivity(TempoOTAActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		List<String> status = shown((TextView) ota.findViewById(R.id.tv_status));
		assertTrue(status.toString(), await(() -> status.contains("Reseting your " + type.toUpperCase())));
		assertTrue(status.toString(), status.contains(progress));
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void bootloaderFoundWhileReconnectingIsFixedThroughOad() throws Exception {
		AscendApp.setTypeDeviceEnum(RuntimeEnvironment.getApplication(), AscendEnums.TypeDevice.AIR);
		BackendServer.current.addFirmware("air", "1.0.2", BackendServer.oadImage(260, 102));
		band = new StandInBand(BAND, "Avia Air").bootMode();
		openDashboard();
		assertArrayEquals(BackendServer.oadImage(260, 102), fixThroughOad(dashboard, "air", "Downloading FW: 25%"));
		assertTookImage(BackendServer.oadImage(260, 102), band.received, "1.0.2");
	}

	@Test
	public void bootloaderPickedWhilePairingIsFixedThroughOad() throws Exception {
		band = new StandInBand(BAND, "Avia Tempo").bootMode().powerOn();
		Activity intro = Screens.settle(Screens.open(AppStart.launcher()));
		intro.findViewById(R.id.bt_reg_device_signin).performClick();
		intro.findViewById(R.id.tempo).performClick();
		intro.findViewById(R.id.bt_setup_microflow).performClick();
		Activity list = Screens.open(shadowOf(intro).getNextStartedActivity());
		ListView devices = list.findViewById(R.id.new_devices);
		assertTrue(await(() -> devices.getCount() == 1));
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		list.findViewById(R.id.btn_connect).performClick();
		shadowOf(intro).receiveResult(new Intent(intro, DeviceListActivity.class), Activity.RESULT_OK, null);
		byte[] file = new URL(BackendServer.current.url + "/files/firmware/tempo/1.0.1/tempo.bin").openStream().readAllBytes();
		assertArrayEquals(file, fixThroughOad(intro, "tempo", "Downloading FW: 50%"));
		assertTookImage(file, band.received, "1.0.1");
	}

	@Test
	public void bandOutsideItsBootloaderIsUnlockedThenSentTheImageOnce() throws Exception {
		band = new StandInBand(BAND, "Avia Tempo").powerOn();
		Activity intro = Screens.settle(Screens.open(AppStart.launcher()));
		new DFUFixTool(intro, band.device).showDialogFixDevice();
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> shadowOf(intro).peekNextStartedActivity() != null));
		Activity ota = Robolectric.buildActivity(TempoOTAActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
		assertTrue(await(() -> "Your device has successfully been updated. Please reset your bluetooth.".equals(prompt())));
		assertEquals(100, ((ProgressBar) ota.findViewById(R.id.progress_bar_upload)).getProgress());
		assertEquals("UNLOCK_KEY_HERE", new String(band.received.get(0), 0, 15));
		assertArrayEquals(OADManager.OAD_KEY_STRING, band.received.get(1));
		byte[] file = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Ascend/tempo.key").toPath());
		assertTookImage(file, band.received.subList(2, band.received.size()), "1.0.1");
	}

	@Test
	public void oadTransferEndsWhenTheBandGoesSilent() throws Exception {
		band = new StandInBand(BAND, "Avia Tempo").bootMode();
		band.silent = true;
		openDashboard();
		// The header write gets no answer: it times out, the first block finds the link busy, the transfer ends.
		fixThroughOad(dashboard, "tempo", "Downloading FW:0%");
		assertEquals(1, band.received.size());
		assertTrue(band.inBootloader());
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
	}

	@Test
	public void oadFailedWhilePairingIsNotShownAsSuccess() throws Exception {
		band = new StandInBand(BAND, "Avia Tempo").bootMode().powerOn();
		band.silent = true;
		Activity intro = Screens.settle(Screens.open(AppStart.launcher()));
		new DFUFixTool(intro, band.device).showDialogFixDevice();
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> shadowOf(intro).peekNextStartedActivity() != null));
		Activity ota = Robolectric.buildActivity(TempoOTAActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
		// no band saved to reconnect: the screen closes on the failed transfer
		assertTrue(await(() -> ota.isFinishing() || prompt() != null));
		assertEquals(null, prompt());
		assertTrue(band.inBootloader());
	}

	@Test
	public void fixWithNoFileToSendEndsItsDownload() throws Exception {
		band = new StandInBand(BAND, "Avia Tempo").bootMode();
		Activity intro = Screens.settle(Screens.open(AppStart.launcher()));
		// the listed file is gone from the server, then the server itself
		BackendServer.current.removeFile("/files/firmware/tempo/1.0.1/tempo.bin");
		for (int round = 0; round < 2; round++) {
			if (round == 1)
				BackendServer.current.stop();
			new DFUFixTool(intro, band.device).showDialogFixDevice();
			shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Dialog downloading = ShadowDialog.getLatestDialog();
			assertTrue(downloading instanceof ProgressDialog);
			assertTrue(await(() -> !downloading.isShowing()));
			assertEquals(null, shadowOf(intro).getNextStartedActivity());
		}
	}

	@Test
	public void bootloaderFoundFromSleepModeIsHeld() throws Exception {
		band = new StandInBand(BAND, "Avia Tempo").bootMode();
		UserInfo user = AppStart.signIn("fw@example.com", "secret1", true);
		user.setDeviceAddress(BAND);
		user.saveUserInformation();
		band.powerOn();
		assertEquals(SleepModeActivity.class, Screens.settle(Screens.open(AppStart.launcher())).getClass());
		// the sleep screen looks for the saved band and finds its bootloader
		assertTrue(await(() -> AscendApp.getInstance().mDevice != null));
		assertEquals("BOOT FD", AscendApp.getInstance().mDevice.getName());
	}

	@Test
	public void dfuErrorsScanForTheBootloaderAgain() throws Exception {
		band = new StandInBand(BAND, "Avia Stride");
		band.firmware = "1.0.0";
		openDashboard();
		assertTrue(await(() -> "Stride 1.0.1 is ready to install. We recommend updating your device.".equals(prompt())));
		StrideOTAActivity ota = Robolectric.buildActivity(StrideOTAActivity.class, install()).setup().get();
		TextView status = ota.findViewById(R.id.tv_status);
		Intent dfu = dfuStarted(ota);
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "Ascend/stride.hex").delete();
		for (int attempt = 0; attempt < 2; attempt++) {
			Robolectric.buildService(DddService.class, dfu).create().startCommand(0, 1);
			// The file is missing: the service reports an error and the screen finds the bootloader again.
			dfu = dfuStarted(ota);
			assertEquals("Preparing...", status.getText().toString());
		}
		assertTrue(band.inBootloader());
		assertEquals("1.0.0", band.firmware);
	}
}
