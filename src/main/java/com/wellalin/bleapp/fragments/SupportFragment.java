package com.wellalin.bleapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.activities.ChangeBackgroundActivity;
import com.wellalin.bleapp.activities.TipsWebviewActivity;
import com.wellalin.bleapp.utils.AbelRegularTextView;

/**
 * Support page DashboardFragment shows in R.id.fragment_info in place of the profile panel: FAQ,
 * attributes and the background choice; back hides the page and shows the profile panel again.
 */
public class SupportFragment extends Fragment implements View.OnClickListener {
	private ScrollView layoutUserInfo;
	private View root;
	private boolean gone = false;

	/** The profile panel that back restores. */
	public void setLayoutUserInfo(ScrollView layoutUserInfo) {
		this.layoutUserInfo = layoutUserInfo;
	}

	/** Hides (true) or shows (false) this page; applied when the view is made, if it is not yet. */
	public void setLayoutGone(boolean gone) {
		this.gone = gone;
		if (root != null) {
			root.setVisibility(gone ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_support, container, false);
		((ImageView) root.findViewById(R.id.img_back_support)).setOnClickListener(this);
		((AbelRegularTextView) root.findViewById(R.id.tv_faq)).setOnClickListener(this);
		((AbelRegularTextView) root.findViewById(R.id.tv_attribute)).setOnClickListener(this);
		((AbelRegularTextView) root.findViewById(R.id.tv_change_background)).setOnClickListener(this);
		setLayoutGone(gone);
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_support:
			setLayoutGone(true);
			if (layoutUserInfo != null) {
				layoutUserInfo.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_faq: {
			Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
			intent.putExtra("FAQ", true);
			startActivity(intent);
			break;
		}
		case R.id.tv_attribute: {
			Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
			intent.putExtra("Attribute", true);
			startActivity(intent);
			break;
		}
		case R.id.tv_change_background:
			startActivity(new Intent(getActivity(), ChangeBackgroundActivity.class));
			break;
		}
	}
}
