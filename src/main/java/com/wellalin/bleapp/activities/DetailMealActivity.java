/*
 * Shows one meal taken from the shared GlobalValue.mealObj, in either a processing layout or a
 * completed layout with title, calories and image. onCreate calls Init to bind views and route
 * clicks to onClick, then picks a layout from the meal status. From onClick the user can share
 * text, send a report through updatingHitToServer, or confirm a delete through
 * dialogConfirmDelete, which calls DeleteMeal. onResume and onDestroy register and clear this
 * activity on AscendApp, so updateHitStatus can be called with a finished meal to switch the open
 * screen to the completed layout. GlobalValue.mealObj must be set before the report, delete or
 * update paths run, because each reads its id.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.objects.MealObj;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.AviaTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailMealActivity extends Activity implements View.OnClickListener{
	
	/**
	 * tv_calories_processing is the unit label: "processing" while the meal is pending and
	 * "calories" once it is completed.
	 */
	TextView tv_title_meal,tv_calories_processing;
	AbelRegularTextView tv_calories_meal;
	AQuery aQuery;
	ProgressDialog progressDialog;
	ImageView img_loading;
	/**
	 * Several of these buttons lead to the same delete confirmation, and two of them open the
	 * report sheet.
	 */
	Button  btn_back,btn_remove,btn_menu,btn_remove_meal_info,btn_edt_meal_info,btn_food_genius_wrong,btn_want_to_delete_food_genius,
	btn_remove_meal_processing;
	ImageView img_detail_meal;
	private AviaTextView tv_Share;
	/**
	 * rlt_edit_info is the report panel, shown by btn_edt_meal_info and hidden by the other panel
	 * actions. rlt_edit is shown only for completed meals, and ly_meal_processing only while the
	 * meal is pending.
	 */
	RelativeLayout  rlt_edit_info,rlt_edit,ly_meal_processing;
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs after super.onBackPressed has finished the activity, so it sets the exit
		// slide, the mirror of the entry slide set in onCreate.
		overridePendingTransition(R.animator.pull_in_left, R.animator.push_out_right);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.animator.pull_in_right, R.animator.push_out_left);
		setContentView(R.layout.activity_edit_meal_type);
		// A single AQuery instance serves both the report request and the delete request.
		aQuery = new AQuery(this);
		Init();
		// When no meal is set, the screen keeps the defaults from Init: the loading image shows
		// and both edit panels stay hidden.
		if(GlobalValue.mealObj != null){
			// Any status other than "Completed", compared without case, is treated as still
			// processing. A null status would throw a NullPointerException here.
			if(!GlobalValue.mealObj.getStatus().equalsIgnoreCase("Completed")){
				ly_meal_processing.setVisibility(View.VISIBLE);
				tv_title_meal.setText("FoodGenius");
				tv_calories_processing.setText("processing");
				tv_calories_meal.setVisibility(View.INVISIBLE);
				tv_Share.setVisibility(View.INVISIBLE);
				img_loading.setVisibility(View.VISIBLE);
				btn_remove.setVisibility(View.VISIBLE);
				btn_remove_meal_processing.setVisibility(View.VISIBLE);
				rlt_edit.setVisibility(View.GONE);
			}else{
				btn_remove.setVisibility(View.GONE);
				btn_remove_meal_processing.setVisibility(View.GONE);
				ly_meal_processing.setVisibility(View.GONE);
				tv_calories_processing.setText("calories");
				tv_calories_meal.setVisibility(View.VISIBLE);
				tv_title_meal.setText(GlobalValue.mealObj.getTitle());
				// The raw calories value is shown by string concatenation, while updateHitStatus
				// formats it to two decimals.
				tv_calories_meal.setText(GlobalValue.mealObj.getCalories()+"");
				tv_Share.setVisibility(View.VISIBLE);
				rlt_edit.setVisibility(View.VISIBLE);
			}
			
			
			// A screenshot is loaded only when its URL is not empty, and only then is the loading
			// placeholder hidden. With an empty URL the placeholder stays visible.
			if(!GlobalValue.mealObj.getImg_screenshot().equalsIgnoreCase("")){
				ImageLoader.getInstance().displayImage(GlobalValue.mealObj.getImg_screenshot(), img_detail_meal,AscendApp.getInstance().options);
				img_loading.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Init must run after setContentView, because findViewById looks up views in the inflated
	 * layout, and onCreate needs these fields bound before it picks a layout.
	 */
	public void Init(){
		tv_title_meal = (TextView) findViewById(R.id.tv_title_meal);
		tv_calories_processing = (TextView) findViewById(R.id.tv_calories_processing);
		
		tv_calories_meal = (AbelRegularTextView) findViewById(R.id.tv_calories_meal);
		btn_menu = (Button) findViewById(R.id.btn_menuShare);
		btn_remove = (Button) findViewById(R.id.btn_remove);
		btn_remove_meal_processing  = (Button) findViewById(R.id.btn_remove_meal_processing);
		btn_back = (Button) findViewById(R.id.btn_back);
		img_loading = (ImageView) findViewById(R.id.img_loading);
		btn_edt_meal_info = (Button) findViewById(R.id.btn_edt_meal_info);
		btn_remove_meal_info = (Button) findViewById(R.id.btn_remove_meal_info);
		btn_food_genius_wrong = (Button) findViewById(R.id.btn_food_genius_wrong);
		btn_want_to_delete_food_genius = (Button) findViewById(R.id.btn_want_to_delete_food_genius);
		ly_meal_processing = (RelativeLayout) findViewById(R.id.ly_meal_processing);
		rlt_edit = (RelativeLayout) findViewById(R.id.rlt_edit);
		rlt_edit_info = (RelativeLayout) findViewById(R.id.rlt_edit_info);
		img_detail_meal = (ImageView) findViewById(R.id.img_detail_meal);
		tv_Share = (AviaTextView) findViewById(R.id.tv_Share);
		
		// These defaults hold until onCreate or updateHitStatus changes them by meal status.
		img_loading.setVisibility(View.VISIBLE);
		rlt_edit_info.setVisibility(View.GONE);
		rlt_edit.setVisibility(View.GONE);
		
		btn_remove.setOnClickListener(this);
		btn_remove_meal_processing.setOnClickListener(this);
		btn_menu.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_Share.setOnClickListener(this);
		btn_edt_meal_info.setOnClickListener(this);
		btn_remove_meal_info.setOnClickListener(this);
		btn_food_genius_wrong.setOnClickListener(this);
		btn_want_to_delete_food_genius.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Every listener set in Init routes here, and the view id picks the action.
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_menuShare:
			// The shared text is fixed. It does not use the meal's title or calories.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		    intent.setType("text/plain");
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		    String sharedText = "I burned calories today with Avia Ascend and my Avia tracker. Get them at Walmart,too! www.walmart.com";
		    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Meal");
		    intent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
		    startActivity(Intent.createChooser(intent, "How do you want to share?"));
			break;
		// btn_remove opens the report sheet directly, while btn_edt_meal_info below also reveals
		// the report panel.
		case R.id.btn_remove:
			showActionSheetToReportHit();
			break;
		case R.id.btn_remove_meal_processing:
			rlt_edit_info.setVisibility(View.GONE);
			// An empty title is passed, and the title bar is removed anyway in dialogConfirmDelete.
			dialogConfirmDelete(this, "Are you sure delete this item?", "");
			break;
		case R.id.btn_edt_meal_info:
			showActionSheetToReportHit();
			rlt_edit_info.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_remove_meal_info:
			rlt_edit_info.setVisibility(View.GONE);
			dialogConfirmDelete(this, "Are you sure delete this item?", "");
			break;
		// This button only hides the report panel. It sends no request.
		case R.id.btn_food_genius_wrong:
			rlt_edit_info.setVisibility(View.GONE);
			break;
		case R.id.btn_want_to_delete_food_genius:
			dialogConfirmDelete(this, "Are you sure delete this item?", "");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each option is matched by its label text, so a label changed in the array must also be
	 * changed in the matching branch below.
	 */
	public void showActionSheetToReportHit() {
		final CharSequence[] options = { "Name and Calories right",
				"Name right, Calories wrong",
				"Name Wrong, Calories right",
				"Name and Calories wrong",
				"Been 30 min and no answer", "Cancel" };
		// Devices at HONEYCOMB or newer get the Holo light dialog theme; older ones fall back to
		// the light no-title theme. The same choice is repeated in each dialog builder in this
		// class.
		Context themedContext = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			themedContext = new ContextThemeWrapper(DetailMealActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		}
		else{
			themedContext = new ContextThemeWrapper(DetailMealActivity.this, android.R.style.Theme_Light_NoTitleBar);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		builder.setTitle("Report");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The strings are passed on as report_status, name and calories. For example,
				// "Name right, Calories wrong" sends report_status 2, product_name_report 1 and
				// number_of_calories_report 0.
				if (options[item].equals("Name and Calories right")) {
					updatingHitToServer("1","1","1");
				} else if (options[item].equals("Name right, Calories wrong")) {
					updatingHitToServer("2","1","0");
				} else if (options[item].equals("Name Wrong, Calories right")) {
					updatingHitToServer("3","0","1");
				} else if (options[item].equals("Name and Calories wrong")) {
					updatingHitToServer("5","0","0");
				} else if (options[item].equals("Been 30 min and no answer")) {
					// The empty name makes updatingHitToServer leave out both product_name_report
					// and number_of_calories_report, so only report_status 5 and the token are
					// sent.
					updatingHitToServer("5","","");
				} else if (options[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}
	/**
	 * Shows a progress dialog, fills the meal id into the report URL template, and sends a params
	 * map with the report status, the user token and, when present, the name and calories flags.
	 */
	public void updatingHitToServer(String reportStatus , String name,String calories){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(new ContextThemeWrapper(
					DetailMealActivity.this, android.R.style.Theme_Holo_Light_Dialog));
		} else {
			progressDialog = new ProgressDialog(DetailMealActivity.this,
					ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		progressDialog.setMessage("Loading...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		String url_report_meal = String.format(GlobalValue.URL_REPORT_MEAL(), GlobalValue.mealObj.getId());
		Map<String, String> params = new HashMap<String, String>();
		params.put("report_status", reportStatus);
		// The token comes from the stored user information, which must already be loaded when a
		// report is sent.
		params.put("api_token", AscendApp.getInstance().getUserInformation().getUserToken());
		// Calories is sent only when a name is given. Both are empty together only for the "no
		// answer" option.
		if(!name.equalsIgnoreCase("")){
			params.put("product_name_report", name);
			params.put("number_of_calories_report", calories);
		}
		aQuery.ajax(url_report_meal, params, JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						super.callback(url, json, status);
						try {
							// A null json, as on a failed request or an unparseable body, shows no
							// message. Any non-null response shows the thanks toast, whatever it
							// contains.
							if (json == null) {
								
							} else {
								Toast.makeText(DetailMealActivity.this, "Thanks for your feedback!",Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							Toast.makeText(DetailMealActivity.this, "Network not available.", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
						// The dialog is cancelled after the try block, so it closes on every
						// response path.
						progressDialog.cancel();
					}
				});
	}
	/**
	 * The activity parameter is used only to build the themed context. The Delete button always
	 * calls DeleteMeal on this instance.
	 */
	public void dialogConfirmDelete(Activity activity, String dialog_message, String dialog_title){
		Context themedContext = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){	
			themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		}else{
			themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		builder.setMessage(dialog_message)
				.setTitle(dialog_title);
		// Pressing Delete is the only way into DeleteMeal.
		builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				DeleteMeal();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog ad = builder.create();
		// Touches outside are ignored, so only the buttons or the back key close the confirmation.
		ad.setCanceledOnTouchOutside(false);
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.show();
	}
	/**
	 * Sends an HTTP DELETE for the current meal. Both the meal id and the user token are placed in
	 * the URL, and there is no request body.
	 */
	public void DeleteMeal(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(new ContextThemeWrapper(
					DetailMealActivity.this, android.R.style.Theme_Holo_Light_Dialog));
		} else {
			progressDialog = new ProgressDialog(DetailMealActivity.this,
					ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		progressDialog.setMessage("Processing...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		String url_delete_meal = String.format(GlobalValue.URL_DELETE_MEAL(), GlobalValue.mealObj.getId(),AscendApp.getInstance().getUserInformation().getUserToken());
		Log.e("mealObj.getId()", GlobalValue.mealObj.getId()+"");
		aQuery.delete(url_delete_meal, String.class, new AjaxCallback<String>() {				
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				// no response body, e.g. when the request failed
				if(object == null){
					Toast.makeText(DetailMealActivity.this, "Error from server...Please try again later !!!", Toast.LENGTH_LONG).show();
					// The dialog must be cancelled here, because returning early skips the cancel
					// at the end of the callback.
					progressDialog.cancel();
					return;
				}
				Log.d("Response", object);
				try{
					// The body must be JSON with "message" and "status" keys. If either is missing
					// or the body is not JSON, a JSONException is thrown and the catch shows the
					// generic error.
					JSONObject json = new JSONObject(object);
					if(json != null){
						String message = json.getString("message");
						// On status "OK" the log screen is flagged to reload, started again, and
						// this activity finishes. Any other status only shows the server message
						// and leaves the screen open.
						if(json.getString("status").equalsIgnoreCase("OK")){
							LogmeanActivity.shouldReload = true;
							Toast.makeText(DetailMealActivity.this, message, Toast.LENGTH_LONG).show();
							startActivity(new Intent(DetailMealActivity.this, LogmeanActivity.class));
							finish();
						}else{
							Toast.makeText(DetailMealActivity.this, message, Toast.LENGTH_LONG).show();
						}
						
					}else{
						Toast.makeText(DetailMealActivity.this, "Error from server...Please try again later !!!", Toast.LENGTH_LONG).show();
					}
				}catch(JSONException e){
					Toast.makeText(DetailMealActivity.this, "Error from server...Please try again later !!!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				// This line runs after success, after a non-OK status and after a parse failure,
				// but not after the early return above.
				progressDialog.cancel();
			}
		});
	
	}
	/**
	 * Offers Share, Edit and Cancel. Share sends the same fixed text as the share button but with
	 * the subject "Calories burned".
	 */
	public void showDialog() {
		final CharSequence[] options = { "Share", "Edit" , "Cancel" };
		Context themedContext = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			themedContext = new ContextThemeWrapper(DetailMealActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		}else{
			themedContext = new ContextThemeWrapper(DetailMealActivity.this, android.R.style.Theme_Light_NoTitleBar);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		builder.setTitle("Edit or Share Photo!");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (options[item].equals("Share")) {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				    intent.setType("text/plain");
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				    String sharedText = "I burned calories today with Avia Ascend and my Avia tracker. Get them at Walmart,too! www.walmart.com";
				    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Calories burned");
				    intent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
				    startActivity(Intent.createChooser(intent, "How do you want to share?"));
				   
				} else if (options[item].equals("Edit")) {
					
				} else if (options[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}
	
	public void EditMeal()
    {
		
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume and clearing only in onDestroy keeps this activity reachable for
		// updateHitStatus while it is paused as well.
		AscendApp.getInstance().detailMealActivity = this;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AscendApp.getInstance().detailMealActivity = null;
	}
	/**
	 * Callers may invoke this from any thread, because all view and state changes are posted to
	 * the UI thread. The update applies only when the incoming meal's id matches the shown meal;
	 * otherwise it is ignored.
	 */
	public void updateHitStatus(final MealObj mealObj){
		DetailMealActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {				
				if(mealObj.getId() == GlobalValue.mealObj.getId()){
					// Copying status, calories and title into the shared meal keeps onCreate
					// consistent if the screen is rebuilt, and shouldReload tells the log screen
					// to refresh.
					LogmeanActivity.shouldReload = true;
					GlobalValue.mealObj.setStatus("Completed");
					GlobalValue.mealObj.setCalories(mealObj.getCalories());
					GlobalValue.mealObj.setTitle(mealObj.getTitle());
					btn_remove.setVisibility(View.GONE);
					btn_remove_meal_processing.setVisibility(View.GONE);
					ly_meal_processing.setVisibility(View.GONE);
					tv_calories_processing.setText("calories");
					tv_calories_meal.setVisibility(View.VISIBLE);
					tv_title_meal.setText(GlobalValue.mealObj.getTitle());
					// Calories are formatted to two decimals, so a value of 250 displays as
					// 250.00.
					tv_calories_meal.setText(String.format("%.2f", Double.valueOf(GlobalValue.mealObj.getCalories())));
					tv_Share.setVisibility(View.VISIBLE);
					rlt_edit.setVisibility(View.VISIBLE);
					
					// The user is told with an OK-only alert, using the same version-based theme
					// and the same no-title window as the delete confirmation.
					Context themedContext = null;
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){	
						themedContext = new ContextThemeWrapper(DetailMealActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
					}else{
						themedContext = new ContextThemeWrapper(DetailMealActivity.this, android.R.style.Theme_Light_NoTitleBar);
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
					builder.setMessage("Your meal has been processed")
							.setTitle("Avia");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					AlertDialog ad = builder.create();
					ad.setCanceledOnTouchOutside(false);
					ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
					ad.show();
				}
			}
		});
	}
}
