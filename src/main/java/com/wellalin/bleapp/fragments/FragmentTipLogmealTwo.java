/*
 * Builds a tip screen from a layout and makes three of its views, a text view, a linear layout and
 * a logo image, open TipsWebviewActivity when tapped. Every tap first passes the host activity to
 * Initialize.checkInternetConnection. Without a connection it shows a short toast and starts
 * nothing. Otherwise it starts the activity with the boolean extra "AfterRunningLogmeal" set to
 * true.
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

public class FragmentTipLogmealTwo extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragmenttipslogmealtwo, container, false);

        // The layout must define tvWebView, ln_view and logo, or findViewById returns null and the
        // setOnClickListener calls below throw.
        TextView txtView = (TextView) view.findViewById(R.id.tvWebView);
        LinearLayout ln_view = (LinearLayout) view.findViewById(R.id.ln_view);
        ImageView logo = (ImageView) view.findViewById(R.id.logo);

        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on each tap, so a connection lost or regained after the
                // screen opened is seen.
                if (!Initialize.checkInternetConnection(getActivity())) {
                    Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
                    intent.putExtra("AfterRunningLogmeal", true);
                    startActivity(intent);
                }
            }
        });

        // This uses the same check-then-launch steps as the text view, so a tap on the surrounding
        // layout gives the same result.
        ln_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Initialize.checkInternetConnection(getActivity())) {
                    Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
                    intent.putExtra("AfterRunningLogmeal", true);
                    startActivity(intent);
                }
            }
        });
        // The logo is a third trigger with identical behaviour, and the same extra key.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Initialize.checkInternetConnection(getActivity())) {
                    Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), TipsWebviewActivity.class);
                    intent.putExtra("AfterRunningLogmeal", true);
                    startActivity(intent);
                }
            }
        });
        return view;
    }
}
