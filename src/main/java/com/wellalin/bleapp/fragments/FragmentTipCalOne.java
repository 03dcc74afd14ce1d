/*
 * Shows a calorie tip page whose text, surrounding layout and logo all open TipsWebviewActivity
 * with the "CaloriesNextRun" flag set. When Initialize reports no network connection, a toast is
 * shown instead and no activity starts.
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

public class FragmentTipCalOne extends Fragment {
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				// The layout must contain tvWebView, ln_view and logo, because each one is looked
				// up and given a listener without a null check.
				View view = inflater.inflate(R.layout.fragmenttipscalone, container, false);
				
				TextView textView = (TextView) view.findViewById(R.id.tvWebView);
				LinearLayout ln_view = (LinearLayout) view.findViewById(R.id.ln_view);
				ImageView logo = (ImageView) view.findViewById(R.id.logo);
				
				
				// The three listeners are identical, so a tap anywhere on the text, the layout or
				// the logo behaves the same way.
				textView.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						// Connectivity is checked on each tap, not once at creation, so it
						// reflects the network state at the moment of the tap.
						if(!Initialize.checkInternetConnection(getActivity())){
							Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
							// The web view activity reads this boolean extra to decide which tip
							// page it loads.
							intent.putExtra("CaloriesNextRun", true);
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
							intent.putExtra("CaloriesNextRun", true);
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
							intent.putExtra("CaloriesNextRun", true);
							startActivity(intent);
						}
						
					}
				});
				
				
				return view;
			}
}
