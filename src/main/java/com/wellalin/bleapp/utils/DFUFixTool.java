/*
 * Walks a device stuck in DFU mode through a firmware reflash. showDialogFixDevice asks the user,
 * and Continue calls gettingDataFromserver, which shows a blocking progress dialog and requests
 * the firmware list for the current device type. The first entry whose URL lacks "test" is
 * recorded in the shared bleTaskList and passed to downloadFile. downloadFile saves it under the
 * app's files directory, then starts TempoOTAActivity with the device handed over through that
 * activity's static fields. The progress dialog is shared state, opened in gettingDataFromserver
 * and closed by whichever callback ends the chain.
 */
package com.wellalin.bleapp.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.wellalin.bleapp.activities.TempoOTAActivity;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.networks.ParserUtils;
import com.wellalin.bleapp.objects.FirmWareObject;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 
 * Lop ho tro ban sua loi thiet bi dfu mode
 *
 */
public class DFUFixTool {
	private Context context;
	/**
	 * Created by gettingDataFromserver and dismissed by either network callback; it stays null if
	 * downloadFile is called on its own, hence the null check there.
	 */
	private ProgressDialog pDialog;
	/**
	 * The device the OTA screen is launched for once the firmware file is saved.
	 */
	private BluetoothDevice bluetoothDevice;
	
	public DFUFixTool(Context context, BluetoothDevice bluetoothDevice){
		this.context = context;
		this.bluetoothDevice = bluetoothDevice;
	}
	
	/**
	 * Ham lay danh sach firmware tu server tra ve
	 */
	public void gettingDataFromserver(){
		AscendApp app = AscendApp.getInstance();
		String deviceType = app.getTypeDeviceEnum(context).toString();
		
		ContextThemeWrapper wrapper;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			wrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			wrapper = new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
		}
		pDialog = new ProgressDialog(wrapper);
		pDialog.setMessage("Downloading...");
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);  
		pDialog.show();
		
		final AQuery aq = new AQuery(context );
		// The device type from getTypeDeviceEnum is sent as the device query parameter.
		String url = String.format("%s?device=%s", GlobalValue.URL_FIRMWARE(), deviceType);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				// A null object means no JSON came back; control falls through to dismiss the
				// dialog.
				if (object != null) {
					List<FirmWareObject> lists = ParserUtils.parseFirmWare(object);
					
					for (FirmWareObject firmWareObject : lists) {
						// Entries whose file URL contains "test" are skipped; the first other
						// entry is used and the rest are ignored.
						if (firmWareObject.getFileUrl().contains("test")) {
						} else {
							
							//---dang tren mang---
							AscendApp.getInstance().bleTaskList.serverFirmWareVersion=firmWareObject.getVersion();
							//---dang tren mang---
							AscendApp.getInstance().bleTaskList.serverFirmWareVersionURL=firmWareObject.getFileUrl();
							// File URLs from the list are relative and are joined to HOST.
							downloadFile(GlobalValue.HOST+firmWareObject.getFileUrl());
							
							// Returning here leaves the progress dialog up; downloadFile's
							// callback dismisses it.
							return;
						}
					}
					
				}
				// no file to download: the dialog would otherwise stay up for good
				pDialog.dismiss();
			}
		};
		
		
		
		aq.ajax(url, JSONObject.class,  cb);
	}
	
	/**
	 * Ham download file tu server savce xuong man hinh dien thoai
	 * @param fileUrl
	 */
	public  void downloadFile(String fileUrl){
		Log.e("", "downloadFile :" + fileUrl);
		// The checks below override this default in order, so when the lower-cased type matches
		// more than one word the last check wins, e.g. a type containing both "air" and "touch"
		// gets touch.key; a type matching none keeps Stride.hex.
		String nameFile = "Stride.hex";
		
		AscendApp app = AscendApp.getInstance();
		String deviceType = app.getTypeDeviceEnum(context).toString().toLowerCase();
		
		 
		if (deviceType.contains("tempo")) {
			nameFile = "tempo.key";
		}
		if (deviceType.contains("air")) {
			nameFile = "air.key";
		}
		if (deviceType.contains("stride")) {
			nameFile = "stride.hex";
		}
		
		if (deviceType.contains("touch")) {
			nameFile = "touch.key";
		}
 		
		// In the app's own files, which no other app can replace before the device is flashed.
		File ascendDirectory = new File(
				context.getFilesDir() + "/Ascend");
		if (!ascendDirectory.exists()) {
			ascendDirectory.mkdirs();
		}
  		// Any earlier download of the same name is deleted so the new file replaces it.
  		File f = new File(context.getFilesDir() + "/Ascend/"+nameFile);
  		//xoa file backup neu co de download moi
  		if (f.isFile() && f.exists())
  	      f.delete();
  		
  		//---downloaded----
  		AscendApp.getInstance().bleTaskList.serverFirmWareVersionLocal=
				context.getFilesDir() + "/Ascend/"+nameFile;
  		//---downloaded----
  		
  		AQuery aq = new AQuery(context);
 		aq.download(fileUrl, f, new AjaxCallback<File>(){
 			@Override
 			public void callback(String url, File file, AjaxStatus status) {
 				// Dismissed before the null check, so a failed download still clears the dialog.
 				if(pDialog != null){
 					pDialog.dismiss();
 				}
 				// the download failed: there is no file to update with
 				if (file == null)
 					return;
 				
 				// Only names containing "boot fd", in any case, are passed on; every other device
 				// gets an empty name.
 				if (bluetoothDevice.getName().toLowerCase().contains("boot fd")) {
					TempoOTAActivity.deviceName = bluetoothDevice.getName();
				} else {
					TempoOTAActivity.deviceName = "";
				}
				
				// The device is handed over through static fields, all set before startActivity.
				TempoOTAActivity.deviceAddress = bluetoothDevice.getAddress();
				TempoOTAActivity.mTargetDevice = bluetoothDevice;
				context.startActivity(new Intent(context, TempoOTAActivity.class));
 			}
 			
 		});
	}
	
	/**
	 * Ham hien thi thong tin gop y bao loi sua loi device
	 */
	public void showDialogFixDevice(){
		ContextThemeWrapper wrapperTheme;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			wrapperTheme = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
		} else {
			wrapperTheme = new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapperTheme);
		builder.setTitle("Avia");
		builder.setMessage("Your device is in DFU mode. Do you want fix it?");
		// Back or Cancel closes the dialog without fetching anything; only Continue starts the
		// download chain.
		builder.setCancelable(true);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		
		builder.setNegativeButton(
				"Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		
		builder.setPositiveButton(
				"Continue",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						gettingDataFromserver();
					}
				});
		
		builder.create().show();
	}

}
