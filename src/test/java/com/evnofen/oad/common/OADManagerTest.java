package com.evnofen.oad.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)

public class OADManagerTest {

    static final UUID HEADER = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    static final UUID BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

    @Test
    public void sendsHeaderEveryBlockAndFinishes() throws Exception {
        // Image of 64 bytes: version 3 at bytes 4-5, length 16 words at 6-7, so 4 blocks.
        byte[] image = new byte[64];
        new Random(1).nextBytes(image);
        image[4] = 3; image[5] = 0; image[6] = 16; image[7] = 0;
        byte[] plain = new byte[80];
        System.arraycopy(image, 0, plain, 16, 64);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
        File file = File.createTempFile("tempo", ".key");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(cipher.doFinal(plain));
        }

        final List<byte[]> headers = new ArrayList<>(), blocks = new ArrayList<>();
        final int[] progress = {0};
        final boolean[] success = {false};
        final CountDownLatch done = new CountDownLatch(1);
        OADManager manager = OADManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addCallback(new OADManagerCallback() {
            public void didConnectedDevice() {}
            public void didDisconnectedDevice() {}
            public void didEnterOADMode(boolean ok) {}
            public void didFinishOAD(boolean ok) { success[0] = ok; done.countDown(); }
            public void onProgress(int percent) { progress[0] = percent; }
        });
        manager.connect("00:11:22:33:44:55");

        BluetoothGatt gatt = BluetoothLe.getBtGatt();
        BluetoothGattService oad = new BluetoothGattService(GattInfo.OAD_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        oad.addCharacteristic(new BluetoothGattCharacteristic(HEADER, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        oad.addCharacteristic(new BluetoothGattCharacteristic(BLOCK, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0));
        ShadowBluetoothGatt band = shadowOf(gatt);
        band.addDiscoverableService(oad);
        gatt.discoverServices();
        final BluetoothGattCallback app = band.getGattCallback();
        // The band takes each write and answers it with a notification shortly after.
        band.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic ch, int status) {
                (HEADER.equals(ch.getUuid()) ? headers : blocks).add(ch.getValue().clone());
                new Thread(() -> {
                    try { Thread.sleep(20); } catch (InterruptedException e) { }
                    app.onCharacteristicChanged(g, ch);
                }).start();
            }
        });

        assertTrue(manager.startOAD(file.getPath()));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        manager.stopOAD();

        assertTrue(success[0]);
        assertEquals(100, progress[0]);
        assertEquals(1, headers.size());
        assertArrayEquals(new byte[] {3, 0, 16, 0, image[8], image[9], image[10], image[11]}, Arrays.copyOf(headers.get(0), 8));
        assertEquals(4, blocks.size());
        for (int i = 0; i < 4; i++) {
            byte[] expected = new byte[18];
            expected[0] = (byte) i;
            System.arraycopy(image, 16 * i, expected, 2, 16);
            assertArrayEquals(expected, blocks.get(i));
        }
    }
}
