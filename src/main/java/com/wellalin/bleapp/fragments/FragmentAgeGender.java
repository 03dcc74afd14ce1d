/*
 * Registration or profile-edit step where the user picks an age from a horizontal wheel and a
 * gender from two image buttons. onCreate reads the shared user record from AscendApp and decides
 * edit mode from the host intent. onCreateView then builds the wheel over ages 13 to 99 and
 * positions it on the stored age. Wheel listeners keep the age field and its label in sync, and
 * gender taps write straight into the shared record. Next either saves locally and moves to
 * FragmentUserInfo or, in edit mode, hands a fresh UserInfo to RegisterActivity for a profile
 * update.
 */
package com.wellalin.bleapp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelHorizontalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.activities.RegisterActivity;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.HelveticaNeueBoldTextView;

import java.util.Arrays;

public class FragmentAgeGender extends Fragment implements View.OnClickListener {

	private boolean scrolling = false;
	/**
	 * Gates the Next button; it is set by a gender tap, by edit mode, or by onResume finding a
	 * stored gender.
	 */
	private boolean isSelectedGender = false;
	private WheelHorizontalView wheelAge;
	private NumericWheelAdapter ageAdapter;
	private HelveticaNeueBoldTextView next_step;
	private int age;
	private String sex = "";
	/**
	 * Gender as loaded when the screen opened in edit mode; it stays empty otherwise, so
	 * onCreateView first shows neither gender selected.
	 */
	private String currentSex = "";
	private Button btn_back;
	private ImageView btn_male;
	private ImageView btn_female;
	private boolean edit = false;
	private Bundle bundle;
	private String getExtra;
	/**
	 * Lookup from wheel index to age, filled by create_arr_age so that index i holds 13 + i; its
	 * 87 entries match the adapter's range.
	 */
	private int[] ages = new int[87];
	LinearLayout.LayoutParams layoutParams;
	AbelRegularTextView tv_age_value;
	/**
	 * True while the wheel is being dragged, so updateStatus keeps the age label hidden until
	 * scrolling stops.
	 */
	private boolean wheelAgeScrolled = false;
	/**
	 * Base size of the back arrow in unscaled units, multiplied by the app's fScale in
	 * onCreateView.
	 */
	float fImageArrow = 50;
	private ImageView back;
	
	private UserInfo userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		userInfo = AscendApp.getInstance().getUserInformation();
		// Any extra named edit switches to profile editing: Next reads Done and sends an update
		// instead of advancing.
		if (intent.hasExtra("edit"))
		{
			edit = true;
			currentSex = userInfo.getGender();
		}
		age = userInfo.getAge();
		sex = userInfo.getGender();
		
		// Fills ages before onCreateView needs it to find the stored age on the wheel.
		create_arr_age();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = View.inflate(getActivity(), R.layout.fragment_age_gender,
				null);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(3, 3, 3, 3);
		next_step = (HelveticaNeueBoldTextView) v.findViewById(R.id.next_step);
		back = (ImageView) v.findViewById(R.id.img_arrow_back);
		back.getLayoutParams().width = (int) (fImageArrow * AscendApp.getInstance().fScale);
		back.getLayoutParams().height = (int) (fImageArrow * AscendApp.getInstance().fScale);
		tv_age_value = (AbelRegularTextView) v
				.findViewById(R.id.tv_age_value);
		tv_age_value.setText("");
		tv_age_value.setVisibility(View.GONE);

		btn_back = (Button) v.findViewById(R.id.btn_back);
		btn_male = (ImageView) v.findViewById(R.id.btn_male);
		btn_female = (ImageView) v.findViewById(R.id.btn_female);
		wheelAge = (WheelHorizontalView) v.findViewById(R.id.wheelAge);

		Typeface typeface = Typeface.createFromAsset(getActivity()
				.getAssets(), "AbelRegular.ttf");

		// The range 13 to 99 gives 87 items, one per entry in ages, so a wheel index can index
		// ages directly.
		ageAdapter = new NumericWheelAdapter(getActivity(),
				13, 99);

		bundle = getArguments();

		if (currentSex.equalsIgnoreCase("male"))
		{
			btn_male.setImageResource(R.drawable.male_selected);
			btn_female.setImageResource(R.drawable.female);
		} else if (currentSex.equalsIgnoreCase("female"))
		{
			btn_female.setImageResource(R.drawable.female_selected);
			btn_male.setImageResource(R.drawable.male);
		} else
		{
			btn_female.setImageResource(R.drawable.female);
			btn_male.setImageResource(R.drawable.male);
		}

		// Without arguments the screen is treated as an edit launch.
		if (bundle != null)
		{
			getExtra = bundle.getString("AgeGenger");
		} else
		{
			getExtra = "edit";
		}

		if (edit)
		{
			next_step.setText("Done");
		}

