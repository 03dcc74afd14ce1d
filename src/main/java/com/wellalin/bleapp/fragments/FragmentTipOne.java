/*
 * Presents the fragmenttipsone tip layout and makes its tvWeb10Steps text view, linear layout and
 * logo image each open TipsWebviewActivity. On every tap the host activity is passed to
 * Initialize.checkInternetConnection. No connection means a short "Network not available." toast
 * and no launch. A connection means TipsWebviewActivity starts with the boolean extra
 * "StepsStartRunning" set to true.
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

public class FragmentTipOne extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is not attached here, because the fragment manager adds it to the container
        // after this method returns.
        final View view = inflater.inflate(R.layout.fragmenttipsone, container, false);

        // The text view id here is tvWeb10Steps rather than tvWebView, so the layout must define
        // that id or the listener setup throws.
        TextView txtView = (TextView) view.findViewById(R.id.tvWeb10Steps);
        LinearLayout ln_view = (LinearLayout) view.findViewById(R.id.ln_view);
        ImageView logo = (ImageView) view.findViewById(R.id.logo);

        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is repeated on each click so that it uses the current connection
                // state.
                if (!Initialize.checkInternetConnection(getActivity())) {
                    Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
                    // "StepsStartRunning" set to true is the only extra the activity receives.
                    intent.putExtra("StepsStartRunning", true);
                    startActivity(intent);
                }
            }
        });


        // The enclosing layout repeats the same check and launch.
        ln_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Initialize.checkInternetConnection(getActivity())) {
                    Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
                    intent.putExtra("StepsStartRunning", true);
                    startActivity(intent);
                }
            }
        });
        // The logo is a third trigger with the same result.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Initialize.checkInternetConnection(getActivity())) {
                    Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
                    intent.putExtra("StepsStartRunning", true);
                    startActivity(intent);
                }
            }
        });

        return view;
    }

}
