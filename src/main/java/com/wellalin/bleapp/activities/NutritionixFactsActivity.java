/*
 * Shows nutrition facts for the meal held in GlobalValue.mealObj and lets the user change the
 * serving count, log the meal, or delete it. onCreate takes the shared meal and its attached info,
 * and getControllerView either renders that info at once through setViewController or, when none
 * is attached, calls getDetailNutrition, whose callback renders later. Edit mode shows the delete
 * controls and the screenshot and hides the quantity row and log button; otherwise the quantity
 * buttons change NumberItem and re-render. Logging goes through showDialog to FoodGeniusActivity
 * or to logFoodToServer, and deleting goes through a confirmation to DeleteMeal. All three network
 * methods reuse one progressDialog field.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.listener.AnimateFirstDisplayListener;
import com.wellalin.bleapp.networks.ParserUtils;
import com.wellalin.bleapp.objects.MealObj;
import com.wellalin.bleapp.objects.NutritionixInfo;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.DialogUtils;
import com.wellalin.bleapp.utils.Initialize;
import com.wellalin.bleapp.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

/**
 * Screen state lives in the shared meal object rather than in this activity, so other screens see
 * every quantity and date change made here.
 */
public class NutritionixFactsActivity extends Activity implements View.OnClickListener {
	// Components
	private AbelRegularTextView tv_name_brand, tv_description, tv_quantity,
			tv_unit_to_gram, tv_calorie, tv_calorie_from_fat, tv_daily_value,
			tv_total_calories, tv_total_fat_percent, tv_saturated_fat,
			tv_saturated_fat_percent, tv_trans_fat, tv_trans_fat_percent,
			tv_cholesterol, tv_cholesterol_percent, tv_sodium,
			tv_sodium_percent, tv_total_carbohydrates,
			tv_total_carbohydrates_percent, tv_dietary_fiber,
			tv_dietary_fiber_percent, tv_sugar, tv_sugar_percent, tv_protein,
			tv_protein_percent, tv_vitamin_a, tv_vitamin_a_percent,
			tv_vitamin_c, tv_vitamin_c_percent, tv_calcium,
			tv_calcium_percent, tv_iron_percent;
    private Button btn_logmeal,  btn_delete;
	Button btn_up_quantity, btn_down_quantity;
	private ImageView btn_back;
	CircleImageView img_food;
	LinearLayout ly_delete, ly_quality;
	RelativeLayout rtlImage,rtlLogButton;
	// Variable
	MealObj mealObj = new MealObj();
	/**
	 * Captured once in onCreate and null when the meal has no info yet. Later renders read the
	 * info through the meal object, not through this field, so it is not refreshed after a fetch.
	 */
	NutritionixInfo nutritionixInfo;
	/**
	 * Each network method builds a new dialog into this field. A callback dismisses whichever
	 * dialog the field holds when it runs.
	 */
	ProgressDialog progressDialog;
	/**
	 * In the shown code this is used only to check the network before logging a meal.
	 */
	Initialize initialize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_nutricion_facts);
		// mealObj and GlobalValue.mealObj now name the same object, so changes made through either
		// name are visible through both. GlobalValue.mealObj must be non-null here because the
		// next line dereferences it.
		mealObj = GlobalValue.mealObj;
		nutritionixInfo = mealObj.getNutritionixInfo();
		// Runs before initialize is created. That order works because initialize is only used
		// later, when the user taps a dialog button.
		getControllerView();
		initialize = new Initialize(this);
	}

	/**
	 * Binds every view and wires the five click targets to onClick. It then chooses between
	 * rendering now and fetching, and sets the visibility for edit or add mode.
	 */
	private void getControllerView() {
		tv_name_brand = (AbelRegularTextView) findViewById(R.id.tv_name_brand);
		tv_description = (AbelRegularTextView) findViewById(R.id.tv_description);
		tv_quantity = (AbelRegularTextView) findViewById(R.id.tv_quantity);
		tv_unit_to_gram = (AbelRegularTextView) findViewById(R.id.tv_unit_to_gram);
		tv_calorie = (AbelRegularTextView) findViewById(R.id.tv_calorie);
		tv_calorie_from_fat = (AbelRegularTextView) findViewById(R.id.tv_calorie_from_fat);
		tv_daily_value = (AbelRegularTextView) findViewById(R.id.tv_daily_value);
		tv_total_calories = (AbelRegularTextView) findViewById(R.id.tv_total_calories);
		tv_total_fat_percent = (AbelRegularTextView) findViewById(R.id.tv_total_fat_percent);
		tv_saturated_fat = (AbelRegularTextView) findViewById(R.id.tv_saturated_fat);
		tv_saturated_fat_percent = (AbelRegularTextView) findViewById(R.id.tv_saturated_fat_percent);
		tv_trans_fat = (AbelRegularTextView) findViewById(R.id.tv_trans_fat);
		tv_trans_fat_percent = (AbelRegularTextView) findViewById(R.id.tv_trans_fat_percent);
		tv_cholesterol = (AbelRegularTextView) findViewById(R.id.tv_cholesterol);
		tv_cholesterol_percent = (AbelRegularTextView) findViewById(R.id.tv_cholesterol_percent);
		tv_sodium = (AbelRegularTextView) findViewById(R.id.tv_sodium);
		tv_sodium_percent = (AbelRegularTextView) findViewById(R.id.tv_sodium_percent);
		tv_total_carbohydrates = (AbelRegularTextView) findViewById(R.id.tv_total_carbohydrates);
		tv_total_carbohydrates_percent = (AbelRegularTextView) findViewById(R.id.tv_total_carbohydrates_percent);
		tv_dietary_fiber = (AbelRegularTextView) findViewById(R.id.tv_dietary_fiber);
		tv_dietary_fiber_percent = (AbelRegularTextView) findViewById(R.id.tv_dietary_fiber_percent);
		tv_sugar = (AbelRegularTextView) findViewById(R.id.tv_sugar);
		tv_sugar_percent = (AbelRegularTextView) findViewById(R.id.tv_sugar_percent);
		tv_protein = (AbelRegularTextView) findViewById(R.id.tv_protein);
		tv_protein_percent = (AbelRegularTextView) findViewById(R.id.tv_protein_percent);
		tv_vitamin_a = (AbelRegularTextView) findViewById(R.id.tv_vitamin_a);
		tv_vitamin_a_percent = (AbelRegularTextView) findViewById(R.id.tv_vitamin_a_percent);
		tv_vitamin_c = (AbelRegularTextView) findViewById(R.id.tv_vitamin_c);
		tv_vitamin_c_percent = (AbelRegularTextView) findViewById(R.id.tv_vitamin_c_percent);
		tv_calcium = (AbelRegularTextView) findViewById(R.id.tv_calcium);
		tv_calcium_percent = (AbelRegularTextView) findViewById(R.id.tv_calcium_percent);
		tv_iron_percent =  (AbelRegularTextView) findViewById(R.id.tv_iron_percent);
		btn_logmeal = (Button) findViewById(R.id.btn_logmeal);
		btn_up_quantity = (Button) findViewById(R.id.btn_up_quantity);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_down_quantity = (Button) findViewById(R.id.btn_down_quantity);
		ly_delete = (LinearLayout) findViewById(R.id.ly_delete);
		ly_quality = (LinearLayout) findViewById(R.id.ly_quality);
		this.rtlImage= (RelativeLayout) findViewById(R.id.rtlImage);
		this.rtlLogButton=(RelativeLayout)findViewById(R.id.rtlLogButton);
		// click
		this.btn_delete = (Button)findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		btn_logmeal.setOnClickListener(this);
		btn_up_quantity.setOnClickListener(this);
		btn_down_quantity.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// Attached info is rendered synchronously. Without it, the views stay as inflated until
		// the fetch callback in getDetailNutrition fills them.
		if (nutritionixInfo != null) {
			setViewController(nutritionixInfo);
		} else {
			getDetailNutrition();
		}

		// Edit mode is for a meal that is already logged. Only delete and the screenshot apply
		// there, and the quantity and log controls are hidden.
		if (mealObj.isEditMode()) {
			ly_delete.setVisibility(View.VISIBLE);
			rtlImage.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the quantity row's space in the layout, while GONE removes the log
			// button's space entirely.
			ly_quality.setVisibility(View.INVISIBLE);
			rtlLogButton.setVisibility(View.GONE);
			// img_food is bound only in this branch, so the field stays null outside edit mode.
			img_food = (CircleImageView) findViewById(R.id.img_food);
			 ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
			// Universal Image Loader fetches the screenshot asynchronously with the app-wide
			// display options. The listener animates the image the first time it is shown.
			ImageLoader.getInstance().displayImage(mealObj.getImg_screenshot(),img_food , AscendApp.getInstance().options, animateFirstListener);
		} else {
			ly_delete.setVisibility(View.GONE);
			rtlImage.setVisibility(View.GONE);
		}
	} 

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Writes the info's values into the views and is called again after each quantity change or
	 * fetch. Gram and milligram amounts use two decimals, so 3.456 shows as "3.46". Daily-value
	 * percentages are appended as returned, followed by "%".
	 */
	private void setViewController(NutritionixInfo nutritionixInfo) {
		tv_name_brand.setText(nutritionixInfo.getItem_name() + " - "
				+ nutritionixInfo.getBrand_name());
		tv_description.setText(nutritionixInfo.getItem_description());
		tv_quantity.setText(String.format("%.02f",
				nutritionixInfo.getNf_serving_size_qtyNumber()));
		tv_unit_to_gram.setText(nutritionixInfo.getNf_serving_size_unit() + "("
				+ nutritionixInfo.getNf_serving_weight_grams() + "g)");
		// intValue truncates rather than rounds, so 245.9 calories shows as "Calories  245".
		tv_calorie.setText("Calories  "
				+ nutritionixInfo.getNf_caloriesDouble().intValue());
		tv_calorie_from_fat.setText(String.format(
				"Calories from Fat %.02fg",
				nutritionixInfo.getNf_calories_from_fat_number()));
		tv_total_calories.setText(String.format("Total Fat %.02fg",
				nutritionixInfo.getNf_total_fat_number()));
		tv_saturated_fat.setText(String.format("Saturated Fat %.02fg",
				nutritionixInfo.getNf_saturated_fat_number()));
		tv_trans_fat.setText(String.format("Trans Fat %.02fg",
				nutritionixInfo.getNf_trans_fatty_acid_number()));
		tv_cholesterol.setText(String.format("Cholesterol %.02fmg",
				nutritionixInfo.getNf_cholesterol_number()));
		tv_sodium.setText(String.format("Sodium %.02fmg",
				nutritionixInfo.getNf_sodium_number()));
		tv_total_carbohydrates.setText(String.format(
				"Total Carbohydrates %.02fg",
				nutritionixInfo.getNf_total_carbohydrate_number()));
		tv_dietary_fiber.setText(String.format("Dietary Fiber %.02fg",
				nutritionixInfo.getNf_dietary_fiber_number()));
		tv_sugar.setText(String.format("Sugars %.02fg",
				nutritionixInfo.getNf_sugars_number()));
		tv_protein.setText(String.format("Protein %.02fg",
				nutritionixInfo.getNf_protein_number()));
		tv_vitamin_a_percent
				.setText(nutritionixInfo.getNf_vitamin_a_dv_number() + "%");
		tv_vitamin_c_percent
				.setText(nutritionixInfo.getNf_vitamin_c_dv_number() + "%");
		tv_calcium_percent
				.setText(nutritionixInfo.getNf_calcium_dv_number() + "%");
		tv_iron_percent.setText(nutritionixInfo.getNf_iron_dv_number() + "%");
		tv_total_fat_percent.setText(nutritionixInfo.getNf_total_fat_percent()
				+ "%");
		tv_saturated_fat_percent.setText(nutritionixInfo
				.getNf_saturated_fat_percent() + "%");
		tv_trans_fat_percent.setText(nutritionixInfo
				.getNf_trans_fatty_acid_percent() + "%");
		tv_cholesterol_percent.setText(nutritionixInfo
				.getNf_cholesterol_percent() + "%");
		tv_sodium_percent.setText(nutritionixInfo.getNf_sodium_percent() + "%");
		tv_total_carbohydrates_percent.setText(nutritionixInfo
				.getNf_total_carbohydrate_percent() + "%");
		tv_dietary_fiber_percent.setText(nutritionixInfo
				.getNf_dietary_fiber_percent() + "%");
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, which matches one of the five listeners set in
		// getControllerView.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_logmeal:
			showDialog();
			break;
		case R.id.btn_up_quantity:
			// Quantity changes apply only outside edit mode. The meal's calories are recomputed
			// from the info after NumberItem changes, so a later logFoodToServer sends the updated
			// number_of_calories.
			if (!mealObj.isEditMode()) {
				mealObj.getNutritionixInfo().setNumberItem(
						mealObj.getNutritionixInfo().getNumberItem() + 1);
				mealObj.setCalories(mealObj.getNutritionixInfo()
						.getNf_caloriesDouble());
				setViewController(mealObj.getNutritionixInfo());
			}
			break;
		case R.id.btn_down_quantity:
			if (!mealObj.isEditMode()) {
				// The count never drops below 1. At 2 a tap gives 1, and further taps at 1 do
				// nothing.
				if (mealObj.getNutritionixInfo().getNumberItem() > 1) {
					mealObj.getNutritionixInfo().setNumberItem(
							mealObj.getNutritionixInfo().getNumberItem() - 1);
					mealObj.setCalories(mealObj.getNutritionixInfo()
							.getNf_caloriesDouble());
					setViewController(mealObj.getNutritionixInfo());
				}
			}
			break;
        case R.id.btn_delete:
			// Deletion waits for a Yes. Both buttons dismiss the dialog, and only Yes goes on to
			// the server.
			DialogUtils.showYesNoDialog(this, "", "Would you like to delete this food", "Yes", "NO", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//delete meal to server
					dialog.dismiss();
					// DeleteMeal reads the id from GlobalValue.mealObj, so the call is skipped
					// when that is null.
					if(GlobalValue.mealObj!=null){DeleteMeal();}

				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a custom two-button dialog from the dialog_add_photo layout. Yes hands off to
	 * FoodGeniusActivity without logging here. No stamps a date on the meal and posts it directly.
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(this, R.style.ActivityDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_add_photo);
		// ColorDrawable(0) is a fully transparent ARGB color, so only the layout's own background
		// shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		Button btnYes, btnNo;
		btnYes = (Button) dialog.findViewById(R.id.btn_yes);
		btnNo = (Button) dialog.findViewById(R.id.btn_no);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(NutritionixFactsActivity.this, FoodGeniusActivity.class);
				startActivity(i);
				dialog.dismiss();
				// The reload flag is set before anything is logged, so LogmeanActivity reloads
				// even if the user backs out.
				LogmeanActivity.shouldReload = true;
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LogmeanActivity.shouldReload = true;
				// This path logs without a photo, so any earlier file name is cleared.
				GlobalValue.mealObj.setFileName("");
				// With no day chosen in LogmeanActivity, the meal is dated now. Otherwise the
				// chosen day is parsed as yyyy-MM-dd, and an unparseable value falls back to now,
				// so DateTime and DateLogmeal come from the same source.
				if (LogmeanActivity.LogDay == null) {
					GlobalValue.mealObj.setDateTime(DateTime.now());
					GlobalValue.mealObj.setDateLogmeal(DateTime.now().toString("yyyy-MM-dd"));
				} else {
					try {
						GlobalValue.mealObj.setDateTime(DateTime.parse(LogmeanActivity.LogDay, DateTimeFormat.forPattern("yyyy-MM-dd")));
						GlobalValue.mealObj.setDateLogmeal(LogmeanActivity.LogDay);
					} catch (Exception e) {
						GlobalValue.mealObj.setDateTime(DateTime.now());
						GlobalValue.mealObj.setDateLogmeal(DateTime.now().toString("yyyy-MM-dd"));
					}
				}
				// Offline, only a toast is shown. No progress dialog opens and nothing is posted.
				if (!initialize.checkNetwork()) {
					ToastUtils
							.showToast(NutritionixFactsActivity.this, "An internet connection required.");
				} else {
					// LOG FOOD TO SERVER
					logFoodToServer(GlobalValue.mealObj);
				}
			}
		});
		dialog.show();
	}

	// Log food to server
	public void logFoodToServer(MealObj mealObj) {
		// From Honeycomb on, the dialog takes the Holo light dialog theme through a theme wrapper.
		// Older versions pass a theme constant instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog));
		} else {
			progressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		progressDialog.setMessage("Processing...");
		progressDialog.setCanceledOnTouchOutside(false);
		// Back can cancel the dialog but an outside touch cannot. Cancelling only hides it, since
		// nothing here aborts the request, and the callback still runs.
		progressDialog.setCancelable(true);
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
		AQuery aq = new AQuery(this);
		Map<String, String> params = new HashMap<String, String>();
		// These values go to the server as request parameters. The user token comes from the app
		// singleton, so a user must be signed in.
		params.put("api_token", AscendApp.getInstance().getUserInformation()
				.getUserToken()); // api_token

		params.put("product_name", mealObj.getTitle());
		// Concatenation sends the double's string form, so 245.0 calories goes out as "245.0".
		params.put("number_of_calories", mealObj.getCalories() + "");
		params.put("nutrition_id", mealObj.getNutritionixInfo().getItem_id());
		// The meal converts its log date to GMT itself, so the server gets the value set in
		// showDialog.
		params.put("datetime", mealObj.convertDateLogToGMT());
		aq.ajax(GlobalValue.URL_CREATE_HIT_NUTRITION(), params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						super.callback(url, json, status);
						// The callback hides the progress dialog. Only a reply with status OK
						// opens LogmeanActivity; a failed request or an error reply shows the
						// server-error toast and leaves the meal here to log again.
						progressDialog.dismiss();
						if (json == null || !json.optString("status").equalsIgnoreCase("OK")) {
							ToastUtils.showToast(NutritionixFactsActivity.this,"Server error. Please try again later.");
							return;
						}
						try {
							Intent intent = new Intent(NutritionixFactsActivity.this, LogmeanActivity.class);
							// CLEAR_TOP brings back an existing LogmeanActivity and removes the
							// activities above it, this one included. The screen is therefore not
							// left on the back stack after a successful log.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(NutritionixFactsActivity.this,"Server error. Please try again later.");
						}
					}
				});
	}

	/**
	 * Formats the delete URL from the meal id and user token and sends an HTTP DELETE. It then
	 * expects a JSON reply with message and status keys.
	 */
	public void DeleteMeal() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog));
		} else {
			progressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		progressDialog.setMessage("Processing...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();

		//url delete meal
		String url_delete_meal = String.format(GlobalValue.URL_DELETE_MEAL(), GlobalValue.mealObj.getId(),
				AscendApp.getInstance().getUserInformation()
						.getUserToken());
		Log.e("mealObj.getId()", "" + GlobalValue.mealObj.getId());

		AQuery aq = new AQuery(this);
		aq.delete(url_delete_meal, String.class,new AjaxCallback<String>() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				super.callback(url, result, status);

				Log.d("Response", "" + result);
				try {
					// A null or non-JSON result throws and is reported by the catch below.
					JSONObject jresult = new JSONObject(result);
					if (jresult != null) {
						String message = jresult.getString("message");
						String resultStatus = jresult.getString("status");

						if (resultStatus.equalsIgnoreCase("OK")) {
							// On OK, LogmeanActivity is told to reload and is started, and this
							// screen finishes so back does not return to a deleted meal.
							LogmeanActivity.shouldReload = true;
							Toast.makeText(NutritionixFactsActivity.this,message, Toast.LENGTH_LONG).show();
							Intent i = new Intent(NutritionixFactsActivity.this, LogmeanActivity.class);
							startActivity(i);
							finish();
						} else {
							// A non-OK status shows the server's own message and keeps the user on
							// this screen.
							Toast.makeText(NutritionixFactsActivity.this,message, Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(
								NutritionixFactsActivity.this,
								"Error from server...Please try again later !!!",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(NutritionixFactsActivity.this,
							"Error from server...Please try again later !!!",
							Toast.LENGTH_LONG).show();

					e.printStackTrace();
				}
				// Runs after the success, failure and exception paths alike, because the catch
				// does not return.
				progressDialog.cancel();
			}
		});
	}

	/**
	 * Fetches the item by the meal's nutrition ID and parses the reply into new info on the shared
	 * meal. The callback then picks a serving count from the meal's logged calories and renders.
	 */
	public void getDetailNutrition() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog));
		} else {
			progressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		progressDialog.setMessage("Loading...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
		AQuery aq = new AQuery(this);
		String url = String.format(GlobalValue.URL_NUTRITIONIX_ITEM1(),GlobalValue.mealObj.getNutritionID());

		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				super.callback(url, json, status);
				// The dialog closes before parsing, so it also goes away when parsing fails.
				progressDialog.dismiss();
				try {

					GlobalValue.mealObj.setNutritionixInfo(ParserUtils
							.parseNutritionObjectForDetail(json));
					// The count starts at 1, so an item with zero or negative calories per serving
					// still shows one serving.
					GlobalValue.mealObj.getNutritionixInfo().setNumberItem(1);
					double servings = 1;

					double calories = GlobalValue.mealObj.getNutritionixInfo()
							.getNf_caloriesDouble();
					// Servings are logged calories divided by one serving's calories, rounded and
					// raised to at least 1. For example, 500 / 240 = 2.08 gives 2, and 100 / 240 =
					// 0.42 rounds to 0 and becomes 1.
					if (GlobalValue.mealObj.getNutritionixInfo()
							.getNf_caloriesDouble() > 0) {
						// number of servings that matches the logged calories, at least one
						servings = GlobalValue.mealObj.getCalories()
								/ calories;
						servings = Math.round(servings);
						if (servings < 1)
							servings = 1;
						GlobalValue.mealObj.getNutritionixInfo()
								.setNumberItem((int) servings);
					}

					// The fetched info sits on the same object that mealObj names, so the quantity
					// buttons then act on it.
					setViewController(GlobalValue.mealObj.getNutritionixInfo());
				} catch (Exception e) {
					// Any exception from parsing or the steps after it is reported as "Item not
					// found". In that case the views keep their inflated contents.
					e.printStackTrace();
					ToastUtils.showToast(NutritionixFactsActivity.this,
							"Item not found");
				}
			}
		});
	}

}
