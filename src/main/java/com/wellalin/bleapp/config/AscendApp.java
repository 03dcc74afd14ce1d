/*
 * Application object that every screen reaches through getInstance() to share one Bluetooth
 * session, user profile, image loader setup and preference helpers. onCreate starts and binds
 * BluetoothAppService. reconnectDevice then stores the target address and starts a scan, and the
 * scan, pairing and sync events come back through pairCallback and detailInformationCallBack.
 * Those callbacks update shared fields such as mDevice, savedUserInformation and bleTaskList, and
 * refresh whichever screens have registered themselves in the public activity and fragment fields.
 * Once connected, the app looks up the newest firmware on the server and downloads it. The
 * remaining helpers keep per-day notification flags, sleep start and end times and enum settings
 * in SharedPreferences.
 */
package com.wellalin.bleapp.config;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evnofen.oad.common.OADManager;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.activities.DashboardActivity;
import com.wellalin.bleapp.activities.DetailMealActivity;
import com.wellalin.bleapp.activities.LogmeanActivity;
import com.wellalin.bleapp.activities.SleepActivity;
import com.wellalin.bleapp.activities.SleepModeActivity;
import com.wellalin.bleapp.calendar.CalendarUtil;
import com.wellalin.bleapp.config.AscendEnums.BackgroundImage;
import com.wellalin.bleapp.config.AscendEnums.TypeDevice;
import com.wellalin.bleapp.config.AscendEnums.TypeTime;
import com.wellalin.bleapp.fragments.DashboardFragment;
import com.wellalin.bleapp.networks.ParserUtils;
import com.wellalin.bleapp.objects.DataInfor;
import com.wellalin.bleapp.objects.FirmWareObject;
import com.wellalin.bleapp.objects.MealObj;
import com.wellalin.bleapp.objects.PedoMeter;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.services.BluetoothAppService;
import com.wellalin.bleapp.tools.BLETaskList;
import com.wellalin.bleapp.tools.DetailInformationCallBack;
import com.wellalin.bleapp.tools.PairCallback;
import com.wellalin.bleapp.tools.SaveDataBase;
import com.wellalin.bleapp.tools.TransmitData;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

public class AscendApp extends MultiDexApplication {

	private static AscendApp mInstance;
	public float fScale;

	public BluetoothDevice mDevice;
	public UserInfo userGlobal;
	public boolean STATE = false;
	public int mState = 21;
	public BluetoothAppService mService = null;
	public boolean isBluetoothConnection;
	public boolean savedUserInformation;
	public BLETaskList bleTaskList = new BLETaskList();
	public List<BluetoothDevice> deviceList;
	public PedoMeter mPedoMeter;
	public double totalCaloriesInDay = 0;
	public SharedPreferences mPrefs;
	public SharedPreferences.Editor editor;
	public DisplayImageOptions options;
	public DisplayImageOptions optionsForAvatar;
	public DataInfor dataInforGlobal;
	public int totalDateTime;
	public int saveDataTimes;
	public LogmeanActivity logmeanActivity;
	public DetailMealActivity detailMealActivity;
	public SleepModeActivity sleepModeActivity;
	public DashboardFragment dashboardFragment;
	public SleepActivity sleepActivity;
	public OADManager mOADManager;
	public ProgressDialog progressDialog;
	public String deviceAddress;
	public Activity parentActivity;
	private List<MealObj> lstLogMealLocal;
    public Intent serviceIntent;

	private int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
	private Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private int DISK_IMAGECACHE_QUALITY = 100; //PNG is lossles so quality is ignored but must be provided

	/**
	 * Fills mService when the bind made in onCreate completes and clears it on disconnect, so
	 * mService stays null for a short time after launch.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			AscendApp.getInstance().mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AscendApp.getInstance().mService = ((BluetoothAppService.LocalBinder) service).getService();
		}
	};

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
        // The service is both started and bound, so it keeps running on its own and
        // BIND_AUTO_CREATE also gives this class a binder handle.
        AscendApp.getInstance().serviceIntent = new Intent(getApplicationContext(), BluetoothAppService.class);
        getApplicationContext().startService(AscendApp.getInstance().serviceIntent);
        getApplicationContext().bindService(AscendApp.getInstance().serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
        mInstance = this;
		// Make sure this device has a Bluetooth module
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			// Show a message that the device doesn't have Bluetooth
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
		}

		// Runs before options is built below, so the transparent-placeholder options set inside
		// initImageLoader are replaced by the food-icon options here.
		initImageLoader(getApplicationContext());

		mPrefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		editor = mPrefs.edit();

		this.mPedoMeter = new PedoMeter();
		// Loads the profile once at startup; later calls to getUserInformation return this cached
		// object.
		userGlobal = AscendApp.getInstance().getUserInformation();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.icon_no_food)
				.showImageOnFail(R.drawable.icon_no_food).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		optionsForAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Wired here as well as in reconnectDevice, so sync events reach the app even before the
		// first reconnect.
		bleTaskList.setDetailInformationCallBack(detailInformationCallBack);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog));
		} else {
			progressDialog = new ProgressDialog(this, 5);
		}

		// A placeholder dialog so callbacks that call dismiss() have a dialog to dismiss;
		// reconnectDevice swaps in one themed on the calling activity.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		// Initialize the Intercom SDK
		Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
	}

	/**
	 * Sets up the global ImageLoader with two low-priority threads, a 50 MB disk cache named by
	 * MD5 and LIFO order, so the most recently requested image loads first.
	 */
	public void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.showImageOnFail(android.R.color.transparent)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Returns the cached profile if present, otherwise loads it through UserInfo and falls back to
	 * an empty UserInfo, so callers never get null from here.
	 */
	public UserInfo getUserInformation() {
		if (userGlobal != null)
			return userGlobal;
		// Get from userInfor
		getSharedPreferences(GlobalValue.SAVE_USER_INFORMATION, Context.MODE_PRIVATE);
		this.userGlobal = UserInfo.getUserInformation();
		if (userGlobal == null)
			userGlobal = new UserInfo();

		return userGlobal;
	}

