/*
 * Shows the second tips page and turns its text link, layout and logo into three tap targets with
 * identical behaviour. Each tap first checks the connection and shows "Network not available."
 * when it is missing. When the connection is there, the tap starts TipsWebviewActivity with the
 * boolean extra "WalkorRun" set to true. The listeners are copies of each other, so any change to
 * the check or the extra must be repeated in each.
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

public class FragmentTipTwo extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is not attached here; the fragment manager adds the returned view to container.
		View view = inflater.inflate(R.layout.fragmenttipstwo, container, false);
		TextView textView=(TextView) view.findViewById(R.id.tvWebview);
		LinearLayout ln_view = (LinearLayout) view.findViewById(R.id.ln_view);
		ImageView logo = (ImageView) view.findViewById(R.id.logo);
		textView.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checked per tap, so the result reflects the network state at the moment
						// of the click.
						if(!Initialize.checkInternetConnection(getActivity())){
							Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(getActivity(),TipsWebviewActivity.class);
						// This key, not "Running", is what FragmentTipThree sets for the same
						// activity, so the two pages launch it differently.
						intent.putExtra("WalkorRun", true);
						startActivity(intent);
					}
				}
		);
		ln_view.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!Initialize.checkInternetConnection(getActivity())){
							Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(getActivity(),TipsWebviewActivity.class);
						intent.putExtra("WalkorRun", true);
						// Identical to the text-link handler.
						startActivity(intent);
					}
				}
		);
		logo.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!Initialize.checkInternetConnection(getActivity())){
							Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(getActivity(),TipsWebviewActivity.class);
						intent.putExtra("WalkorRun", true);
						startActivity(intent);
					}
				}
		);
		return view;
	}

}
