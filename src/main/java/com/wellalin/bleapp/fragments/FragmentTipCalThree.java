/*
 * Shows a calorie tip page whose text, surrounding layout and logo each open TipsWebviewActivity
 * with the "WorkoutsBurn" flag set. Without a network connection, as reported by Initialize, a
 * toast is shown and nothing is launched.
 */
package com.wellalin.bleapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.activities.TipsWebviewActivity;
import com.wellalin.bleapp.utils.Initialize;

public class FragmentTipCalThree extends Fragment {
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				// The inflated layout must provide tvWebView, ln_view and logo, because all three
				// get listeners with no null check.
				View view = inflater.inflate(R.layout.fragmenttipscalthree, container, false);
				TextView textView = (TextView) view.findViewById(R.id.tvWebView);
				LinearLayout ln_view = (LinearLayout) view.findViewById(R.id.ln_view);
				ImageView logo = (ImageView) view.findViewById(R.id.logo);
				
				
				// The text, the layout and the logo share the same behaviour, so tapping any of
				// them leads to the same page.
				textView.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						// The network is checked on every tap, so coming back online takes effect
						// without recreating the view.
						if(!Initialize.checkInternetConnection(getActivity())){
							Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
							// This boolean extra is what tells the web view activity which tip
							// page to load.
							intent.putExtra("WorkoutsBurn", true);
							startActivity(intent);
						}
						
					}
				});
				
				ln_view.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						if(!Initialize.checkInternetConnection(getActivity())){
							Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
							intent.putExtra("WorkoutsBurn", true);
							startActivity(intent);
						}
						
					}
				});
				
				logo.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						if(!Initialize.checkInternetConnection(getActivity())){
							Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
							intent.putExtra("WorkoutsBurn", true);
							startActivity(intent);
						}
						
					}
				});
				return view;
			}
}
