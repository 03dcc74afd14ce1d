/*
 * Shows a calorie tip page where tapping the text, the surrounding layout or the logo opens
 * TipsWebviewActivity with the "BurnsMoreCalories" flag. When Initialize reports the network as
 * unavailable, a short toast replaces the launch.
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

public class FragmentTipCalTwo extends Fragment {
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				// The layout needs tvWebView, ln_view and logo, because each is cast and wired up
				// with no null check.
				View view = inflater.inflate(R.layout.fragmenttipscaltwo, container, false);
				TextView textView = (TextView) view.findViewById(R.id.tvWebView);
				LinearLayout ln_view = (LinearLayout) view.findViewById(R.id.ln_view);
				ImageView logo = (ImageView) view.findViewById(R.id.logo);
				
				// The three handlers are identical, so the whole card acts as a single tap target.
				textView.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						// Connectivity is tested at tap time, so a tap made offline shows the
						// toast and starts nothing.
						if(!Initialize.checkInternetConnection(getActivity())){
							Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
							// The boolean extra selects the tip page that the web view activity
							// shows.
							intent.putExtra("BurnsMoreCalories", true);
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
							intent.putExtra("BurnsMoreCalories", true);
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
							intent.putExtra("BurnsMoreCalories", true);
							startActivity(intent);
						}
						
					}
				});
				
				
				return view;
			}
}