		// region Set Event Back:
		if (getExtra.equalsIgnoreCase("AgeGenger"))
		{
			btn_back.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					FragmentWeight fragmentWeight = new FragmentWeight();
					Bundle bundle = new Bundle();
					bundle.putString("Weight", "Weight");
					fragmentWeight.setArguments(bundle);
					FragmentManager fragmentManager = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.replace(R.id.container, fragmentWeight);
					fragmentTransaction.commit();
				}
			});
		} else
		{
			btn_back.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//restore current sex
					userInfo.setGender(currentSex);
					getActivity().onBackPressed();
				}
			});
		}
		// endregion
		setEvent();

		wheelAge.addChangingListener(new OnWheelChangedListener()
		{
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue)
			{
				// Fires for every item passed while scrolling; updateStatus shows the label only
				// once wheelAgeScrolled is cleared.
				updateStatus(newValue);
			}
		});

		wheelAge.addScrollingListener(new OnWheelScrollListener()
		{

			@Override
			public void onScrollingStarted(AbstractWheel wheel)
			{
				wheelAgeScrolled = true;
				tv_age_value.setVisibility(View.GONE);
			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel)
			{
				wheelAgeScrolled = false;
				// Reads the final position after a drag or fling, so the label reappears with the
				// age where the wheel stopped.
				updateStatus(wheel.getCurrentItem());
			}
		});
		ageAdapter.setTextTypeface(typeface);
		ageAdapter.setTextColor(Color.parseColor("#ffffff"));
		wheelAge.setAllItemsVisible(true);
		ageAdapter.setItemResource(R.layout.wheel_age_item);
		ageAdapter.setItemTextResource(R.id.text);
		wheelAge.setViewAdapter(ageAdapter);

		if (edit)
		{
			// Edit mode lets Next through without a new gender tap, and the stored gender is
			// highlighted below.
			isSelectedGender = true;
			// ages is ascending, so binarySearch returns the wheel index directly: a stored age of
			// 30 gives index 17.
			int index_current = Arrays.binarySearch(ages, age);
			wheelAge.setCurrentItem(index_current);
			if (sex.equals("male"))
			{
				btn_male.setImageResource(R.drawable.male_selected);
			} else if (sex.equals("female"))
			{
				btn_female.setImageResource(R.drawable.female_selected);
			}
		} else
		{
			int index_current = Arrays.binarySearch(ages, age);
			wheelAge.setCurrentItem(index_current);
		}
		// A negative index leaves the wheel where it is, so the age is the one the wheel shows.
		age = ages[wheelAge.getCurrentItem()];

		return v;
	}

	private void updateStatus(int newValue)
	{
		// newValue is a wheel index; for example, index 12 maps to age 25.
		age = ages[newValue];
		tv_age_value.setText(age + "");
		if (wheelAgeScrolled == false)
		{
			tv_age_value.setVisibility(View.VISIBLE);
		}
	}

	public void setEvent()
	{
		// Routes all four buttons through onClick below.
		next_step.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_male.setOnClickListener(this);
		btn_female.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		FragmentManager fragmentManager = null;
		FragmentTransaction fragmentTransaction = null;
		// A transaction is begun for every click but committed only by the branches that navigate;
		// gender taps leave it unused.
		fragmentManager = getActivity().getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (v.getId())
		{
		case R.id.btn_back:
			if (!edit)
			{
				FragmentWeight fragmentWeight = new FragmentWeight();
				Bundle bundle = new Bundle();
				bundle.putString("Weight", "Weight");
				fragmentWeight.setArguments(bundle);
				fragmentTransaction.replace(R.id.container, fragmentWeight);
				fragmentTransaction.commit();
			} else
			{
				// In edit mode, back closes the whole host activity instead of returning to the
				// weight step.
				getActivity().finish();
			}
			break;
		case R.id.btn_male:
			sex = "male";
			isSelectedGender = true;
			// Written into the shared record at once, so onResume sees the choice if the fragment
			// resumes before Next.
			userInfo.setGender(sex);
			btn_male.setImageResource(R.drawable.male_selected);
			btn_female.setImageResource(R.drawable.female);
			break;
		case R.id.btn_female:
			sex = "female";
			isSelectedGender = true;
			userInfo.setGender(sex);
			btn_female.setImageResource(R.drawable.female_selected);
			btn_male.setImageResource(R.drawable.male);
			break;
		case R.id.next_step:
			if (isSelectedGender == false)
			{
				Toast.makeText(getActivity(), "Please select your gender.",
						Toast.LENGTH_SHORT).show();
			} else
			{
				if (edit)
				{
					// A separate UserInfo carries only token, age, gender, weight and height to
					// the update, so the shared record's age is not changed here. The cast below
					// requires RegisterActivity as the host.
					UserInfo userInfo_new = new UserInfo();
					userInfo_new.setToken(userInfo.getToken());
					userInfo_new.setAge(age);
					userInfo_new.setGender(sex);
					userInfo_new.setWeight(userInfo.getWeight());
					userInfo_new.setHeight(userInfo.getHeight());
					userInfo_new.setToken(userInfo.getToken());

					RegisterActivity registerActivity = (RegisterActivity) getActivity();
					registerActivity.runAjaxUpdateProfile(userInfo_new);
				} else
				{
					// Outside edit mode the choices are persisted and published as the app-wide
					// user before moving on to FragmentUserInfo.
					userInfo.setAge(age);
					userInfo.setGender(sex);
					userInfo.saveUserInformation();
					AscendApp.getInstance().userGlobal = userInfo;
					
					FragmentUserInfo fragmentUserInfo = new FragmentUserInfo();
					fragmentTransaction.replace(R.id.container,
							fragmentUserInfo);
					fragmentTransaction.commit();
				}
			}
			break;
		}

	}

	// Create array for AgeGender wheel
	public void create_arr_age()
	{
		int nextAge = 13;
		for (int i = 0; i < ages.length; i++)
		{
			ages[i] = nextAge;
			nextAge += 1;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads the record on every resume, so a stored male or female gender marks the matching
		// button and enables Next.
		userInfo = AscendApp.getInstance().getUserInformation();
		if ("male".equals(userInfo.getGender()))
		{
			isSelectedGender = true;
			btn_male.setImageResource(R.drawable.male_selected);
			btn_female.setImageResource(R.drawable.female);
		} else if ("female".equals(userInfo.getGender()))
		{
			isSelectedGender = true;
			btn_female.setImageResource(R.drawable.female_selected);
			btn_male.setImageResource(R.drawable.male);
		}

	}

}
