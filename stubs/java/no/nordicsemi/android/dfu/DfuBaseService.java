// Stand-in for Nordic's DFU service (the device bootloader protocol needs a real BLE target, and the served
// versions broadcast through androidx, which the app's support-library receiver never hears): reads the firmware
// file it is given on a worker thread (a HEX file as the bytes its data records hold), hands them to the DFU target at
// the device address, and reports connecting, starting, percent progress, disconnecting and completion, or an error
// when the file is missing or unreadable or no target is there, through the support LocalBroadcastManager.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public abstract class DfuBaseService extends Service {
    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    public static final String EXTRA_FILE_URI = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI";
    public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
    public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
    public static final String EXTRA_PART_CURRENT = "no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT";
    public static final String EXTRA_PARTS_TOTAL = "no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL";
    public static final int PROGRESS_CONNECTING = -1;
    public static final int PROGRESS_STARTING = -2;
    public static final int PROGRESS_DISCONNECTING = -5;
    public static final int PROGRESS_COMPLETED = -6;
    public static final int ERROR_MASK = 0x1000;
    public static final int ERROR_FILE_NOT_FOUND = ERROR_MASK | 0x01;
    public static final int ERROR_FILE_INVALID = ERROR_MASK | 0x03;
    public static final int ERROR_FILE_IO_EXCEPTION = ERROR_MASK | 0x04;
    public static final int ERROR_DEVICE_DISCONNECTED = ERROR_MASK;
    /** Bytes in one data packet sent to the bootloader. */
    private static final int PACKET_SIZE = 20;
    /**
     * The DFU targets in range, by address (the stand-in's radio): a device's bootloader puts itself here and takes the
     * image it is sent.
     */
    public static final Map<String, Consumer<byte[]>> targets = new ConcurrentHashMap<>();

    /** The activity a tap on the service's notification opens. */
    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(() -> {
            try {
                upload(intent);
            } finally {
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void upload(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_DEVICE_ADDRESS) == null) {
            sendError(ERROR_DEVICE_DISCONNECTED);
            return;
        }
        sendProgress(PROGRESS_CONNECTING);
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        Uri uri = intent.getParcelableExtra(EXTRA_FILE_URI);
        if (path == null && uri == null) {
            sendError(ERROR_FILE_NOT_FOUND);
            return;
        }
        try (InputStream in = path != null ? new FileInputStream(new File(path)) : getContentResolver().openInputStream(uri)) {
            byte[] image = in.readAllBytes();
            if (image.length > 0 && image[0] == ':') {
                image = binary(image);
            }
            if (image == null || image.length == 0) {
                sendError(ERROR_FILE_INVALID);
                return;
            }
            Consumer<byte[]> target = targets.get(intent.getStringExtra(EXTRA_DEVICE_ADDRESS));
            if (target == null) {
                sendError(ERROR_DEVICE_DISCONNECTED);
                return;
            }
            sendProgress(PROGRESS_STARTING);
            int lastPercent = -1;
            for (int sent = 0; sent < image.length; sent = Math.min(image.length, sent + PACKET_SIZE)) {
                int percent = (int) (100L * sent / image.length);
                if (percent != lastPercent) {
                    sendProgress(lastPercent = percent);
                }
            }
            target.accept(image);
            sendProgress(100);
            sendProgress(PROGRESS_DISCONNECTING);
            sendProgress(PROGRESS_COMPLETED);
        } catch (FileNotFoundException | SecurityException e) {
            sendError(ERROR_FILE_NOT_FOUND);
        } catch (IOException e) {
            sendError(ERROR_FILE_IO_EXCEPTION);
        }
    }

    /** An Intel HEX file's data records' bytes, in order; null when a record is malformed or its checksum wrong. */
    private static byte[] binary(byte[] hex) {
        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        for (String line : new String(hex, StandardCharsets.US_ASCII).trim().split("\\s+")) {
            byte[] record;
            try {
                record = HexFormat.of().parseHex(line, 1, line.length());
            } catch (IllegalArgumentException e) {
                return null;
            }
            int sum = 0;
            for (byte b : record) {
                sum += b;
            }
            if (!line.startsWith(":") || record.length < 5 || record.length != (record[0] & 0xFF) + 5 || (sum & 0xFF) != 0) {
                return null;
            }
            if (record[3] == 0) {
                bin.write(record, 4, record[0] & 0xFF);
            }
        }
        return bin.toByteArray();
    }

    private void sendProgress(int progress) {
        Intent broadcast = new Intent(BROADCAST_PROGRESS);
        broadcast.putExtra(EXTRA_DATA, progress);
        broadcast.putExtra(EXTRA_PART_CURRENT, 1);
        broadcast.putExtra(EXTRA_PARTS_TOTAL, 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void sendError(int error) {
        Intent broadcast = new Intent(BROADCAST_ERROR);
        broadcast.putExtra(EXTRA_DATA, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
