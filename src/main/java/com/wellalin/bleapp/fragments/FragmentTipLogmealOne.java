/*
 * Shows a meal-logging tip whose text, surrounding layout and logo each open TipsWebviewActivity
 * with the "ForRunners" flag set. When Initialize reports no connection, a toast is shown instead
 * of starting the activity.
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

public class FragmentTipLogmealOne extends Fragment {
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				// tvWebView, ln_view and logo must all exist in this layout, because their
				// listeners are set without null checks.
				View view = inflater.inflate(R.layout.fragmenttipslogmealone, container, false);
				TextView textView = (TextView) view.findViewById(R.id.tvWebView);
				LinearLayout ln_view = (LinearLayout) view.findViewById(R.id.ln_view);
				ImageView logo = (ImageView) view.findViewById(R.id.logo);
				
				// The text, layout and logo listeners are identical, so the same page opens
				// whichever one is tapped.
				textView.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						// The connection is checked on each tap, not when the view is created.
						if(!Initialize.checkInternetConnection(getActivity())){
							Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
							// TipsWebviewActivity reads this boolean extra to choose the page it
							// loads.
							intent.putExtra("ForRunners", true);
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
							intent.putExtra("ForRunners", true);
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
							intent.putExtra("ForRunners", true);
							startActivity(intent);
						}
						
					}
				});
				return view;
			}
}
