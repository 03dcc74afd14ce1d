/*
 * Shows five background choices. Tapping one of the five images stores the matching
 * BackgroundImage value in the static Constants.backgroundImage, then closes the activity. The
 * five text views are looked up but get no click listeners.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.utils.AbelRegularTextView;

public class ChangeBackgroundActivity extends Activity implements
		View.OnClickListener {
	private ImageView img_autumn, img_beach, img_road, img_night,
			img_country_road;
	private AbelRegularTextView country_road, hawaii_moon, roadtrip,
			myrtle_beach, center_park;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_bg);
		img_country_road = (ImageView) findViewById(R.id.img_country_road);
		img_autumn = (ImageView) findViewById(R.id.img_autumn);
		img_beach = (ImageView) findViewById(R.id.img_beach);
		img_road = (ImageView) findViewById(R.id.img_road);
		img_night = (ImageView) findViewById(R.id.img_night);
		country_road = (AbelRegularTextView) findViewById(R.id.country_road);
		hawaii_moon = (AbelRegularTextView) findViewById(R.id.hawaii_moon);
		roadtrip = (AbelRegularTextView) findViewById(R.id.roadtrip);
		myrtle_beach = (AbelRegularTextView) findViewById(R.id.myrtle_beach);
		center_park = (AbelRegularTextView) findViewById(R.id.center_park);

		// Only the five images get this activity as their click listener, so taps on the text
		// labels do nothing here.
		img_autumn.setOnClickListener(this);
		img_beach.setOnClickListener(this);
		img_road.setOnClickListener(this);
		img_night.setOnClickListener(this);
		img_country_road.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The country road image maps to DEFAULT rather than to a value of its own.
		case R.id.img_country_road:
			Constants.backgroundImage = AscendEnums.BackgroundImage.DEFAULT;
			break;

		case R.id.img_autumn:
			Constants.backgroundImage = AscendEnums.BackgroundImage.AUTUMN;
			break;

		case R.id.img_beach:
			Constants.backgroundImage = AscendEnums.BackgroundImage.BEACH;
			break;

		case R.id.img_road:
			Constants.backgroundImage = AscendEnums.BackgroundImage.ROAD;
			break;

		case R.id.img_night:
			Constants.backgroundImage = AscendEnums.BackgroundImage.NIGHT;
			break;

		// An unmatched id leaves the background unchanged, but the activity still closes below.
		default:
			break;
		}
		// Runs after every click, so each choice closes the screen straight away.
		finish();
	}
}
