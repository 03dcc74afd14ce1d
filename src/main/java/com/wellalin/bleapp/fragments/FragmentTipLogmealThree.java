/*
 * Shows a meal-logging tip where the text, the surrounding layout and the logo each open
 * TipsWebviewActivity with the "BeforeaRunLogmeal" flag. When Initialize finds no network
 * connection, a short toast is shown and nothing is launched.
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

public class FragmentTipLogmealThree extends Fragment {
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				// The layout must hold tvWebView, ln_view and logo, because each receives a
				// listener with no null check.
				View view = inflater.inflate(R.layout.fragmenttipslogmealthree, container, false);
				
				TextView textView = (TextView) view.findViewById(R.id.tvWebView);
				LinearLayout ln_view = (LinearLayout) view.findViewById(R.id.ln_view);
				ImageView logo = (ImageView) view.findViewById(R.id.logo);
				
				// All three listeners do the same thing, so the whole tip card is one tap target.
				textView.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						// Connectivity is checked each time a view is tapped, so the result
						// follows the current network state.
						if(!Initialize.checkInternetConnection(getActivity())){
							Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
							// This boolean extra tells the web view activity which tip page to
							// load.
							intent.putExtra("BeforeaRunLogmeal", true);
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
							intent.putExtra("BeforeaRunLogmeal", true);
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
							intent.putExtra("BeforeaRunLogmeal", true);
							startActivity(intent);
						}
						
					}
				});
				
				return view;
			}
}
