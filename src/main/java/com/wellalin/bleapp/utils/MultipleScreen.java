/*
 * Screen and image helpers. An instance built with a Context reads the display metrics once and
 * keeps width and height in pixels and dp, which its size methods use. The no-arg constructor sets
 * no context, so those instance members need getDpiOfScreen to have run with one. The static
 * members compute a scale against a 640 by 1136 reference size, pick the screen size by API level,
 * check network and airplane mode, decode large images with power-of-two sampling, scale bitmaps
 * down, and show toasts and a close-only dialog.
 */
package com.wellalin.bleapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

public class MultipleScreen {
	public static final float DEFAULT_ANDROID_SCALE = 0.5f;
	private Context context;
	private float width_px;
	private float height_px;
	private float width_dp;
	private float height_dp;
	private DisplayMetrics metrics;
	private static final String TAG = MultipleScreen.class.getSimpleName();
	public MultipleScreen (){
		
	}

	public MultipleScreen(Context context) {
		super();
		this.context = context;
		getDpiOfScreen();
	}
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	/**
	 * get density of screen
	 */
	public void getDpiOfScreen() {
	
			metrics = context.getResources().getDisplayMetrics();
			width_px = metrics.widthPixels;
			height_px = metrics.heightPixels;
			// dp is px / (densityDpi / 160), e.g. 1080 px at 480 dpi gives 1080 / 3 = 360 dp.
			width_dp = width_px / (metrics.densityDpi / 160f);
			height_dp = height_px / (metrics.densityDpi / 160f);
		
	}
	
	public int convertPxToDp(float px){
		// Uses the metrics read by getDpiOfScreen and truncates toward zero, e.g. 100 px at 480
		// dpi gives 33.
		return (int) (px / (metrics.densityDpi / 160f));
	}

	public  void  getWidthHeight(View v){
		
	}
	public void setSizeTextView(TextView tv, float w, float h){
		// A width ratio above 1 with a zero height is reset to 1:1, since h = 0 would otherwise
		// give a text size of 0.
		if(w>1 && h==0){
			w = 1;
			h = 1;
		}
		int tv_height_px = tv.getLineHeight();
		// The line height in px becomes dp and is then scaled by h / w; e.g. 60 px at 480 dpi is
		// 20 dp, and w = 2, h = 1 gives 10, which setTextSize takes in sp.
		int tv_height_dp = (int) (convertPxToDp(tv_height_px) / w * h);
		tv.setTextSize(tv_height_dp);
	}
	public void setSizeView(View view){
		
	}
	
	public float getWidth_dp() {
		return width_dp;
	}

	public float getHeight_dp() {
		return height_dp;
	}

	public float getHeight_px() {
		return height_px;
	}

	public float getWidth_px() {
		return width_px;
	}


	public void setDpView(View v) {
		
		v.getLayoutParams().width = 50;
		v.getLayoutParams().height = 50;
	}
	
	public static void showToast(Context ctx, String mess){
		Toast.makeText(ctx, mess, Toast.LENGTH_LONG).show();
	}
	
	public static void logMessage(String mess){
		Log.d("devlog", mess);
	}
	private static float nImageW = 640;
	private static float nImageH = 1136;
	private static float fScale = 1;
	/**
	 * The last screen size read by getScale, shared by all callers.
	 */
	public static int nW ,nH;
	/**
	 * Also stores the screen size in nW and nH and the result in the static fScale.
	 */
	public static float getScale(Context ctx){
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		nW = metrics.widthPixels;
		nH = metrics.heightPixels;
		
		logMessage("rect.y = " + nW);
		logMessage("rect.x = " + nH);

		// Takes the smaller of the two ratios so the reference size fits both ways, e.g. 1080 x
		// 1920 gives 1920 / 1136 ≈ 1.690 against 1080 / 640 = 1.6875, so 1.6875 is returned.
		if (nH / nImageH <= nW / nImageW)
			fScale =  nH / nImageH;
		else
			fScale =  nW / nImageW;

		return fScale;
	}
	/**
	 * Returns the raw display size by reflection, or null if either getter is missing or fails;
	 * getSize treats null as the cue to fall back.
	 */
	public static Point getRealSize(Display display) {
	    Point outPoint = new Point();
	    try {
	        // hidden raw size getters, looked up by reflection
	        Method mGetRawH = Display.class.getMethod("getRawHeight");
	        Method mGetRawW = Display.class.getMethod("getRawWidth");
	        outPoint.x = (Integer) mGetRawW.invoke(display);
	        outPoint.y = (Integer) mGetRawH.invoke(display);
	    } catch (Throwable e) {
	        outPoint = null;
	    }
	    return outPoint;
	}

