/*
 * Shows the third tips page and makes its text link, surrounding layout and logo behave the same
 * way when tapped. If Initialize.checkInternetConnection reports no connection, a short "Network
 * not available." toast appears and nothing else happens. Otherwise TipsWebviewActivity starts
 * with the boolean extra "Running" set to true. The three listeners each repeat the same check and
 * intent, so changing the target or the extra means editing all three to keep the taps consistent.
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

public class FragmentTipThree extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching to the fragment manager, which adds the returned view to
		// container itself.
		View view = inflater.inflate(R.layout.fragmenttipsstepsthree, container, false);
		TextView textView = (TextView) view.findViewById(R.id.tvWebview);
		LinearLayout ln_view = (LinearLayout) view.findViewById(R.id.ln_view);
		ImageView logo = (ImageView) view.findViewById(R.id.logo);
        textView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check runs on every tap rather than once at creation, so a
                        // connection lost after the page opened is still caught before launching.
                        if(!Initialize.checkInternetConnection(getActivity())){
                            Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(getActivity(),TipsWebviewActivity.class);
                        // "Running" is the only extra set here; FragmentTipTwo opens the same
                        // activity with "WalkorRun" instead, so this key is what separates the two
                        // launches.
                        intent.putExtra("Running", true);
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
                        intent.putExtra("Running", true);
                        // Same launch as the text link, so a tap anywhere on the layout opens the
                        // same page.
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
                        intent.putExtra("Running", true);
                        // The logo repeats the same check and launch as well.
                        startActivity(intent);
                    }
                }
        );
		return view;
	}

}
