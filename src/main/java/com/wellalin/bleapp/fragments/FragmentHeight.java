/*
 * Lets the user pick a height in inches from a scrolling list of 0 to 150 and shows it as feet and
 * inches. The starting height comes from the app's shared UserInfo in onCreate. As the list
 * scrolls, the middle visible row is highlighted and, after the first real scroll, becomes the
 * chosen height. The next step writes that height back, then either sends a profile update through
 * RegisterActivity in edit mode or moves on to FragmentWeight. The list's scroll position is saved
 * with the instance state and re-applied in onResume.
 */
package com.wellalin.bleapp.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.activities.RegisterActivity;
import com.wellalin.bleapp.adapters.HeightAdapter;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.objects.Height;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.HelveticaNeueBoldTextView;

import java.util.ArrayList;
import java.util.List;

public class FragmentHeight extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
	private ListView lv_height;
	/**
	 * True from view creation until the list first goes idle or is touch-scrolled; while true,
	 * onScroll moves only the highlight and leaves height and the label unchanged.
	 */
	boolean firstLoad;
	private HeightAdapter heightAdapter;
	View selectedView;
	HeightAdapter.Holder holder;
	UserInfo userInfo;
	/**
	 * Chosen height in inches, seeded from the stored profile; a value of 0 blocks the next step.
	 */
	double height = 0;
	boolean edit = false;
	/**
	 * Backing list for the adapter; setDataListView appends to it.
	 */
	List<Height> lstHeight = new ArrayList<Height>();
	private ImageView back;
	float fImageArrow = 50;
	private static final String LIST_STATE = "listState";
	/**
	 * Carries the list's saved scroll state from onViewStateRestored to onResume, and is cleared
	 * there so a later resume does not apply it again.
	 */
	private Parcelable mListState = null;
	private Button btn_back;
	private HelveticaNeueBoldTextView next_step;
	AbelRegularTextView tv_height;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = AscendApp.getInstance().getUserInformation();
		height = userInfo.getHeight();
		// Edit mode depends only on whether the hosting activity's intent has an "edit" extra,
		// whatever its value; it relabels the button and turns the next step into a profile
		// update.
		if (getActivity().getIntent().hasExtra("edit")) {
			edit = true;
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			mListState = savedInstanceState.getParcelable(LIST_STATE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mListState != null) {
			lv_height.onRestoreInstanceState(mListState);
		}
		mListState = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mListState = lv_height.onSaveInstanceState();
		outState.putParcelable(LIST_STATE, mListState);
	}	

	public void runAjaxUpdateProfile() {
		getActivity().finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = View.inflate(getActivity(), R.layout.fragment_height, null);
		next_step = (HelveticaNeueBoldTextView) v.findViewById(R.id.next_step);

		back = (ImageView) v.findViewById(R.id.img_arrow_back);
		// The arrow is 50 units times the app-wide scale in each direction, for example 75 pixels
		// square at a scale of 1.5.
		back.getLayoutParams().width =  (int)(fImageArrow * AscendApp.getInstance().fScale);
		back.getLayoutParams().height =  (int)(fImageArrow * AscendApp.getInstance().fScale);

		btn_back = (Button) v.findViewById(R.id.btn_back);
		tv_height = (AbelRegularTextView) v.findViewById(R.id.tv_height);
		lv_height = (ListView) v.findViewById(R.id.lv_height);
		firstLoad = true;
		if(edit){
			next_step.setText("Done");
		}
		
		next_step.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		setDataListView();
		// selectedView is a field and outlives a recreated view, so the old row's highlight is
		// cleared before the new list reports its rows.
		if (selectedView != null) {
			Log.d("selectedView", "selectedView !NULL");
			holder = (HeightAdapter.Holder) selectedView.getTag();
			holder.DeSelectedRow(0);
		}
		lv_height.setOnScrollListener(this);	
		
		// scroll to the stored height once the list has been laid out
		lv_height.postDelayed(new Runnable() {			
			@Override
			public void run() {
				int  intItemScroll = 48;
				if (userInfo != null)
					intItemScroll = (int)userInfo.getHeight();
				
	    		lv_height.setSelection(intItemScroll);
	    		tv_height.setText(String.format("%d'%d", intItemScroll/12, intItemScroll%12));
	    		Log.e("height", ""+intItemScroll);
			}
		}, 400);
		
		return v;
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			this.getActivity().onBackPressed();
			break;
		case R.id.next_step:
			// click continue

			if (height == 0) {
				Toast.makeText(getActivity(), "Height must > 0.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The shared user info gets the new height before either branch runs.
			AscendApp.getInstance().getUserInformation().setHeight(height);

			if(edit){
				// The cast requires the host to be RegisterActivity; the new UserInfo is filled
				// from the userInfo fetched in onCreate.
				RegisterActivity registerActivity = (RegisterActivity) getActivity();
				UserInfo newUserInfo = new UserInfo();
				newUserInfo.setToken(userInfo.getToken());
				newUserInfo.setAge(userInfo.getAge());
				newUserInfo.setGender(userInfo.getGender());
				newUserInfo.setWeight(userInfo.getWeight());
				newUserInfo.setHeight(userInfo.getHeight());
				newUserInfo.setToken(userInfo.getToken());
				registerActivity.runAjaxUpdateProfile(newUserInfo);
			}else{
				// Outside edit mode, the weight step replaces this fragment in the container, and
				// a "Height" argument tells it where it was opened from.
				FragmentWeight frag = new FragmentWeight();
				Bundle b = new Bundle();
				b.putString("Height", "HeightFragment");
				frag.setArguments(b);
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.container, frag);
				transaction.commit();
			}		
			break;
		}
	}

	public void setDataListView() {
		// 151 rows with id and value equal to the index, covering 0 to 150 inches, so a list
		// position maps straight to inches.
		for (int i = 0; i <= 150; i++) {
			Height height = new Height();
			height.setId(i);
			height.setValue(i);
			lstHeight.add(height);
		}
		
		heightAdapter = new HeightAdapter(getActivity(), lstHeight);
		lv_height.setAdapter(heightAdapter);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Both the idle state and the start of a touch scroll end the first-load phase, so only
		// scrolls after that change the chosen height.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (firstLoad) {
				firstLoad = false;
			}
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			firstLoad = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (!firstLoad) {
			// The child halfway through the visible rows is treated as the selection, and the
			// previous selection's highlight is cleared first.
			int itemPosition = visibleItemCount / 2;
			if (selectedView != null) {
				HeightAdapter.Holder holder = (HeightAdapter.Holder) selectedView.getTag();
				holder.DeSelectedRow(0);
			}
			if (itemPosition > -1) {
				selectedView = lv_height.getChildAt(itemPosition);
				if (selectedView != null) {
					HeightAdapter.Holder holder = (HeightAdapter.Holder) selectedView.getTag();
					holder.SelectedRow();
					// If the middle child's holder reports position 63 and it is child 3 of 7
					// visible, height becomes 60 and the label reads 5'0.
					height = holder.position - itemPosition;
					tv_height.setText(String.format("%d'%d", (int)height/12, (int)height%12));
				}
			}
		} else {
			// During first load the highlight still tracks the middle row, but the height and
			// label stay at their initial values.
			int itemPosition = visibleItemCount / 2;
			if (selectedView != null) {
				HeightAdapter.Holder holder = (HeightAdapter.Holder) selectedView.getTag();
				holder.DeSelectedRow(0);
			}
			if (itemPosition > -1) {
				selectedView = lv_height.getChildAt(itemPosition);
				if (selectedView != null) {
					HeightAdapter.Holder holder = (HeightAdapter.Holder) selectedView.getTag();
					holder.SelectedRow();
				}
			}
		}
	}
}