	/**
	 * Replaces the cached profile first, so getUserInformation returns the new object even before
	 * the save finishes.
	 */
	public void saveUserInformation(UserInfo userInfo) {
		this.userGlobal = userInfo;
		userInfo.saveUserInformation();
	}

	public static UserInfo getUserGlobal() {
		return AscendApp.getInstance().getUserInformation();
	}

	/**
	 * Returns whatever onCreate stored and ignores the context, so it is null if called before the
	 * application is created.
	 */
	public static synchronized AscendApp getInstance(Context context) {
		return mInstance;
	}

	/**
	 * Builds a bare instance only when none was stored yet; such an instance has none of the setup
	 * done in onCreate.
	 */
	public static AscendApp getInstance() {
		if (mInstance == null) {
			mInstance = new AscendApp();
		}
		return mInstance;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Starts a scan for the device with this address and records the address so AddDeviceToShow
	 * can pick out the match. Any exception, including one from mService still being null before
	 * the bind completes, ends the call quietly without reporting anything.
	 */
	public void reconnectDevice(final String address, Activity parent) {
		try {
		// With Bluetooth off, the call only closes any open dialog and stops; mReceiver starts a
		// scan once the adapter turns on.
		if (mService.mBluetoothAdapter == null
				|| mService.mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
			// Bluetooth is disable.
			if (progressDialog != null)
				progressDialog.dismiss();

			return;
		}

        if (!mService.mBluetoothAdapter.enable()){
            return;
        }

		// On Android 6.0 and later the call gives up quietly unless the GPS provider is enabled; a
		// failed lookup counts as disabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			LocationManager lm = (LocationManager) parent.getSystemService(Context.LOCATION_SERVICE);
			boolean gps_enabled = false;
			try {
				gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception ex) {
			}
			if (!gps_enabled) {
                return;
			}
		}
		// Must be set before scan(true) so that scan results arriving in AddDeviceToShow compare
		// against this address.
		deviceAddress = address;
		parentActivity = parent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(new ContextThemeWrapper(parent,
					android.R.style.Theme_Holo_Light_Dialog));
		} else {
			progressDialog = new ProgressDialog(parent, 5);
		}
		progressDialog.setMessage("Connecting to device...");
		progressDialog.show();
		// Closes the connecting dialog after 3000 ms whether or not pairing finished; connected
		// and the failure callbacks may close it sooner.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					Log.d("", "turn off connecting dialog");
					progressDialog.dismiss();
				}

			}
		}, 3000);

		// Callbacks are attached before the scan starts so that no early result is missed.
		mService.pairCallback = pairCallback;
		bleTaskList.setDetailInformationCallBack(detailInformationCallBack);
		mService.enableNotification = false;
		mService.scan(true);
		} catch (Exception ex)
		{

		}
	}

	/**
	 * Receives connection events from BluetoothAppService and keeps mDevice, the task list and the
	 * visible screens in step.
	 */
	public PairCallback pairCallback = new PairCallback() {

		@Override
		public void connected(BluetoothDevice device) {

			// savedUserInformation is reset so that the next GetRealData pushes the profile to the
			// new connection once.
			bleTaskList.syncingData = false;
			mDevice = device;
			savedUserInformation = false;
			bleTaskList.bluetoothDevice = device;
			Log.e("", "============Conected device===============");
			// Saves the address so later disconnects, failures and adapter restarts know which
			// device to scan for again.
			AscendApp.getUserGlobal().setDeviceAddress(device.getAddress());
			AscendApp.getUserGlobal().saveUserInformation();

			progressDialog.dismiss();

			if (dashboardFragment != null)
				dashboardFragment.showDisconnect(false);

			// Each new connection triggers a firmware lookup and download for the connected model.
			gettingDataFromserver();
		}

		@Override
		public void disconnected(BluetoothDevice device) {
			// Clears mDevice so AddDeviceToShow will accept the device again when the next scan
			// finds it.
			progressDialog.dismiss();
			mDevice = null;
			bleTaskList.syncingData = false;
			mService.disconnect(device);

			if (dashboardFragment != null)
				dashboardFragment.showDisconnect(true);

			if(sleepModeActivity != null)
				sleepModeActivity.showDisconnect(true);

			// Scans again only when an address has been saved; an empty saved address leaves the
			// app idle.
			if (AscendApp.getInstance().getUserInformation().getDeviceAddress()
					.length() > 0)
				AscendApp.getInstance().mService.scan(true);
		}

		// Same cleanup as disconnected, except syncingData is left untouched.
		@Override
		public void connectFail(BluetoothDevice device) {
			mService.disconnect(device);
			progressDialog.dismiss();
			mDevice = null;
			if (dashboardFragment != null)
				dashboardFragment.showDisconnect(true);

			if(sleepModeActivity != null)
				sleepModeActivity.showDisconnect(true);

			if (AscendApp.getInstance().getUserInformation().getDeviceAddress()
					.length() > 0)
				AscendApp.getInstance().mService.scan(true);
		}

		// Names containing "BOOT FD" skip live data and get the fix-device dialog; other names
		// start live updates and the sync dialog.
		@Override
		public void ReadyToWork(BluetoothDevice device) {
			mDevice = device;
			if (!mDevice.getName().toUpperCase().contains("BOOT FD"))
				bleTaskList.startUpdateRealData();
			Log.e("============", "Ready To Work");
			if (dashboardFragment != null) {
				dashboardFragment.showBluetoothStatus();
				if (mDevice.getName().toUpperCase().contains("BOOT FD"))
					dashboardFragment.showDialogFixDevice();
				else {
					dashboardFragment.showDisconnect(false);
					dashboardFragment.showSynDialog();

				}
			}
			if(sleepModeActivity!= null)
				sleepModeActivity.showDisconnect(false);
		}

		// Called for each scan result; only the address stored by reconnectDevice, matched
		// case-insensitively, stops the scan.
		@Override
		public void AddDeviceToShow(BluetoothDevice device) {
			if (device.getAddress().equalsIgnoreCase(deviceAddress)) {
				mService.scan(false);
				// Connects only when no device is held yet, so repeated results for the same
				// address during one scan don't open a second connection.
				if (mDevice == null) {
					mDevice = device;
					if (mDevice.getName().toUpperCase().contains("BOOT FD")) {
						if (dashboardFragment != null)
							dashboardFragment.showDialogFixDevice();
					} else {
						// Only names containing this substring, in any case, are connected; others
						// are kept in mDevice but not connected.
						if (device.getName().toLowerCase().contains("avia"))
							mService.connect(device, true);
					}
				}
			}
		}
	};

	/**
	 * Chains the device sync: each completion callback asks bleTaskList for the next step, ending
	 * with a firmware version read.
	 */
	public DetailInformationCallBack detailInformationCallBack = new DetailInformationCallBack() {

		@Override
		public void ReceiveCompletedOneDayData() {
			Log.e("============", "Completed one day detail data");
		}

		// Marks today as synced, refreshes the dashboard from the stored pedometer row for today,
		// cancels the sync timeout and then asks the device for its firmware version.
		@Override
		public void CompletedSynData() {
			Log.i("APP", "Sync completed");
			// returnDateCount reads this value to decide how many days the next sync should cover.
			editor.putString("date_synced", DateTime.now().toString("yyyy-MM-dd"));
			editor.commit();
			bleTaskList.syncingData = false;

			if (dashboardFragment != null) {
				dashboardFragment.updateSynCompleted(100);

				int[] arr = CalendarUtil.splitNowTime(DateTime.now().toString("yyyy-MM-dd"));

				PedoMeter mPedoMeter = SaveDataBase.getPedometerInfo(getApplicationContext(), arr[0], arr[1], arr[2]);

				dataInforGlobal = new DataInfor();
				dataInforGlobal.setCalories(mPedoMeter.getCalories());
				dataInforGlobal.setStep(mPedoMeter.getSteps());
				dataInforGlobal.setMiles(mPedoMeter.getMiles());
				dashboardFragment.updateViewsAfterSyn();
			}
			// The timeout handler is cleared and nulled so it cannot fire after a sync that has
			// already finished.
			if(AscendApp.getInstance().bleTaskList.handlerSyncTimeout!= null) {
				AscendApp.getInstance().bleTaskList.handlerSyncTimeout.removeCallbacksAndMessages(null);
				AscendApp.getInstance().bleTaskList.handlerSyncTimeout = null;
			}
			bleTaskList.readVersionFromDevice();
		}

		@Override
		public void UpdatePercent(int percent) {
			if (dashboardFragment != null)
				dashboardFragment.updateSynCompleted(percent);
		}

		// Once the profile is stored, settings step 1 follows.
		@Override
		public void saveUserInformationSuccess() {
			Log.i("APP", "Saved User information");
			bleTaskList.syncSettingDataThread(1);
		}

		// Goals under 1000 steps are sent as 10000: a goal of 500 becomes 10000, while 8000 stays
		// 8000.
		@Override
		public void saveUserTimeSuccess() {
			Log.i("APP", "Save Timer information");
			TransmitData.setDataGoal = new Double(userGlobal.getStepGoal())
					.intValue() < 1000 ? 10000
					: new Double(userGlobal.getStepGoal()).intValue();
			bleTaskList.syncSettingDataThread(11);
		}

		// The last settings step is done, so the full data sync starts.
		@Override
		public void saveTargetSuccess() {
			Log.i("APP", "Save Goal information Successfull");
			bleTaskList.synData();
		}

		// Compares firmware versions on the dashboard, resumes live data and, when the device
		// reported a version, records it on the Intercom user.
		@Override
		public void readFirmWareVersion() {
			if (dashboardFragment != null)
				dashboardFragment.checkUpdateFirmware();
			bleTaskList.startUpdateRealData();

			if(!TextUtils.isEmpty(AscendApp.getInstance().bleTaskList.deviceFirmWareVersion))
			{
				    Map<String, String> userParam = new HashMap<String, String>();
					userParam.put("firmware", AscendApp.getInstance().bleTaskList.deviceFirmWareVersion);
				Intercom.client().updateUser(userParam);
			}
		}

		@Override
		public void setAlarm(boolean result){
			if(sleepActivity != null){
				sleepActivity.closeSettingAlarmDialog(result);
			}

		}

		// The first live reading after a connect triggers the profile upload; savedUserInformation
		// keeps it to once per connection.
		@Override
		public void GetRealData(){
			if(!savedUserInformation)
			{
				saveBasicdata();
			}
		}
	};

	/**
	 * Builds TransmitData.userInfo in this fixed order: height, weight, stride length, age, gender
	 * flag. Then it asks for settings step 2 while a service and a connection exist. Other syncs
	 * are stopped first.
	 */
	public void saveBasicdata(){
		savedUserInformation = true;
		bleTaskList.syncThreadStop();
		UserInfo user = getUserInformation();
		TransmitData.userInfo.clear();
		// Height in inches becomes truncated centimetres: 70 × 2.54 = 177.8, sent as "177".
		TransmitData.userInfo.add("" +
				(new Double(user.getHeight() * 2.54).intValue()));
		TransmitData.userInfo.add("" +
				(new Double(user.getWeight() * 0.454).intValue()));
		TransmitData.userInfo.add("" +
				(new Double(user.getStrideLength())
						.intValue()));
		TransmitData.userInfo.add("" +
				(user.getAge()));
		// "male" in any case gives "1"; any other value gives "0".
		if (user.getGender().equalsIgnoreCase("male"))
			TransmitData.userInfo.add("1");
		else {
			TransmitData.userInfo.add("0");
		}
		Log.e("usserTransmit", TransmitData.userInfo.toString());
		if (AscendApp.getInstance().mService != null && AscendApp.getInstance().isBluetoothConnection)
			bleTaskList.syncSettingDataThread(2);
	}

	/**
	 * Asks the device for its settings (step 66) and returns an empty UserInfo right away; the
	 * reply is not put into the returned object.
	 */
	private UserInfo getUserInformationFromDevice() {

		UserInfo user = new UserInfo();
		if (AscendApp.getInstance().mService != null && AscendApp.getInstance().isBluetoothConnection)
			bleTaskList.syncSettingDataThread(66);
		return user;
	}

	/**
	 * When the adapter turns on while no device is held and an address is saved, a scan starts so
	 * the device reconnects.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				if (mService.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
				}
				if (mService.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					if (AscendApp.getInstance().mDevice == null
							&& AscendApp.getInstance().getUserInformation()
									.getDeviceAddress().length() > 0)
						mService.scan(true);
				}
			}
		}
	};

	/**
	 * Returns screen width (type 0) or height (type 1) in dp; any other type gives 0. Example:
	 * 1080 px wide at density 3 gives 360.
	 */
	public float getWidthOrHeight(Context mContext, int type) {
		float result = 0;
		float dpHeight = 0;
		float dpWidth = 0;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		float density = getResources().getDisplayMetrics().density;
		dpHeight = metrics.heightPixels / density;
		dpWidth = metrics.widthPixels / density;

		switch (type) {
		case 0: {
			result = dpWidth;
			break;
		}
		case 1: {
			result = dpHeight;
			break;
		}
		}
		return result;
	}

	/**
	 * valueOf throws for null or unknown names, so a missing or stale stored value falls back to
	 * DEFAULT.
	 */
	public static BackgroundImage toBackgroundImageEnum(
			String myEnumString) {
		try {
			return BackgroundImage.valueOf(myEnumString);
		} catch (Exception ex) {
			// For error cases
			return BackgroundImage.DEFAULT;
		}
	}

	/**
	 * Stores the enum by name so toBackgroundImageEnum can read it back with valueOf.
	 */
	public static void setBackgroundImageEnum(Context context,
			BackgroundImage myEnum) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Constants.KEY_BACKGROUND_IMAGE, myEnum.toString());
		editor.commit();
	}

	public static BackgroundImage getBackgroundImageEnum(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.PREFS_NAME, Context.MODE_PRIVATE);
		String myEnumString = sp.getString(Constants.KEY_BACKGROUND_IMAGE,
				BackgroundImage.DEFAULT.toString());
		return toBackgroundImageEnum(myEnumString);
	}

	/**
	 * Unknown or null names fall back to DAY.
	 */
	public static TypeTime toTypeTimeEnum(String myEnumString) {
		try {
			return TypeTime.valueOf(myEnumString);
		} catch (Exception ex) {
			// For error cases
			return TypeTime.DAY;
		}
	}

	public static void setTypeTimeEnum(Context context, TypeTime myEnum) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Constants.KEY_TYPE_TIME, myEnum.toString());
		editor.commit();
	}

	/**
	 * An unset key reads as DAY.
	 */
	public static TypeTime getTypeTimeEnum(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.PREFS_NAME, Context.MODE_PRIVATE);
		String myEnumString = sp.getString(Constants.KEY_TYPE_TIME,
				TypeTime.DAY.toString());
		return toTypeTimeEnum(myEnumString);
	}

	/**
	 * Unknown or null names fall back to the same constant that getTypeDeviceEnum uses when the
	 * key is unset.
	 */
	public static TypeDevice toTypeDeviceEnum(String myEnumString) {
		try {
			return TypeDevice.valueOf(myEnumString);
		} catch (Exception ex) {
			// For error cases
			return TypeDevice.TEMPO;
		}
	}

	public static void setTypeDeviceEnum(Context context, TypeDevice myEnum) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Constants.KEY_TYPE_DEVICE, myEnum.toString());
		editor.commit();
	}

	public static TypeDevice getTypeDeviceEnum(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.PREFS_NAME, Context.MODE_PRIVATE);
		String myEnumString = sp.getString(Constants.KEY_TYPE_DEVICE,
				TypeDevice.TEMPO.toString());
		return toTypeDeviceEnum(myEnumString);
	}

	/**
	 * A one-time flag, kept in its own preference file; isShowedLogMeal reads false until this
	 * runs.
	 */
	public void saveShowedLogMeal() {
		SharedPreferences preference = AscendApp.getInstance()
				.getSharedPreferences(GlobalValue.LOGMEAL_SHOWED, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = preference.edit();
		prefsEditor.putBoolean(GlobalValue.LOGMEAL_SHOWED, true);
		prefsEditor.commit();
	}

	public boolean isShowedLogMeal() {
		SharedPreferences preference = AscendApp.getInstance()
				.getSharedPreferences(GlobalValue.LOGMEAL_SHOWED, Context.MODE_PRIVATE);
		return preference.getBoolean(GlobalValue.LOGMEAL_SHOWED, false);
	}

	/**
	 * Loads the meal list lazily on first access; saveLstLogMealLocal writes back this same cached
	 * list.
	 */
	public List<MealObj> getLstLogMealLocal() {
		if (lstLogMealLocal == null)
			lstLogMealLocal = MealObj.getMealLocalInformation();
		return lstLogMealLocal;
	}

	public void saveLstLogMealLocal() {
		MealObj.saveMealLocalInformation(lstLogMealLocal);
	}

	/**
	 * Works out a model label from the connected device name, fetches the firmware list for that
	 * label and downloads the first entry whose file URL has no "test" in it.
	 */
	public void gettingDataFromserver() {
		// Starts from the raw device name; each of the four substring checks below may override
		// it, and when several match, the last check wins.
		String deviceName = AscendApp.getInstance().mDevice.getName();
		if (AscendApp.getInstance().bleTaskList.bluetoothDevice.getName()
				.toLowerCase().contains("tempo"))
			deviceName = "Tempo";
		if (AscendApp.getInstance().bleTaskList.bluetoothDevice.getName()
				.toLowerCase().contains("air"))
			deviceName = "Air";
		if (AscendApp.getInstance().bleTaskList.bluetoothDevice.getName()
				.toLowerCase().contains("stride"))
			deviceName = "Stride";
		if (AscendApp.getInstance().bleTaskList.bluetoothDevice.getName()
				.toLowerCase().contains("touch"))
			deviceName = "Touch";
		AQuery aq = new AQuery(getApplicationContext());
		String url = String.format("%s?device=%s", GlobalValue.URL_FIRMWARE(),
				deviceName);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {

					List<FirmWareObject> firmWareObjects = ParserUtils
							.parseFirmWare(json);
					FirmWareObject firmWareObject;
					for (Iterator<FirmWareObject> iterator = firmWareObjects
							.iterator(); iterator.hasNext();) {
						firmWareObject = iterator.next();
						// Entries are taken in server order; return stops at the first usable one,
						// so later entries are never downloaded.
						if (!firmWareObject.getFileUrl().contains("test")) {
							AscendApp.getInstance().bleTaskList.serverFirmWareVersion = firmWareObject
									.getVersion();
							AscendApp.getInstance().bleTaskList.serverFirmWareVersionURL = firmWareObject
									.getFileUrl();
							downloadFile(GlobalValue.HOST + firmWareObject.getFileUrl());
							return;
						}

					}
				}
			}
		});

	}

	/**
	 * Chooses a local file name from the device name the same way, last match winning, and
	 * downloads the firmware under the app files directory.
	 */
	public void downloadFile(String url) {
		Log.e("", "downloadFile :" + url);
		String fileName = "Stride.hex";
		if (AscendApp.getInstance().bleTaskList.bluetoothDevice.getName()
				.toLowerCase().contains("tempo"))
			fileName = "tempo.key";
		if (AscendApp.getInstance().bleTaskList.bluetoothDevice.getName()
				.toLowerCase().contains("air"))
			fileName = "air.key";
		if (AscendApp.getInstance().bleTaskList.bluetoothDevice.getName()
				.toLowerCase().contains("stride"))
			fileName = "stride.hex";
		if (AscendApp.getInstance().bleTaskList.bluetoothDevice.getName()
				.toLowerCase().contains("touch"))
			fileName = "touch.key";

		// In the app's own files, which no other app can replace before the band is flashed.
		File direct = new File(getFilesDir()
				+ "/Ascend");

		if (!direct.exists()) {
			direct.mkdirs();
		}
		File file = new File(getFilesDir()
				+ "/Ascend/" + fileName);
		// Removes an older download first so the new file does not mix with stale content.
		if (file.isFile() && file.exists()) {
			file.delete();
		}

		// The local path is recorded before the download finishes, so readers of it must not
		// assume the file is complete.
		AscendApp.getInstance().bleTaskList.serverFirmWareVersionLocal = getFilesDir()
				+ "/Ascend/" + fileName;
		AQuery aq = new AQuery(getApplicationContext());
		// When the download returns a file, the dashboard is asked to check again whether an
		// update is needed.
		aq.download(url, file, new AjaxCallback<File>() {
			@Override
			public void callback(String url, File file, AjaxStatus status) {
				if (file != null && dashboardFragment != null)
					dashboardFragment.checkUpdateFirmware();
			}
		});
	}

	/**
	 * Each day gets its own key, and the key also names its own preference file; "1" marks today
	 * as notified, "" clears it.
	 */
	public void saveUserNotification(boolean status) {
		String key = ("notification_date_"
				+ DateTime.now().toString("yyy-MM-dd")).replaceAll(" ", "");
		SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = sharedPreferences.edit();
		if (status)
			editor1.putString(key, "1");
		else
			editor1.putString(key, "");
		editor1.commit();
	}

	public void saveUserNotificationForSleep(boolean status) {
		String key = ("sleepnotification_date_"
				+ DateTime.now().toString("yyy-MM-dd")).replaceAll(" ", "");
		SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = sharedPreferences.edit();
		if (status)
			editor1.putString(key, "1");
		else
			editor1.putString(key, "");
		editor1.commit();
	}

	/**
	 * True means no mark is stored for today yet, so the step-goal notification may still be
	 * shown.
	 */
	public boolean getUserNotification() {
		String key = ("notification_date_"
				+ DateTime.now().toString("yyy-MM-dd")).replaceAll(" ", "");
		SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
		return TextUtils.isEmpty(sharedPreferences.getString(key, ""));
	}

	/**
	 * Same per-day rule as getUserNotification, for the calorie goal key.
	 */
	public boolean getUserNotificationForFoodGenius() {
		String key = ("foodGeniusnotification_date_"
				+ DateTime.now().toString("yyy-MM-dd")).replaceAll(" ", "");
		SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
		return TextUtils.isEmpty(sharedPreferences.getString(key, ""));
	}

	public void saveUserNotificationForFoodGenius(boolean status) {
		String key = ("foodGeniusnotification_date_"
				+ DateTime.now().toString("yyy-MM-dd")).replaceAll(" ", "");
		SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = sharedPreferences.edit();
		if (status)
			editor1.putString(key, "1");
		else
			editor1.putString(key, "");
		editor1.commit();
	}

	/**
	 * True while today's sleep-goal event has not been logged yet.
	 */
	public boolean getUserNotificationForSleep() {
		String key = ("sleepnotification_date_"
				+ DateTime.now().toString("yyy-MM-dd")).replaceAll(" ", "");
		SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
		return TextUtils.isEmpty(sharedPreferences.getString(key, ""));
	}

	/**
	 * Stores the current minute of day under a key for the device name, the quarter-hour block and
	 * the date. Example: 22:37 is minute 1357, block 90. Spaces are stripped from the key.
	 */
	public void saveUserStartSleep() {
		if (mDevice != null) {
			int minofDay = DateTime.now().getMinuteOfDay();
			String key = ("start_" + mDevice.getName() + "_block_"
					+ DateTime.now().getMinuteOfDay() / 15 + "_date_" + DateTime
					.now().toString("yyy-MM-dd")).replaceAll(" ", "");
			SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor1 = sharedPreferences.edit();
			editor1.putInt(key, minofDay);
			editor1.commit();
		}
	}

	public void saveUserEndSleep() {
		if (mDevice != null) {
			int minofDay = DateTime.now().getMinuteOfDay();
			String key = ("end_" + mDevice.getName() + "_block_"
					+ DateTime.now().getMinuteOfDay() / 15 + "_date_" + DateTime
					.now().toString("yyy-MM-dd")).replaceAll(" ", "");
			SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor1 = sharedPreferences.edit();
			editor1.putInt(key, minofDay);
			editor1.commit();
		}
	}

	/**
	 * Reads back what saveUserStartSleep stored for that block and date; gives -1 when no device
	 * is held or nothing was saved.
	 */
	public int getUserStartSleep(int block, DateTime dateTime) {
		int minofDay = -1;
		if (mDevice != null) {
			String key = ("start_" + mDevice.getName() + "_block_" + block
					+ "_date_" + dateTime.toString("yyy-MM-dd")).replaceAll(" ", "");
			SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
			minofDay = sharedPreferences.getInt(key, -1);
		}
		return minofDay;
	}

	public int getUserEndSleep(int block, DateTime dateTime) {
		int minofDay = -1;
		if (mDevice != null) {
			String key = ("end_" + mDevice.getName() + "_block_" + block
					+ "_date_" + dateTime.toString("yyy-MM-dd")).replaceAll(" ", "");
			SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
			minofDay = sharedPreferences.getInt(key, -1);
		}
		return minofDay;
	}

	/**
	 * Days since the last completed sync, with 29 days back as the default when nothing is stored
	 * or parsing fails.
	 */
	public int returnDateCount(){
		DateTime daySynced = DateTime.now().minusDays(29);

		try{
			String str = AscendApp.getInstance().mPrefs.getString("date_synced", "");
			if(str != null && str.length() > 0 )
				daySynced = DateTime.parse(str,
						DateTimeFormat.forPattern("yyyy-MM-dd"));

		}catch (Exception ex){

		}
		int i = Days.daysBetween(daySynced, DateTime.now()).getDays();
		// At least 1 is returned: a sync earlier today gives 0, which is raised to 1; three days
		// ago gives 3.
		i = i < 1 ? 1 : i;
		return i;
	}
	/**
	 * Adds up sleep slots over a 5am-to-5am window, four slots per hour. Hours 5 to 23 read
	 * today's slots 0 to 75, and hours 0 to 4 read yesterday's slots 76 to 95. If the total beats
	 * the goal, it logs an event once per day.
	 */
	public int getTodaySleepTime(){
		int totalsleepTime = 0;
		int[] arrToday = CalendarUtil
				.splitNowTime(DateTime.now().toString(
						"yyyy-MM-dd"));
		int[] arrYesterday = CalendarUtil
				.splitNowTime(DateTime.now().minusDays(1)
						.toString("yyyy-MM-dd"));


		PedoMeter pedoMeterToday = SaveDataBase.getPedometerInfo(this
				, arrToday[0], arrToday[1],arrToday[2] );

		PedoMeter pedoMeterYesterday = SaveDataBase.getPedometerInfo(this,
				arrYesterday[0], arrYesterday[1],arrYesterday[2]);
		if(pedoMeterToday.getSlept() != null) {
			for (int i = 0; i < 24; i++) {
				if (i > 4) { //From 5am to 5am
					int index = (i - 5) * 4;
					totalsleepTime += (pedoMeterToday
							.getSlept()[index]
							+ pedoMeterToday
							.getSlept()[index + 1]
							+ pedoMeterToday
							.getSlept()[index + 2] + pedoMeterToday
							.getSlept()[index + 3]);
				} else {
					// Without yesterday's data, the early-morning hours add nothing.
					if(pedoMeterYesterday.getSlept()!= null)
						switch (i) {
							case 0: {
								totalsleepTime += pedoMeterYesterday
										.getSlept()[79]
										+ pedoMeterYesterday
										.getSlept()[78]
										+ pedoMeterYesterday
										.getSlept()[77]
										+ pedoMeterYesterday
										.getSlept()[76];
								break;
							}
							case 1: {
								totalsleepTime += pedoMeterYesterday
										.getSlept()[83]
										+ pedoMeterYesterday
										.getSlept()[82]
										+ pedoMeterYesterday
										.getSlept()[81]
										+ pedoMeterYesterday
										.getSlept()[80];
								break;
							}
							case 2: {
								totalsleepTime += pedoMeterYesterday
										.getSlept()[87]
										+ pedoMeterYesterday
										.getSlept()[86]
										+ pedoMeterYesterday
										.getSlept()[85]
										+ pedoMeterYesterday
										.getSlept()[84];
								break;
							}
							case 3: {
								totalsleepTime += pedoMeterYesterday
										.getSlept()[91]
										+ pedoMeterYesterday
										.getSlept()[90]
										+ pedoMeterYesterday
										.getSlept()[89]
										+ pedoMeterYesterday
										.getSlept()[88];
								break;
							}
							case 4: {
								totalsleepTime += pedoMeterYesterday
										.getSlept()[95]
										+ pedoMeterYesterday
										.getSlept()[94]
										+ pedoMeterYesterday
										.getSlept()[93]
										+ pedoMeterYesterday
										.getSlept()[92];
								break;
							}
						}
				}
			}
		}
		// The goal is in hours, compared against the total × 60: a goal of 8 needs more than 480.
		if(totalsleepTime > AscendApp.getInstance().getUserInformation().getSleepGoal() * 60
				&& AscendApp.getInstance().getUserNotificationForSleep()) {
			Map<String, String> stringMap = new HashMap<String, String>() ;
			stringMap.put("username", AscendApp.getInstance().getUserInformation().getName());
			stringMap.put("email", AscendApp.getInstance().getUserInformation().getEmail());
			stringMap.put("userId", AscendApp.getInstance().getUserInformation().getId() +"");
			stringMap.put("sleep_goal", String.valueOf(AscendApp.getInstance().getUserInformation().getSleepGoal()));
			// Logged in hours with two decimals: 510 becomes "8.50".
			stringMap.put("slept_time", String.format("%.2f",totalsleepTime/60f));
			stringMap.put("date", DateTime.now().toString("yyyy-MM-dd"));
			Intercom.client().logEvent("reached-activity-goal", stringMap);
			AscendApp.getInstance().saveUserNotificationForSleep(true);
		}
		return totalsleepTime;
	}

	/**
	 * Once per day, when steps reach the goal, shows a notification that opens the dashboard, logs
	 * an Intercom event and marks the day as notified.
	 */
	public void processNotification(double step) {
		if (step >= AscendApp.getInstance().getUserInformation().stepGoal
				&& AscendApp.getInstance().getUserNotification()) {
			String notificationText = "Awesome! You reached your daily goal. Let's do it again tomorrow!";
			Context context = getBaseContext();
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.icon_android_kitkat)
							.setContentTitle("Avia Ascend")
							.setDefaults(Notification.DEFAULT_ALL)
							.setContentText(notificationText);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mBuilder.setSmallIcon(R.drawable.icon_android_lolilop);
				mBuilder.setColor(getApplicationContext().getResources().getColor(R.color.notification));
			}
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent(this, DashboardActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);
			// A fixed id means a later notify with the same id replaces this notification instead
			// of adding another.
			mNotificationManager.notify(435345, mBuilder.build());
			Map<String, String> stringMap = new HashMap<String, String>() ;
			stringMap.put("username", AscendApp.getInstance().getUserInformation().getName());
			stringMap.put("email", AscendApp.getInstance().getUserInformation().getEmail());
			stringMap.put("userId", AscendApp.getInstance().getUserInformation().getId() +"");
			stringMap.put("step_goal", String.valueOf((int) AscendApp.getInstance().getUserInformation().stepGoal));
			stringMap.put("current_step", String.valueOf((int)step));
			stringMap.put("date", DateTime.now().toString("yyyy-MM-dd"));
			Intercom.client().logEvent("reached-activity-goal", stringMap);
			AscendApp.getInstance().saveUserNotification(true);

		}
	}

	/**
	 * Once per day, when calories reach 2000, logs an Intercom event and marks the day so it is
	 * not logged again.
	 */
	public void processFoodGeniusGoal(double calories) {
		if (calories >= 2000
				&& AscendApp.getInstance().getUserNotificationForFoodGenius()) {
			Map<String, String> stringMap = new HashMap<String, String>() ;
			stringMap.put("username", AscendApp.getInstance().getUserInformation().getName());
			stringMap.put("email", AscendApp.getInstance().getUserInformation().getEmail());
			stringMap.put("userId", AscendApp.getInstance().getUserInformation().getId() +"");
			stringMap.put("foodgenius_goal", "2000");
			stringMap.put("foodgenius", String.valueOf(calories));
			stringMap.put("date", DateTime.now().toString("yyyy-MM-dd"));
			Intercom.client().logEvent("reached-foodgenius-goal", stringMap);
			AscendApp.getInstance().saveUserNotificationForFoodGenius(true);
		}
	}



}
