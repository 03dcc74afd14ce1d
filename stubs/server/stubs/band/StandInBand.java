// Stand-in for the fitness band, a Bluetooth LE device that can't be had here: under Robolectric's Bluetooth shadows it
// advertises its name, offers the fff0 service and answers the app's 16-byte command frames from the history it holds;
// it takes new firmware as the band does, through its DFU bootloader (Stride, Touch) or through OAD (Tempo, Air).
package stubs.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import com.evnofen.oad.common.OADManager;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * A band in range of the phone. Frames: byte 0 the code, byte 15 the low byte of the sum of bytes 0..14; frames with a
 * wrong sum are kept in {@link #received} but not answered. History: per day back from today, 96 quarter-hour slots,
 * each steps or 8 sleep activity levels (below 4 asleep, 4-14 awake, 15 and up active). Answers go out on the band's
 * own thread, as a radio's do.
 * <p>
 * Firmware: an image carries its version at bytes 4-5 (little-endian, where an OAD image header has it). A Stride or
 * Touch band takes the update key on fff6 and restarts into its DFU bootloader, which takes the image the DFU service
 * sends. A Tempo or Air band also offers the OAD service (ffc1 the image header, ffc2 its 16-byte blocks), open in boot
 * mode, or once the unlock key and then the update key are written to fff6. An image received whole, the band keeps
 * it and restarts into it under its own name and address.
 */
public class StandInBand {
	public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
	public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final UUID OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	private static final UUID HEADER = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	private static final UUID BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
	/** The unlock key (a placeholder, as in the app) that lets the update key written next open the band's OAD. */
	private static final byte[] UNLOCK = Arrays.copyOf("UNLOCK_KEY_HERE".getBytes(), 16);

	static {
		UNLOCK[15] = (byte) sum(UNLOCK);
	}

	public final String address, name;
	public final BluetoothDevice device;
	/** Every frame the app wrote to the band, in order. */
	public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
	/** What the app set: profile (height cm, weight kg, stride cm, age, gender 1 male), clock, goal, alarm. */
	public int[] profile;
	public String clock, alarm, firmware = "1.2.3";
	public int goal = -1;
	/** Sleep mode (0x49 01 01) or activity mode (0x49 01 02). */
	public boolean sleeping;
	/** Numbers shown on the band: "sms:NUMBER" or "call:NUMBER". */
	public final List<String> notices = Collections.synchronizedList(new ArrayList<String>());
	/** Command codes this band's firmware leaves unanswered. */
	public final Set<Integer> unanswered = Collections.synchronizedSet(new HashSet<Integer>());
	/** The image the band runs, as it received it (null: the one it was made with). */
	public volatile byte[] image;
	/** A band gone silent hears the app's writes but sends nothing back. */
	public volatile boolean silent;

	private final int[][] steps = new int[40][];
	private final int[][][] sleep = new int[40][][];
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ExecutorService radio = Executors.newSingleThreadExecutor(StandInBand::daemon);
	private ScheduledExecutorService air;
	private volatile boolean on, advertPending, streaming;
	/** The newest link, which answers go out on; the links open, and those the band dropped whose app hears it yet. */
	private volatile BluetoothGatt gatt;
	private final Set<BluetoothGatt> links = ConcurrentHashMap.newKeySet(), dropped = ConcurrentHashMap.newKeySet();
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notify;
	/** Tempo and Air bands update through OAD, Stride and Touch bands through a DFU bootloader at dfuAddress. */
	private final boolean oad;
	private final String dfuAddress;
	/** In a bootloader, the device it advertises as; null while the band runs its image. */
	private volatile BluetoothDevice loader;
	/** The unlock key came last; the OAD takes an image; the image it is taking. */
	private volatile boolean unlocked, open;
	private byte[] incoming;

	public StandInBand(String address, String name) {
		this.address = address;
		this.name = name;
		// the phone's own device at this address, which the app also reaches by address
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		oad = name.matches("(?i).*(tempo|air).*");
		// a Nordic DFU bootloader advertises at the band's address plus one
		dfuAddress = address.substring(0, 15) + String.format("%02X", Integer.parseInt(address.substring(15), 16) + 1 & 0xFF);
	}

	/** Steps walked in one quarter hour of the day daysBack days ago. */
	public synchronized StandInBand steps(int daysBack, int slot, int count) {
		day(daysBack)[slot] = count;
		return this;
	}

	/** A quarter hour worn in bed: its 8 activity levels. */
	public synchronized StandInBand sleep(int daysBack, int slot, int... levels) {
		day(daysBack);
		sleep[daysBack][slot] = levels;
		return this;
	}

	/** Puts the band in range: it advertises while not connected and accepts a connection. */
	public StandInBand powerOn() {
		if (!on) {
			air = Executors.newSingleThreadScheduledExecutor(StandInBand::daemon);
			air.scheduleWithFixedDelay(this::advertise, 0, 50, TimeUnit.MILLISECONDS);
		}
		on = true;
		return this;
	}

	/** Takes the band out of range: a connection is lost and nothing more is heard from it. */
	public void powerOff() {
		if (on)
			air.shutdownNow();
		on = false;
		drop();
	}

	// The band lets go of its links: each one's app hears of the loss.
	private void drop() {
		gatt = null;
		streaming = false;
		for (BluetoothGatt link : links) {
			dropped.add(link);
			radio.execute(() -> shadowOf(link).notifyDisconnection(address));
		}
		links.clear();
	}

	/** Puts the band in boot mode, as an update cut short leaves it: it advertises "BOOT FD" and its OAD is open. */
	public StandInBand bootMode() {
		drop();
		shadowOf(device).setName("BOOT FD");
		loader = device;
		open = true;
		return this;
	}

	/** In its DFU bootloader or in boot mode. */
	public boolean inBootloader() {
		return loader != null;
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "band");
		t.setDaemon(true);
		return t;
	}

	/** Adds the band to the phone's bonded (paired) devices. */
	public StandInBand bond() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return this;
	}

	/** The wearer walks: steps land in today's current quarter hour and, while streaming, a live frame goes out. */
	public void walk(int count) {
		java.util.Calendar now = java.util.Calendar.getInstance();
		synchronized (this) {
			day(0)[now.get(java.util.Calendar.HOUR_OF_DAY) * 4 + now.get(java.util.Calendar.MINUTE) / 15] += count;
		}
		if (streaming)
			radio.execute(this::sendLive);
	}

	public boolean connected() {
		return gatt != null;
	}

	/** The last frame written with this code, or null. */
	public byte[] last(int code) {
		synchronized (received) {
			for (int i = received.size() - 1; i >= 0; i--)
				if ((received.get(i)[0] & 0xFF) == code)
					return received.get(i);
		}
		return null;
	}

	/** Stops the band's threads at once, with no notice to the phone (end of a test). */
	public void shutdown() {
		if (on)
			air.shutdownNow();
		on = false;
		gatt = null;
		radio.shutdownNow();
		DfuBaseService.targets.remove(dfuAddress);
	}

	private int[] day(int daysBack) {
		if (steps[daysBack] == null) {
			steps[daysBack] = new int[96];
			sleep[daysBack] = new int[96][];
		}
		return steps[daysBack];
	}

	private void advertise() {
		if (!on || gatt != null || advertPending)
			return;
		advertPending = true;
		BluetoothDevice as = loader != null ? loader : device;
		byte[] n = as.getName().getBytes();
		byte[] record = new byte[5 + n.length];
		record[0] = 2;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (n.length + 1);
		record[4] = 0x09;
		System.arraycopy(n, 0, record, 5, n.length);
		main.post(() -> {
			advertPending = false;
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (on && gatt == null && adapter.isEnabled())
				for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
					scan.onLeScan(as, -60, record);
		});
	}

	// A phone's connectGatt: the band offers its services and takes the app's callback behind its radio. In its DFU
	// bootloader it is reached at the bootloader's address only.
	private void accept(BluetoothGatt link) {
		if (!on || loader != null && loader != device)
			return;
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic(service, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
		BluetoothGattCharacteristic out = characteristic(service, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		shadowOf(link).addDiscoverableService(service);
		shadowOf(link).allowCharacteristicNotification(out);
		BluetoothGattCharacteristic block = null;
		if (oad) {
			BluetoothGattService transfer = new BluetoothGattService(OAD, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			BluetoothGattCharacteristic header = characteristic(transfer, HEADER,
					BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
			block = characteristic(transfer, BLOCK, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
			shadowOf(link).addDiscoverableService(transfer);
			shadowOf(link).allowCharacteristicNotification(header);
			shadowOf(link).allowCharacteristicNotification(block);
		}
		app = shadowOf(link).getGattCallback();
		notify = out;
		streaming = false;
		shadowOf(link).setGattCallback(new Radio(app, block));
		gatt = link;
		links.add(link);
		// the phone hears of the connection once its connectGatt call (made on the main thread) has returned
		main.post(() -> radio.execute(() -> shadowOf(link).notifyConnection(address)));
	}

	// A characteristic of the service; one that notifies has its client configuration descriptor.
	private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
			c.addDescriptor(new BluetoothGattDescriptor(CCC,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(c);
		return c;
	}

	/** Stands between the phone's GATT and one link's app callback: what the band hears and says goes through here. */
	private class Radio extends BluetoothGattCallback {
		private final BluetoothGattCallback app;
		private final BluetoothGattCharacteristic block;

		Radio(BluetoothGattCallback app, BluetoothGattCharacteristic block) {
			this.app = app;
			this.block = block;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
			if (state == BluetoothGatt.STATE_CONNECTED || dropped.remove(g)) {
				// the band's own notice: connected, or the link lost once
				app.onConnectionStateChange(g, status, state);
				return;
			}
			// the app let go: the notice comes later, unless the app has closed the link by then
			links.remove(g);
			if (g == gatt) {
				gatt = null;
				streaming = false;
			}
			radio.execute(() -> {
				if (!shadowOf(g).isClosed())
					app.onConnectionStateChange(g, status, state);
			});
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			radio.execute(() -> app.onServicesDiscovered(g, status));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			radio.execute(() -> app.onDescriptorWrite(g, d, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] frame = c.getValue().clone();
			received.add(frame);
			radio.execute(() -> {
				// a connection interval passes before the band's response
				LockSupport.parkNanos(5000000);
				app.onCharacteristicWrite(g, c, status);
				if (g != gatt)
					return;
				if (c.getUuid().equals(WRITE))
					command(frame);
				else if (open)
					oad(g, c.getUuid().equals(HEADER), frame);
			});
		}

		// A write to ffc1 or ffc2 while the OAD is open. The header (image bytes 4-11: version, length in 4-byte words,
		// id) makes room for the image; each block (its index, little-endian, then 16 bytes) lands in it. The band asks
		// for the next block on ffc2; after the last it runs the image.
		private void oad(BluetoothGatt g, boolean header, byte[] v) {
			int next = 0;
			if (header)
				incoming = new byte[4 * ((v[2] & 0xFF) | (v[3] & 0xFF) << 8)];
			else {
				next = ((v[0] & 0xFF) | (v[1] & 0xFF) << 8) + 1;
				System.arraycopy(v, 2, incoming, 16 * next - 16, 16);
			}
			if (16 * next >= incoming.length)
				run(incoming);
			else if (!silent) {
				block.setValue(new byte[] { (byte) next, (byte) (next >> 8) });
				app.onCharacteristicChanged(g, block);
			}
		}
	}

	// A write to fff6. The update key sends a DFU band into its bootloader; on an OAD band, written right after the
	// unlock key, it opens the OAD. Other frames are commands, which a bootloader leaves unanswered.
	private void command(byte[] f) {
		boolean key = Arrays.equals(f, OADManager.OAD_KEY_STRING);
		if (key && !oad)
			dfuBootloader();
		else if (key && unlocked)
			open = true;
		else if (loader == null && f.length == 16 && (f[15] & 0xFF) == sum(f))
			answer(f);
		unlocked = Arrays.equals(f, UNLOCK);
	}

	// The band restarts into its DFU bootloader: "DfuTarg" at dfuAddress, which takes the image the DFU service sends.
	private void dfuBootloader() {
		BluetoothDevice target = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dfuAddress);
		shadowOf(target).setName("DfuTarg");
		drop();
		loader = target;
		DfuBaseService.targets.put(dfuAddress, this::run);
	}

	// An image received whole: the band keeps it and restarts into it, under its own name and address.
	private void run(byte[] img) {
		DfuBaseService.targets.remove(dfuAddress);
		drop();
		image = img;
		firmware = version(img);
		open = false;
		shadowOf(device).setName(name);
		loader = null;
	}

	// An image's version, said with dots between its digits (102 is "1.0.2"), as the app reads it back without them.
	private static String version(byte[] img) {
		return String.valueOf((img[4] & 0xFF) | (img[5] & 0xFF) << 8).replaceAll("\\B", ".");
	}

	private static int sum(byte[] frame) {
		int sum = 0;
		for (int i = 0; i < 15; i++)
			sum += frame[i];
		return sum & 0xFF;
	}

	private void send(int... bytes) {
		byte[] frame = new byte[16];
		for (int i = 0; i < bytes.length; i++)
			frame[i] = (byte) bytes[i];
		frame[15] = (byte) sum(frame);
		BluetoothGatt link = gatt;
		if (link == null || silent)
			return;
		notify.setValue(frame);
		app.onCharacteristicChanged(link, notify);
	}

	private static int bcd(byte b) {
		return (b >> 4 & 0x0F) * 10 + (b & 0x0F);
	}

	private void answer(byte[] f) {
		int code = f[0] & 0xFF;
		if (unanswered.contains(code))
			return;
		switch (code) {
		case 0x01:
			clock = String.format("20%02d-%02d-%02d %02d:%02d:%02d", bcd(f[1]), bcd(f[2]), bcd(f[3]), bcd(f[4]), bcd(f[5]), bcd(f[6]));
			send(0x01);
			break;
		case 0x02:
			profile = new int[] { f[1] & 0xFF, f[2] & 0xFF, f[3] & 0xFF, f[4] & 0xFF, f[5] & 0xFF };
			send(0x02);
			break;
		case 0x09:
			streaming = true;
			sendLive();
			break;
		case 0x0B:
			goal = (f[1] & 0xFF) << 16 | (f[2] & 0xFF) << 8 | f[3] & 0xFF;
			send(0x0B);
			break;
		case 0x23:
			alarm = String.format("%02d:%02d", bcd(f[3]), bcd(f[4]));
			send(0x23);
			break;
		case 0x27:
			byte[] v = firmware.getBytes();
			send(0x27, v[0], v.length > 1 ? v[1] : 0, v.length > 2 ? v[2] : 0, v.length > 3 ? v[3] : 0, v.length > 4 ? v[4] : 0);
			break;
		case 0x43:
			sendDetail(f[1] & 0xFF);
			break;
		case 0x07:
			sendSummary(f[1] & 0xFF);
			break;
		case 0x49:
			sleeping = f[2] == 0x01;
			send(0x49, f[1], f[2]);
			break;
		case 0x4D:
			StringBuilder number = new StringBuilder();
			for (int i = 3; i < 15 && f[i] != 0; i++)
				number.append((char) f[i]);
			notices.add((f[1] == 0x02 ? "call:" : "sms:") + number);
			break;
		default:
			break;
		}
	}

	// One day's 96 slots, or a single "no data" frame for a day the band doesn't hold.
	private void sendDetail(int d) {
		int[] day;
		int[][] nights;
		synchronized (this) {
			if (d >= steps.length || steps[d] == null) {
				send(0x43, 0xFF);
				return;
			}
			day = steps[d].clone();
			nights = sleep[d].clone();
		}
		for (int slot = 0; slot < 96; slot++) {
			int[] levels = nights[slot];
			if (levels != null)
				send(0x43, 0xF0, d, 0, 0, slot, 1, levels[0], levels[1], levels[2], levels[3], levels[4], levels[5], levels[6], levels[7]);
			else
				send(0x43, 0xF0, d, 0, 0, slot, 0, 0, 0, day[slot] & 0xFF, day[slot] >> 8);
		}
	}

	// The day's totals in two frames: steps and calories, then distance and active minutes.
	private void sendSummary(int d) {
		int total = 0, active = 0;
		synchronized (this) {
			if (d < steps.length && steps[d] != null)
				for (int n : steps[d]) {
					total += n;
					active += n > 0 ? 15 : 0;
				}
		}
		int cal = calories(total), dist = distance(total);
		send(0x07, 0x00, d, 0, 0, 0, total >> 16, total >> 8, total, 0, 0, 0, cal >> 16, cal >> 8, cal);
		send(0x07, 0x01, d, 0, 0, 0, dist >> 16, dist >> 8, dist, active >> 8, active);
	}

	// Live readout of today: steps, calories x100, distance in tens of metres.
	private void sendLive() {
		int total = 0;
		synchronized (this) {
			if (steps[0] != null)
				total = Arrays.stream(steps[0]).sum();
		}
		int cal = calories(total), dist = distance(total);
		send(0x09, total >> 16, total >> 8, total, 0, 0, 0, cal >> 16, cal >> 8, cal, dist >> 16, dist >> 8, dist, 0, 0);
	}

	// kcal x100 from steps and the wearer's weight (0.5 kcal per kg per 1000 steps).
	private int calories(int total) {
		int kg = profile != null && profile[1] > 0 ? profile[1] : 70;
		return total * kg / 20;
	}

	// Tens of metres from steps and the stride length in cm.
	private int distance(int total) {
		int stride = profile != null && profile[2] > 0 ? profile[2] : 70;
		return total * stride / 1000;
	}
}
