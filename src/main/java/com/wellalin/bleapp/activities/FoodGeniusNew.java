/*
 * Shows a menu of two ways to log food, barcode scanning or manual search, plus a back button that
 * closes the screen. A single click listener dispatches by view id, and both logging options open
 * their activity only when Initialize reports a network, showing a toast otherwise.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.utils.AbelRegularButton;
import com.wellalin.bleapp.utils.Initialize;
import com.wellalin.bleapp.utils.ToastUtils;

public class FoodGeniusNew extends Activity implements View.OnClickListener {

	private AbelRegularButton bt_camera_nutritionix,bt_enter_food_manual;
	private ImageView bt_back;
	private Initialize initialize;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_food_genius_new);
		bt_camera_nutritionix=(AbelRegularButton)findViewById(R.id.bt_camera_nutritionix);
		bt_enter_food_manual=(AbelRegularButton)findViewById(R.id.bt_enter_food_manual);
		bt_back=(ImageView)findViewById(R.id.bt_back);
		bt_camera_nutritionix.setOnClickListener(this);
		bt_enter_food_manual.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		initialize=new Initialize(this);
		
		
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three buttons fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_camera_nutritionix:
			if (!initialize.checkNetwork()) {
				ToastUtils.showToast(this,"An internet connection is required.");
			}
			else {
				Intent intentScan=new Intent(this,ScanCodeActivity.class);
				// SINGLE_TOP reuses the scan screen if it is already on top instead of stacking a
				// second copy.
				intentScan.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intentScan);
			}
			break;
		case R.id.bt_enter_food_manual:
			if (!initialize.checkNetwork()) {
				ToastUtils.showToast(this,"An internet connection is required.");
			}
			else {
				Intent intent=new Intent(this,NutritionixSearchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}
		
	}

}
