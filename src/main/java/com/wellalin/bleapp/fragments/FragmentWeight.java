/*
 * The weight read in onCreate seeds the wheel, and the wheel listener keeps the weight field and
 * the label in step. onClick acts on that field, so next uses the clamped stored weight until the
 * wheel moves. Back and next lead to different places depending on the edit flag fixed at
 * creation.
 */
package com.wellalin.bleapp.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelHorizontalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.activities.RegisterActivity;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.HelveticaNeueBoldTextView;

/**
 * Weight step (whole pounds on a wheel) between FragmentHeight and FragmentAgeGender; with the
 * host extra "edit" it only sends the new weight through RegisterActivity.
 */
public class FragmentWeight extends Fragment implements View.OnClickListener {
	/** Lowest and highest pounds on the wheel; wheel index i is MIN_WEIGHT + i. */
	private static final int MIN_WEIGHT = 50;
	/**
	 * The wheel offers 351 values, from 50 to 400 inclusive.
	 */
	private static final int MAX_WEIGHT = 400;
	private WheelHorizontalView wheelWeight;
	private HelveticaNeueBoldTextView next_step;
	private AbelRegularTextView tv_weight_value;
	private Button btn_back;
	private ImageView back;
	/**
	 * Size of the back arrow before scaling: with an fScale of 1.5 it is drawn 75 by 75 px.
	 */
	float fImageArrow = 50;
	private boolean edit = false;
	private int weight;
	private UserInfo userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = AscendApp.getInstance().getUserInformation();
		// Truncates and clamps the saved weight so the wheel index is valid: 30.7 becomes 50 and
		// 180.9 becomes 180.
		weight = Math.min(MAX_WEIGHT, Math.max(MIN_WEIGHT, (int) userInfo.getWeight()));
		// Edit mode is fixed here from the host intent, and onCreateView and onClick read it
		// later.
		if (getActivity().getIntent().hasExtra("edit")) {
			edit = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params of the layout's root are not applied.
		View v = View.inflate(getActivity(), R.layout.fragment_weight, null);
		next_step = (HelveticaNeueBoldTextView) v.findViewById(R.id.next_step);
		back = (ImageView) v.findViewById(R.id.img_arrow_back);
		back.getLayoutParams().width = (int) (fImageArrow * AscendApp.getInstance().fScale);
		back.getLayoutParams().height = (int) (fImageArrow * AscendApp.getInstance().fScale);
		btn_back = (Button) v.findViewById(R.id.btn_back);
		tv_weight_value = (AbelRegularTextView) v.findViewById(R.id.tv_weight_value);
		wheelWeight = (WheelHorizontalView) v.findViewById(R.id.wheelWeight);
		if (edit) {
			next_step.setText("Done");
		}

		NumericWheelAdapter weightAdapter = new NumericWheelAdapter(getActivity(), MIN_WEIGHT, MAX_WEIGHT);
		weightAdapter.setTextTypeface(Typeface.createFromAsset(getActivity().getAssets(), "AbelRegular.ttf"));
		weightAdapter.setTextColor(Color.parseColor("#ffffff"));
		weightAdapter.setItemResource(R.layout.wheel_age_item);
		weightAdapter.setItemTextResource(R.id.text);
		wheelWeight.setAllItemsVisible(true);
		wheelWeight.setViewAdapter(weightAdapter);
		// The index is pounds minus 50, so 160 lbs selects item 110.
		wheelWeight.setCurrentItem(weight - MIN_WEIGHT);
		tv_weight_value.setText(weight + " lbs");
		wheelWeight.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// newValue is the index, so item 110 sets the weight to 160.
				weight = MIN_WEIGHT + newValue;
				tv_weight_value.setText(weight + " lbs");
			}
		});

		next_step.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun on every click but committed only on the registration paths.
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.btn_back:
			// As in FragmentAgeGender: edit mode closes the screen, registration goes back a step.
			if (edit) {
				getActivity().finish();
			} else {
				transaction.replace(R.id.container, new FragmentHeight());
				transaction.commit();
			}
			break;
		case R.id.next_step:
			// Edit mode casts the host to RegisterActivity, and the cast throws ClassCastException
			// under any other activity.
			if (edit) {
				// Like FragmentAgeGender, the stored profile changes only once the server accepts.
				UserInfo userInfo_new = new UserInfo();
				// Token, age, gender and height are copied from the profile so that only the
				// weight differs in the update.
				userInfo_new.setToken(userInfo.getToken());
				userInfo_new.setAge(userInfo.getAge());
				userInfo_new.setGender(userInfo.getGender());
				userInfo_new.setHeight(userInfo.getHeight());
				userInfo_new.setWeight(weight);
				((RegisterActivity) getActivity()).runAjaxUpdateProfile(userInfo_new);
			} else {
				// Registration changes the profile object from onCreate before the next step is
				// shown.
				userInfo.setWeight(weight);
				FragmentAgeGender fragmentAgeGender = new FragmentAgeGender();
				Bundle b = new Bundle();
				b.putString("AgeGenger", "AgeGenger");
				// FragmentAgeGender receives a one-entry argument bundle under the key as spelled.
				fragmentAgeGender.setArguments(b);
				transaction.replace(R.id.container, fragmentAgeGender);
				transaction.commit();
			}
			break;
		}
	}
}
