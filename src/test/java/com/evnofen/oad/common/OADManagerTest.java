/*
 * Robolectric tests of OADManager's firmware transfer against a simulated band. Each test writes
 * an encrypted image file, starts a transfer, and checks what the band received on its header and
 * block characteristics and what the callback reported. connect runs before each test, band
 * installs the simulated service and write handler, update drives one transfer to its end, and
 * tookImage checks the recorded writes against the image.
 */
package com.evnofen.oad.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Robolectric supplies the Android Bluetooth classes and the shadow used to fake the band's GATT.
 */
@RunWith(RobolectricTestRunner.class)

public class OADManagerTest {

    static final UUID HEADER = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    static final UUID BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

    /**
     * Filled from write callbacks and read by the test thread, hence lists that tolerate both at
     * once.
     */
    final List<byte[]> headers = new CopyOnWriteArrayList<>(), blocks = new CopyOnWriteArrayList<>();
    /**
     * An array so the anonymous callback can store the last percent reported.
     */
    final int[] progress = {0};
    /**
     * Takes each end result in order; update waits on it, and the failure test reads it without
     * waiting.
     */
    final BlockingQueue<Boolean> finished = new LinkedBlockingQueue<>();
    OADManager manager;
    ShadowBluetoothGatt band;
    BluetoothGattService oad;
    /** The band's stack refuses every write once this many blocks have been written. */
    volatile int refuseAfter = -1;

    // Image of 64 bytes: version 3 at bytes 4-5, length 16 words at 6-7, so 4 blocks.
    static byte[] image() {
        byte[] image = new byte[64];
        // A fixed seed gives the same bytes on every call, so tookImage can rebuild the expected
        // image.
        new Random(1).nextBytes(image);
        image[4] = 3; image[5] = 0; image[6] = 16; image[7] = 0;
        return image;
    }

    /** The file as served: 16 bytes, then the image, encrypted. */
    static File file(byte[] image) throws Exception {
        // The 16 leading bytes stay 0 and the image goes after them, so an 80-byte plain text fits
        // NoPadding's 16-byte rule; an empty image gives an empty file.
        byte[] plain = new byte[image.length == 0 ? 0 : 16 + image.length];
        System.arraycopy(image, 0, plain, plain.length - image.length, image.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
        File file = File.createTempFile("tempo", ".key");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(cipher.doFinal(plain));
        }
        return file;
    }

    @Before
    public void connect() throws Exception {
        Field shared = OADManager.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        // Clears the static instance so each test gets a fresh manager, with no state or callbacks
        // left from an earlier test.
        shared.set(null, null);
        manager = OADManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addCallback(new OADManagerCallback() {
            public void didConnectedDevice() {}
            public void didDisconnectedDevice() {}
            public void didEnterOADMode(boolean ok) {}
            // Records the end result that update and the failure test read.
            public void didFinishOAD(boolean ok) { finished.add(ok); }
            public void onProgress(int percent) { progress[0] = percent; }
        });
        manager.connect("00:11:22:33:44:55");
    }

    /** The band offers its OAD service (header, block), takes each write and answers it with a notification 20 ms later. */
    void band() {
        BluetoothGatt gatt = BluetoothLe.getBtGatt();
        oad = new BluetoothGattService(GattInfo.OAD_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        oad.addCharacteristic(new BluetoothGattCharacteristic(HEADER, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        // The header is written with a response and the blocks without one.
        oad.addCharacteristic(new BluetoothGattCharacteristic(BLOCK, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0));
        band = shadowOf(gatt);
        band.addDiscoverableService(oad);
        gatt.discoverServices();
        final BluetoothGattCallback app = band.getGattCallback();
        // Replaces the app's callback with one that records each write and answers it;
        // onCharacteristicWrite itself is not passed on to the app, only the later notification.
        band.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic ch, int status) {
                (HEADER.equals(ch.getUuid()) ? headers : blocks).add(ch.getValue().clone());
                if (blocks.size() == refuseAfter)
                    band.setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
                // Notifies from another thread after 20 ms, as the band's reply comes later than
                // the write.
                new Thread(() -> {
                    try { Thread.sleep(20); } catch (InterruptedException e) { }
                    app.onCharacteristicChanged(g, ch);
                }).start();
            }
        });
    }

    /** Starts the transfer of a file and waits for its end; returns whether it was reported a success. */
    boolean update(File file) throws Exception {
        assertTrue(manager.startOAD(file.getPath()));
        Boolean ok = finished.poll(20, TimeUnit.SECONDS);
        // Stops the manager before asserting, so a transfer that never ends is stopped before the
        // test fails.
        manager.stopOAD();
        assertTrue("no end reported", ok != null);
        return ok;
    }

    /** The band took the header (image bytes 4-11), then the image's first count blocks, each its index and 16 bytes. */
    void tookImage(int count) {
        byte[] image = image();
        assertEquals(1, headers.size());
        // Compares only the first 8 bytes of the header write against image bytes 4 to 11.
        assertArrayEquals(Arrays.copyOfRange(image, 4, 12), Arrays.copyOf(headers.get(0), 8));
        assertEquals(count, blocks.size());
        for (int i = 0; i < count; i++) {
            byte[] expected = new byte[18];
            // Byte 0 holds the block index and byte 1 stays 0; with at most 4 blocks, the index
            // fits in byte 0.
            expected[0] = (byte) i;
            System.arraycopy(image, 16 * i, expected, 2, 16);
            assertArrayEquals(expected, blocks.get(i));
        }
    }

    @Test
    public void sendsHeaderEveryBlockAndFinishes() throws Exception {
        band();
        assertTrue(update(file(image())));
        // All 4 blocks written gives 100 percent.
        assertEquals(100, progress[0]);
        tookImage(4);
    }

    @Test
    public void refusedReadOrLastBlockLeavesTheLinkForTheNextTry() throws Exception {
        band();
        // the header cannot be read: the stack refuses the request
        BluetoothLe.getInstance().readCharacteristic(oad.getCharacteristic(HEADER));
        refuseAfter = 3;
        assertFalse(update(file(image())));
        // 3 of 4 blocks gives 75 percent before the fourth write is refused.
        assertEquals(75, progress[0]);
        tookImage(3);
        headers.clear();
        blocks.clear();
        refuseAfter = -1;
        band.setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        Thread.sleep(100); // the failed transfer's worker thread ends
        // A second transfer on the same manager must send the header and all 4 blocks again.
        assertTrue(update(file(image())));
        tookImage(4);
    }

    @Test
    public void imageOrServiceItCannotUseFailsTheUpdateSendingNothing() throws Exception {
        band();
        // an empty file
        assertFalse(manager.startOAD(file(new byte[0]).getPath()));
        // poll does not wait here, so the false result must already be queued when startOAD
        // returns.
        assertEquals(Boolean.FALSE, finished.poll());
        // an OAD service with a third characteristic
        oad.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("f000ffc3-0451-4000-b000-000000000000"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        assertFalse(manager.startOAD(file(image()).getPath()));
        assertEquals(Boolean.FALSE, finished.poll());
        // Neither failed start may have written a header or a block.
        assertEquals(0, headers.size() + blocks.size());
    }
}
