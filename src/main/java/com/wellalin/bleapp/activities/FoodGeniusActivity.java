/*
 * Captures a food photo through a camera preview, lets the user review it, and uploads it with the
 * current meal's details as a multipart form to a nutrition endpoint. A two-step tutorial leads to
 * the capture controls; capturing hides the preview and shows the review panel, from which the
 * user either retakes or confirms. Confirming fills the shared GlobalValue.mealObj from the static
 * CameraPreviewFoodGenius.cacheFile and LogmeanActivity.LogDay, then runs ImageUploadTask behind a
 * progress dialog. That static file is state shared across the screen: recapture clears it, and
 * both the confirm handler and the upload task read it. The server's reply decides whether the
 * meal log opens with this screen closed or left behind it.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.networks.ParserUtils;
import com.wellalin.bleapp.utils.AbelRegularButton;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.Initialize;
import com.wellalin.bleapp.utils.ToastUtils;
import com.parse.entity.mime.HttpMultipartMode;
import com.parse.entity.mime.MultipartEntity;
import com.parse.entity.mime.content.ContentBody;
import com.parse.entity.mime.content.FileBody;
import com.parse.entity.mime.content.StringBody;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

public class FoodGeniusActivity extends Activity {
	
    Camera camera;
    private CameraPreviewFoodGenius mPreview;
    private final String tag = "VideoServer";
    SurfaceView surfaceView;
    RelativeLayout rlt_surfaceview,ly_food_genius_one,ly_food_genius_two,rlt_control_view;
    AbelRegularTextView btnNext,btnTakeFuture;
    RelativeLayout rl_review_captured;
    ImageView img_food_genius_captured;
    ImageView btnBackCamera;
    Initialize initialize;
    ProgressDialog pDialog;
	Button btn_recapture,btn_done;
	AbelRegularButton btBack,bt_capture;
	SharedPreferences.Editor editor;
	boolean isShowedTutorial=false;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_food_genius);
	        // Portrait is locked before the preview is built, so the preview is laid out for one
	        // orientation only.
	        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        getWindow().setFormat(PixelFormat.UNKNOWN);
	        initialize=new Initialize(this);
	        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
	        // Camera index 0 with FitToParent; the preview fills rlt_surfaceview once it is added
	        // below.
	        mPreview = new CameraPreviewFoodGenius(FoodGeniusActivity.this, 0,CameraPreviewFoodGenius.LayoutMode.FitToParent);
	        mPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        rlt_surfaceview=(RelativeLayout)findViewById(R.id.rlt_surfaceview);
	        rlt_surfaceview.addView(mPreview);
	        ly_food_genius_one=(RelativeLayout)findViewById(R.id.ly_food_genius_one);
	        ly_food_genius_two=(RelativeLayout)findViewById(R.id.ly_food_genius_two);
	        rl_review_captured=(RelativeLayout)findViewById(R.id.rl_review_captured);
	        rlt_control_view=(RelativeLayout)findViewById(R.id.rlt_control_view);
	        btnNext=(AbelRegularTextView)findViewById(R.id.btnNext);
	        btnTakeFuture=(AbelRegularTextView)findViewById(R.id.btnTakeFuture);
	        img_food_genius_captured=(ImageView)findViewById(R.id.img_food_genius_captured);
	        btnBackCamera=(ImageView)findViewById(R.id.btnBackCamera);
			btnBackCamera.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					onBackPressed();
				}
			});
	        
	        btn_recapture=(Button)findViewById(R.id.btn_recapture);
	        btn_done=(Button)findViewById(R.id.btn_done);
	        
	        btBack = (AbelRegularButton) findViewById(R.id.bt_back);
	        btBack.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	                onBackPressed();
	            }
	        });
	        bt_capture=(AbelRegularButton)findViewById(R.id.bt_capture);
	        // With no meal type chosen beforehand, the meal is treated as breakfast.
	        if (Constants.dailyType == null)
	        	Constants.dailyType=AscendEnums.DailyType.BREAKFAST;
	        
	        bt_capture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Capture starts the picture and swaps the visible panels straight away; the
					// review image view is not set here.
					mPreview.takePicture();
					 
					 rlt_control_view.setVisibility(View.GONE);
				      rlt_surfaceview.setVisibility(View.GONE);
				      rl_review_captured.setVisibility(View.VISIBLE);
				      
				}
			});
	        btnNext.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ly_food_genius_one.setVisibility(View.GONE);
					ly_food_genius_two.setVisibility(View.VISIBLE);
					// Records in private preferences that the first tutorial page has been passed.
					editor = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE).edit();
					editor.putBoolean("showTuttorialFoodGenius", true);
					editor.commit();
				}
			});
	        btnTakeFuture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			        // Second tutorial step: hides the tutorial and shows the capture controls.
			        ly_food_genius_two.setVisibility(View.GONE);
			        rlt_control_view.setVisibility(View.VISIBLE);
				}
			});
		        
	        btn_done.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Only a captured file fills in the meal's file name and date; the upload
					// below still runs without it, and fails.
					if(CameraPreviewFoodGenius.cacheFile!=null && CameraPreviewFoodGenius.cacheFile.exists()){
						GlobalValue.mealObj.setFileName(CameraPreviewFoodGenius.cacheFile.getAbsolutePath());
						// A log day that does not match yyyy-MM-dd throws during parsing and lands
						// in the catch below.
						if (LogmeanActivity.LogDay != null) {
							try {
								GlobalValue.mealObj.setDateTime(DateTime.parse(LogmeanActivity.LogDay, 
															DateTimeFormat.forPattern("yyyy-MM-dd")));
								GlobalValue.mealObj.setDateLogmeal(LogmeanActivity.LogDay);
							}
							catch (Exception ex) {
								// Unparseable log day: fall back to now
								GlobalValue.mealObj.setDateTime(new DateTime());
								GlobalValue.mealObj.setDateLogmeal(new DateTime().toString("yyyy-MM-dd"));
							}
						}
						
						else {
							GlobalValue.mealObj.setDateTime(new DateTime());
							GlobalValue.mealObj.setDateLogmeal(new DateTime().toString("yyyy-MM-dd"));
						}
					}
					
					// No dialog and no task without a network; the user only gets a toast.
					if (initialize.checkNetwork()) {
						 ContextThemeWrapper contextThemeWrapper;
		    	    	    
		    	    	    // Holo dialog themes exist only from Honeycomb on, so older devices
		    	    	    // get the plain light theme.
		    	    	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    	    	    	contextThemeWrapper=new ContextThemeWrapper(FoodGeniusActivity.this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		    	      }else{
		    	    	  contextThemeWrapper= new ContextThemeWrapper(FoodGeniusActivity.this,android.R.style.Theme_Light_NoTitleBar);
		    	      }
		    	    	pDialog = new ProgressDialog(contextThemeWrapper);
						pDialog.setMessage("Processing...");
		    	    	pDialog.setCanceledOnTouchOutside(false);
		    	        // Back can close the dialog, but a touch outside cannot; closing it does
		    	        // not stop the upload task.
		    	        pDialog.setCancelable(true);
		    	        if (pDialog != null && !pDialog.isShowing()) {
		    	        	pDialog.show();
		    	        }
						new ImageUploadTask().execute();
					}
					else 
					{
						ToastUtils.showToast(FoodGeniusActivity.this, "An internet connection is required.");
					}
					
				}
			});
	        
	        btn_recapture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mPreview.refreshCamera();
					// Cleared until the next capture, so no earlier shot is taken for this meal.
					CameraPreviewFoodGenius.cacheFile=null;
					 
					    	  rl_review_captured.setVisibility(View.GONE);
					    	  rlt_surfaceview.setVisibility(View.VISIBLE);
					    	  rlt_control_view.setVisibility(View.VISIBLE);
					    
				}
				
			});
	    }
	 /**
	  * Posts the photo and meal fields off the main thread; onPostExecute then runs on the UI
	  * thread to close the dialog and route the user by the reply.
	  */
	 public class ImageUploadTask extends AsyncTask<Void, Void, String> {
			@Override
			protected void onPreExecute() {
			  }
			
			@Override
			protected String doInBackground(Void... unused) {
			try
				{ 
				// Each run builds its own client and request, so nothing is carried over between
				// uploads.
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(GlobalValue.URL_CREATE_HIT_NUTRITION());
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				String responseString = "";
				
				
				
				try {
		        	// The captured file is sent as the "image" part with type image/png; a null
		        	// cacheFile throws here and reaches the outer catch.
		        	ContentBody cbFile = new FileBody(CameraPreviewFoodGenius.cacheFile,"image/png");
		        	entity.addPart("image", cbFile);
		        	entity.addPart("api_token", new StringBody(AscendApp.getInstance().userGlobal.getUserToken()));
					entity.addPart("product_name", new StringBody(GlobalValue.mealObj.getTitle()));
		        	entity.addPart("number_of_calories", new StringBody(GlobalValue.mealObj.getCalories()+""));
					entity.addPart("nutrition_id", new StringBody(GlobalValue.mealObj.getNutritionixInfo().getItem_id()));
					// The meal's log date is sent after mealObj converts it to GMT.
					entity.addPart("datetime", new StringBody(GlobalValue.mealObj.convertDateLogToGMT()));
		        	
		        	
				    httppost.setEntity(entity);
					HttpResponse response = httpclient.execute(httppost);

		        	HttpEntity r_entity = response.getEntity();
		        	int statusCode = response.getStatusLine().getStatusCode();
		        	
		        	// Only a 200 reply returns its body; any other status returns an error text,
		        	// which is not JSON and so takes the failure path in onPostExecute.
		        	if (statusCode == 200) {
		        		responseString = EntityUtils.toString(r_entity);
					} else {
						responseString = "Error occurred! Http Status Code: "  + statusCode;
					}

				} catch (ClientProtocolException e) {
					responseString = e.getMessage().toString();
				} catch (IOException e) {
					responseString = e.getMessage().toString();
				}
			return responseString;
		}
		catch (Exception e)
		{
			Log.e(e.getClass().getName(), e.getMessage(), e);
		}
		return null;
		}

		@Override
		protected void onPostExecute(String sResponse) {
			if (sResponse != null) {
				Log.e("json", sResponse);
				try {
					JSONObject json = new JSONObject(sResponse);
					// The dialog closes as soon as the reply parses as JSON, whatever its status.
					pDialog.dismiss();
					
					
					// Set before the status is checked, so the meal log reloads after either
					// outcome.
					LogmeanActivity.shouldReload = true;
					
					// On "OK" the meal log is brought up and this screen finishes, so back does
					// not return to the camera.
					if (json.getString("status").equalsIgnoreCase("OK")) {
						ToastUtils.showToast(FoodGeniusActivity.this,"Your meal has been logged.");
						Intent intent = new Intent(FoodGeniusActivity.this, LogmeanActivity.class);
		            	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		            	startActivity(intent);
						FoodGeniusActivity.this.finish();
					}
					else {
						// The message is followed by each entry of "data" on its own line;
						// "Invalid" with data ["a","b"] gives "Invalid\na\n\nb\n".
						String message = json.getString("message");
						JSONArray jArrData = ParserUtils.getJsonArray(json, "data");
						for (int i = 0; i < jArrData.length(); i++) {
							message += "\n" + jArrData.getString(i) +"\n";
						}
						
						Log.e("Error uploading image", message);
						Toast.makeText(FoodGeniusActivity.this, message, Toast.LENGTH_LONG).show();
						Intent intent = new Intent(FoodGeniusActivity.this, LogmeanActivity.class);
		            	// Unlike the success path, this screen is not finished here.
		            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            	startActivity(intent);
					}
					
				} catch (Exception e) {

					if (pDialog.isShowing()) {
						pDialog.dismiss();
					}
					// An error text or an unreadable reply is an upload that failed: it is
					// reported, then the meal log opens.
					Toast.makeText(FoodGeniusActivity.this, "Error while upload image to server, please try again later.", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(FoodGeniusActivity.this, LogmeanActivity.class);
	            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	startActivity(intent);
				}
				
			} 
			
			else {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Toast.makeText(FoodGeniusActivity.this, "Error while upload image to server, please try again later.", Toast.LENGTH_LONG).show();
				
				
			}
			// Final guard so the dialog never outlives any branch above.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}
	 
	 
	 @Override
	    protected void onResume() {
	        super.onResume();
	        
	        
	    }

	@Override
	protected void onPause() {
	    super.onPause();
	    if(mPreview!=null){
	    	// Releases the preview when the screen leaves the foreground.
	    	mPreview.stop();
	    }
	}
}
