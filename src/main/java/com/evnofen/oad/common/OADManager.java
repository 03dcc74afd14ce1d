/*
 * Runs an over-the-air image update to a BLE peripheral through one BluetoothLe instance. The
 * constructor creates and initializes BluetoothLe and registers a receiver for its broadcasts, and
 * connect and disconnect delegate to it. startOAD or startOADHS then finds the OAD service and its
 * two characteristics, decrypts the image file into imageBuffer, writes a 12-byte header and sets
 * up the transfer. After that, sendPacket sends the image 16 bytes per block and reports progress
 * and the outcome to the callback on top of a stack. running, stats and blockQueue are shared with
 * the worker threads and timer task started here.
 */
package com.evnofen.oad.common;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.evnofen.oad.util.AES;
import com.evnofen.oad.util.Conversion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class OADManager {
    public final static int ERROR_OK = 0;
    public final static int ERROR_INIT_FAILED = 1;
    /**
     * Created lazily by getInstance.
     */
    private static OADManager sharedInstance = null;

	BluetoothLe bluetoothLe = null;
	boolean connected = false;
	private BluetoothGattCharacteristic headerCharacteristic = null;
	private BluetoothGattCharacteristic blockCharacteristic = null;
	private BluetoothGattService oadService;
	private Context context;
	boolean running = false;
	
	public final static UUID PRE_OAD_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	/**
	 * BluetoothLeGattCallback compares written characteristics against this to decide which writes
	 * are broadcast as ACTION_DATA_WRITE.
	 */
	public final static UUID PRE_OAD_CHARACTERISTIC_UUID = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");

    
    public static final byte[] OAD_KEY_STRING = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0 };
	
	TransferStats stats = new TransferStats(this);
	OadPacket imageHeader = new OadPacket(this);
	final Image image = new Image();
	private Timer timer = null;
	private TimerTask timerTask = null;

	private Thread workerThread = null;
	OADManagerCallback listener;
	
	boolean oadModeActive = false;
	boolean bluetoothReady = false;
	/**
	 * listener always mirrors the top of this stack, so the most recently added callback receives
	 * events.
	 */
	private Stack<OADManagerCallback> callbackStack = new Stack<>();
	
	/**
	 * prepareBlockQueue refills this with four ManagerRef entries; access is guarded by
	 * synchronizing on the list itself.
	 */
	private LinkedList<ManagerRef> blockQueue = new LinkedList<>();
	
	private IntentFilter intentFilter;
	/**
	 * Passed with aesIv to AES.decrypt in loadImageFile; each holds 16 bytes.
	 */
	public final static byte[] aesKey = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0 };

	public final static byte[] aesIv = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0 };
    /**
     * Holds the decrypted image minus its 16-byte prefix; sendPacket copies 16-byte slices from it
     * starting at stats.bytesSent.
     */
    private final byte[] imageBuffer = new byte[256 * 1024];
    /**
     * Two block-index bytes followed by 16 image bytes, reused for every block.
     */
    private final byte[] blockBuffer = new byte[18];

	private final BroadcastReceiver gattReceiver = new GattEventReceiver(this);
	boolean idle = true;
	boolean headerSent = false;
	int pendingBlocks = 0;

	
	private OADManager(Context context) {
		this.context = context;
		oadModeActive = false;
		
		// setup receiver once
		setupReceiver();
	}

	
	private void beginTransfer() {
		running = true;
		
		
        // Twelve bytes, of which only the first eight are filled; bytes 8 to 11 stay zero.
        byte[] payloadBuffer = new byte[8 + 4];

        // Bytes 0 and 1 come from the version, bytes 2 and 3 from the length (cast to short, so
        // only its low 16 bits), and bytes 4 to 7 from the payload that loadImageFile copied.
        payloadBuffer[0] = Conversion.loUint16(imageHeader.version);
        payloadBuffer[1] = Conversion.hiUint16(imageHeader.version);
        payloadBuffer[2] = Conversion.loUint16((short) imageHeader.length);
        payloadBuffer[3] = Conversion.hiUint16((short) imageHeader.length);        
        System.arraycopy(imageHeader.payload, 0, payloadBuffer, 4, 4);
        
        headerCharacteristic.setValue(payloadBuffer);
        // Blocks for up to one second waiting for the write to complete; the return value is not
        // checked before the worker starts.
        bluetoothLe.writeCharacteristic(headerCharacteristic);

		// Reset before the worker thread and timer start, so neither sees counts from an earlier
		// transfer.
		stats.reset();
		
		workerThread = new Thread(new OadWorker(this));
		workerThread.start();
		
		// Spawn the periodic timer task.
		timer = new Timer();
		timerTask = new ElapsedTimeTask(this);
		// The first run is immediate, then once per second at a fixed rate until stopTimers
		// cancels it.
		timer.scheduleAtFixedRate(timerTask, 0, 1000);
	}

	
	public void addCallback(OADManagerCallback callback) {
		// Stack.push returns its argument, so the new callback becomes the listener.
		this.listener = callbackStack.push(callback);
	}
    
	
	public void connect(String address) {
		// Any connect or disconnect leaves OAD mode; the call does nothing when initialize failed.
		oadModeActive = false;
		if (bluetoothLe != null && bluetoothReady) {
			bluetoothLe.connect(address);
		}
	}
	
	
	public void destroy() {
		// Undoes the one registration made in the constructor; after this, no further BluetoothLe
		// broadcasts reach gattReceiver.
		context.unregisterReceiver(gattReceiver);
	}
	
	
	public void disconnect(String address) {
		oadModeActive = false;
		if (bluetoothLe != null && bluetoothReady) {
			bluetoothLe.disconnect(address);			
		}
	}
	
	
	public void enterOadMode() {
		if (bluetoothReady) {
			oadModeActive = true;
			// Entry runs on its own thread, held in the same workerThread field that beginTransfer
			// later reuses.
			workerThread = new Thread(new OadModeEntry(this));
			workerThread.start();
		}
	}
	

	public void removeCallback() {
		// Throws EmptyStackException if no callback was added; removing the last one sets listener
		// to null.
		callbackStack.pop();
		this.listener = callbackStack.isEmpty() ? null : callbackStack.peek();
	}
	

	// Reads and decrypts the image file into memory and parses its header.
	// On a read or decryption error it returns false and the header fields are left unchanged.
	private boolean loadImageFile(String path) {
		try {
			File file = new File(path);
			// Only one read call is made, so at most 256 KiB of the file is used, and bytesRead
			// sizes the encrypted copy.
			InputStream inStream = new FileInputStream(file);
			
			// Read encrypted image file into buffer
			byte[] buffer = new byte[256 * 1024];
			int bytesRead = inStream.read(buffer, 0, buffer.length);
			byte[] encrypted = new byte[bytesRead];
			System.arraycopy(buffer, 0, encrypted, 0, bytesRead);
			
			inStream.close();
			
			// Decrypt buffer
			byte[] decrypted = AES.decrypt(encrypted,aesKey,aesIv);
			
			// Get image data, skipping the 16-byte prefix
			System.arraycopy(decrypted, 16, imageBuffer, 0, decrypted.length-16);
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		// Set up header fields from the image
		imageHeader.version = (short)Conversion.buildUint16(imageBuffer[5],imageBuffer[4]);
		imageHeader.length = Conversion.buildUint16(imageBuffer[7],imageBuffer[6]);
    	// The lowest version bit picks the status: version 3 is odd and gives 'B', version 2 gives
    	// 'A'.
    	imageHeader.status = (imageHeader.version & 1) == 1  ? 'B' : 'A';
    	System.arraycopy(imageBuffer, 8, imageHeader.payload, 0, 4);
    	image.size = imageHeader.length;

    	return true;
	}
	
	
	/**
	 * Used by startOADHS. It writes the same header as beginTransfer but starts no worker thread
	 * or timer, and fills blockQueue instead; headerSent becomes true only after the header write
	 * call returns, which can take up to one second.
	 */
	private void prepareBlockQueue() {
        running = true;
		headerSent = false;
        idle = true;

        // Prepare payload
        byte[] payloadBuffer = new byte[8 + 4];

        payloadBuffer[0] = Conversion.loUint16(imageHeader.version);
        payloadBuffer[1] = Conversion.hiUint16(imageHeader.version);
        payloadBuffer[2] = Conversion.loUint16((short) imageHeader.length);
        payloadBuffer[3] = Conversion.hiUint16((short) imageHeader.length);
        System.arraycopy(imageHeader.payload, 0, payloadBuffer, 4, 4);
        
        headerCharacteristic.setValue(payloadBuffer);
        bluetoothLe.writeCharacteristic(headerCharacteristic);
        
        Log.i("OAD task", "finishing writting header info");
        
        headerSent = true;
        
		stats.reset();
		
		// Cleared and refilled under the list's own lock, so any code that synchronizes on
		// blockQueue sees either the old queue or all four new entries.
		synchronized(blockQueue) {
			blockQueue.clear();
			for (int i=0; i<4; i++) {
				blockQueue.offer(new ManagerRef(this));
			}
		}
	}

	
	private void stopTimers() {
		if (timer != null && timerTask != null) {
			timer.cancel();
			timer.purge();
			timerTask.cancel();
			
			timerTask=null;
		}
		// Cleared even when no timer was running, which makes sendPacket a no-op from then on.
		running = false;
	}
	
	
	private boolean setupReceiver() {
	    // initialize also makes this instance BluetoothLe's shared one, which
	    // BluetoothLe.getBtGatt reads in startOAD.
	    bluetoothLe = new BluetoothLe(context);
    	
        if (bluetoothLe.initialize()) {
    		bluetoothReady = true;
    	}
    	else {
    		bluetoothReady = false;
    	}
        
    	intentFilter = new IntentFilter();
		// Only these five actions reach gattReceiver, so ACTION_DATA_READ broadcasts are not
		// received here.
		intentFilter.addAction(BluetoothLe.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLe.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(BluetoothLe.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(BluetoothLe.ACTION_DATA_NOTIFY);
		intentFilter.addAction(BluetoothLe.ACTION_DATA_WRITE);
		
		context.registerReceiver(gattReceiver, intentFilter);
		
		// Always true; a failed initialize shows only in bluetoothReady.
		return true;
	}

	
	public boolean startOAD(String path) {
		boolean ret = false;
		
		if (bluetoothReady) {
			oadModeActive = false;
			
			// Reads gatt from the shared BluetoothLe; getService can only find the OAD service
			// after services have been discovered on a connection.
			oadService = BluetoothLe.getBtGatt().getService(GattInfo.OAD_SERVICE_UUID);

			if (oadService != null) {
				final List<BluetoothGattCharacteristic> characteristics = oadService.getCharacteristics();
				
				// Do we have the right number of OAD characteristics?
				if (characteristics.size() == 2) {
				      headerCharacteristic = characteristics.get(0);	// 0 is header
				      blockCharacteristic  = characteristics.get(1);	// 1 is block
				      // Blocks use no-response writes; the header characteristic's write type is
				      // not changed here.
				      blockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				}				
				
				// read the image file into memory
				if (characteristics.size() == 2 && loadImageFile(path)) {
					beginTransfer(); 
					
					ret = true;
				}
				else if (listener != null) {
					// A wrong characteristic count or a failed load is reported as a failed OAD,
					// while a missing service only makes this return false.
					listener.didFinishOAD(false);
				}
			}

			
        }
		
		return ret;
	}
	

	/**
	 * Same lookup and load as startOAD, but setup goes through prepareBlockQueue, and failure
	 * reaches no listener, only the return value.
	 */
	public boolean startOADHS(String path) {
		boolean ret = false;
		
		if (bluetoothReady) {
			oadModeActive = false;
			
			oadService = BluetoothLe.getBtGatt().getService(GattInfo.OAD_SERVICE_UUID);

			if (oadService != null) {
				final List<BluetoothGattCharacteristic> characteristics = oadService.getCharacteristics();
				
				// Do we have the right number of OAD characteristics?
				if (characteristics.size() == 2) {
				      headerCharacteristic = characteristics.get(0);	// 0 is header
				      blockCharacteristic  = characteristics.get(1);	// 1 is block
				      blockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);					
				}				
				
				// read the image file into memory
				if (characteristics.size() == 2 && loadImageFile(path)) {
					prepareBlockQueue();
					
					ret = true;
				}
			}
        }
		
		return ret;
	}
	

	
	
	public void stopOAD() {
		if (bluetoothReady) {
			oadModeActive = false;
			// Stops the timer and clears running; the worker thread is not interrupted here.
			stopTimers();
		}
	}

	
	/**
	 * Sends one block per call while running. For example, with blockIndex 50 of 200 and bytesSent
	 * 800, image bytes 800 to 815 are sent, then blockIndex becomes 51 and progress is 51*100/200
	 * = 25 (integer division).
	 */
	final void sendPacket() {
		if (running) {
			if (stats.blockIndex < stats.totalBlocks) {
				running = true;
												
				// Prepare block
				blockBuffer[0] = Conversion.loUint16(stats.blockIndex);
				blockBuffer[1] = Conversion.hiUint16(stats.blockIndex);
				System.arraycopy(imageBuffer, stats.bytesSent, blockBuffer, 2, 16);
											

				blockCharacteristic.setValue(blockBuffer);
				// Waits up to one second for busy to clear; false means the write was refused or
				// is still pending after that time.
				if (bluetoothLe.writeCharacteristic(blockCharacteristic)) {
					// move to next block
					stats.blockIndex++;
					stats.bytesSent += 16;
					
					// Update UI
					if (listener!=null) {
						listener.onProgress((stats.blockIndex*100/stats.totalBlocks));
					}
				}
				else {
					running = false;
					
					if (listener!=null) {
						// The band restarts on the last block without asking for another, so that write,
						// once sent (the link still waits on it), finishes the image.
						if (stats.blockIndex + 1 >= stats.totalBlocks && bluetoothLe.busy) {
							listener.onProgress(100);
							listener.didFinishOAD(true);
						}
						else {
							listener.didFinishOAD(false);
						}
					}
				}
			}
			else {
				// Every block has been sent, so the transfer stops and reports 100% and success.
				running = false;
				
				if (listener != null) {
					listener.onProgress(100);
					listener.didFinishOAD(true);
				}
			}
		}
	}

	
    // Image length from the header, in 4-byte words.
    static class Image {
    	int size;
    }

    /**
     * The first caller's context is kept and contexts passed on later calls are ignored.
     */
    public static OADManager getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new OADManager(context);
        }
        return sharedInstance;
    }
    
}