	public static Point getSize(Display display, Activity ac) {
	    Point result;
	    // API 17 and up read the resource display metrics; API 14 to 16 try the raw size first and
	    // fall back to Display.getSize; older versions use getSize from API 13 or the deprecated
	    // width and height getters.
	    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        result = new Point();
	        DisplayMetrics m = ac.getResources().getDisplayMetrics();
	        result.x = m.widthPixels;
	        result.y = m.heightPixels;
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        result = getRealSize(display);
	        if (result == null) {
	            result = new Point();
	            display.getSize(result);
	        }
	    } else {
	        result = new Point();
	        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	            display.getSize(result);
	        } else {
	            result.x = display.getWidth();
	            result.y = display.getHeight();
	        }
	    }
	    return result;
	}

	
	public static float getScreenWidth(Context context){
		DisplayMetrics metrics ;
      metrics = context.getResources().getDisplayMetrics();
      return  metrics.widthPixels;
	}
	public static float convertDpToPixels(float dp, Context context){
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
      float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
	public static boolean isNetworkAvailable(Context ctx) {
		boolean result = false;
		ConnectivityManager connectivity = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Returns true as soon as any network reports CONNECTED, and false when the service or
			// the list is missing.
			NetworkInfo[] infos = connectivity.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	public static int calculateInSize(BitmapFactory.Options options, int nViewHeight) {
		int nWidth = options.outWidth;
		int nHeight = options.outHeight;
		int inSample = 1;
		float fScale = (float) nViewHeight / nHeight;
		float nNewViewWidth = nHeight * fScale;

		if (nHeight > nViewHeight || nWidth > nNewViewWidth) {
			int nHeightRatio = nHeight / 2;
			int nWidthRatio = nWidth / 2;
			// Doubles inSample while both halved sides divided by it still exceed their bounds;
			// e.g. outHeight 4000 and outWidth 3000 with nViewHeight 500 give halves of 2000 and
			// 1500, so inSample goes 1, 2, 4 and stops when 2000 / 4 = 500 is no longer above 500.
			while (nHeightRatio / inSample > nViewHeight
					&& nWidthRatio / inSample > nNewViewWidth) {
				inSample *= 2;
			}
		}

		return inSample;
	}
	public static Bitmap readBitmapLarge(Context ctx, Uri uriImage, int nViewHeight) {
		Bitmap bMap = null;
		BitmapFactory.Options optionsLarge = new BitmapFactory.Options();
		// The first pass only reads the image bounds into optionsLarge; the second decodes with
		// the sample size chosen from them. Any exception is swallowed and leaves the result null.
		optionsLarge.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(ctx.getContentResolver()
					.openInputStream(uriImage), null, optionsLarge);
		} catch (Exception e) {
		}
		optionsLarge.inSampleSize = calculateInSize(optionsLarge, nViewHeight);

		optionsLarge.inJustDecodeBounds = false;
		try {
			bMap = BitmapFactory.decodeStream(ctx.getContentResolver()
					.openInputStream(uriImage), null, optionsLarge);
		} catch (Exception e) {
		}
		return bMap;
	}
	public static Bitmap readBitmapLarge(Context ctx, String urlImage,
			int nViewHeight) {
		Bitmap bMap = null;
		BitmapFactory.Options optionsLarge = new BitmapFactory.Options();
		optionsLarge.inJustDecodeBounds = true;
		try {
			// Same two-pass decode as the Uri version, reading from a file path instead.
			BitmapFactory.decodeFile(urlImage, optionsLarge);
		} catch (Exception e) {
		}
		optionsLarge.inSampleSize = calculateInSize(optionsLarge, nViewHeight);

		optionsLarge.inJustDecodeBounds = false;
		try {
			bMap = BitmapFactory.decodeFile(urlImage, optionsLarge);
		} catch (Exception e) {
		}
		return bMap;
	}
	 public static Bitmap scaleBitmap(Bitmap bmp, int reqWidth, int reqHeight){
	    	
	        float sampleSize = calculateInSampleSize(bmp.getWidth(),bmp.getHeight(), reqWidth, reqHeight);
	        Bitmap result = bmp;
	        Log.d(TAG, "inSameple Size " + sampleSize);
	        // Only shrinks: a sample size of 1 or less, or an OutOfMemoryError while scaling,
	        // returns the original bitmap.
	        if (sampleSize > 1) {
	            float scaleSize =  (float) 1 / sampleSize;
	            try {
	            	
	                 result = scaleBitmap(bmp, scaleSize);
	            } catch (OutOfMemoryError e) {
	            	 e.printStackTrace();
	            }
	           
	        }
	        return result;
	    }
	    
	    public static Bitmap scaleBitmap(Bitmap bmp, float scaleFactor){
	    	 Matrix matrix = new Matrix();
	         matrix.postScale(scaleFactor, scaleFactor);
	        
	         // Builds a new filtered bitmap scaled by the same factor in both directions.
	         return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);	         
	        }

	    public static float calculateInSampleSize(int width, int height,
				int reqWidth, int reqHeight) {
			float inSampleSize = 1;
			if (height > reqHeight || width > reqWidth) {
				// Each side's ratio is rounded and the smaller is used; e.g. width 3000 and height
				// 4000 against 1000 x 1000 give a heightRatio of 4 and a widthRatio of 3, so 3 is
				// returned; a bitmap within both bounds gets 1.
				float heightRatio = Math.round((float) height / (float) reqHeight);
				float widthRatio = Math.round((float) width / (float) reqWidth);
				inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			}
			return inSampleSize;
		}
		@SuppressWarnings("deprecation")
		public static boolean checkAirPlaneMode(Context context) {
		     // Reads the global airplane setting, treating a missing value as off.
		     return Settings.System.getInt(context.getContentResolver(),
		         Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		 }
		
		@SuppressWarnings("deprecation")
		public static  AlertDialog showDialog(Context context,
				String title, String message) {
			AlertDialog alert = null;
			try {
				// Returns the shown dialog, or null if building or showing it throws; a null title
				// is simply not set.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				alert = builder.create();
				// Not cancelable, so only the Close button dismisses it.
				alert.setCancelable(false);
				if (title != null)
					alert.setTitle(title);
				alert.setMessage(message);
				alert.setButton("Close",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alert.show();
			} catch (Exception e) {
				Log.d(TAG, "show dialog cancel");
				alert = null;
			}
			return alert;
		}
}
