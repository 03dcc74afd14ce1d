/*
 * Shows a summary after an activity session: a map centred on the current GPS position with the
 * recorded route drawn over it, the session's miles, calories, steps and minutes next to the
 * user's goals, and three progress bars. The caller must set the static currentDataInfor before
 * starting this screen, and may pass the duration as the "time_run" extra, which is divided by 60
 * to show minutes. The route comes from the user's stored history locations. Both the close icon
 * and the "got it" button finish the activity.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.GPSTracker;
import com.wellalin.bleapp.objects.DataInfor;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.HelveticaNeueBoldButton;
import com.wellalin.bleapp.utils.VerticalProgressBar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class FeelgoodActivity extends Activity implements View.OnClickListener {
    private ImageView btClose;
    private GoogleMap googleMap;
    private HelveticaNeueBoldButton btnGotit;
    private double longitude;
    private double latitude;

    private AbelRegularTextView tv_mile_target, tv_cals, tv_steps, tv_cal_target, tv_step_target, tv_min, tv_mi;
    LatLng currentLatLng;
    private VerticalProgressBar progress_bar_miles, progress_bar_cals, progress_bar_steps;

    /**
     * Read without a null check in showDataFinish, so it has to be assigned before this activity
     * is launched.
     */
    public static DataInfor currentDataInfor;

    /**
     * Replaced in onCreate by the list stored in the user information, which may be null.
     */
    protected List<Location> lsLocation = new ArrayList<Location>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feel_map);
        getWidget();

        // showGMap runs first because it sets googleMap, which the route drawing below uses.
        showGMap();
        showDataFinish();

        int time_run = getIntent().getIntExtra("time_run", 0);
        // Integer division drops the remainder: a time_run of 125 shows as 2.
        int min = time_run / 60;
        tv_min.setText(min + "");

        lsLocation = AscendApp.getInstance().getUserInformation().getLstHistoryLocations();

        // Draw the recorded route as segments between consecutive locations
        if (lsLocation != null && lsLocation.size() > 0) {
            Log.e("lsLocation.size", lsLocation.size() + "");
            // n locations give n-1 segments, so a single stored location draws nothing.
            for (int i = 0; i < lsLocation.size() - 1; i++) {
                LatLng src = new LatLng(lsLocation.get(i).getLatitude(), lsLocation.get(i).getLongitude());
                LatLng dest = new LatLng(lsLocation.get(i + 1).getLatitude(), lsLocation.get(i + 1).getLongitude());

                googleMap.addPolyline(new PolylineOptions()
                        .add(new LatLng(src.latitude, src.longitude), new LatLng(dest.latitude, dest.longitude))
                        .width(5).color(Color.BLUE).geodesic(true));
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void getWidget() {
        btClose = (ImageView) findViewById(R.id.bt_close);
        tv_mile_target = (AbelRegularTextView) findViewById(R.id.tv_mile_target);
        tv_cal_target = (AbelRegularTextView) findViewById(R.id.tv_cal_target);
        tv_step_target = (AbelRegularTextView) findViewById(R.id.tv_step_target);
        tv_min = (AbelRegularTextView) findViewById(R.id.tv_min);
        tv_mi = (AbelRegularTextView) findViewById(R.id.tv_mi);
        tv_cals = (AbelRegularTextView) findViewById(R.id.tv_cals);
        tv_steps = (AbelRegularTextView) findViewById(R.id.tv_steps);

        progress_bar_miles = (VerticalProgressBar) findViewById(R.id.progress_bar_miles);
        progress_bar_cals = (VerticalProgressBar) findViewById(R.id.progress_bar_cals);
        progress_bar_steps = (VerticalProgressBar) findViewById(R.id.progress_bar_steps);
        btnGotit = (HelveticaNeueBoldButton) findViewById(R.id.btnGotit);
        btClose.setOnClickListener(this);
        btnGotit.setOnClickListener(this);
    }

    /**
     * The close case falls through to btnGotit, so both buttons just finish.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
            case R.id.btnGotit:
                finish();
        }
    }

    /**
     * The camera is moved to the current fix at zoom 13 only when GPS can report a location;
     * otherwise a settings alert is shown, the camera stays put and the route is still drawn
     * afterwards.
     */
    public void showGMap() {
        GPSTracker gps = new GPSTracker(this);
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        googleMap = mapFragment.getMap();

        if (gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            googleMap.setMyLocationEnabled(true);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            currentLatLng = new LatLng(latitude, longitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 13));

        } else {
            gps.showSettingsAlert(this);
        }
    }

    public void showDataFinish() {
        // Miles are shown with two decimals, while calories and steps are cast to int, which
        // truncates them.
        tv_mi.setText(String.format("%.2f", currentDataInfor.getMiles()));
        tv_cals.setText(((int) currentDataInfor.getCalories()) + "");
        tv_steps.setText(((int) currentDataInfor.getStep()) + "");

        tv_mile_target.setText(String.format("%.2f", AscendApp.getInstance().getUserInformation().getMilesGoal()));
        tv_cal_target.setText(((int) AscendApp.getInstance().getUserInformation().getCaloriesGoal()) + "");
        tv_step_target.setText(((int) AscendApp.getInstance().getUserInformation().getStepGoal()) + "");

        // The step percentage also drives the calorie and mile bars. Steps at or above the goal
        // give 100; otherwise for example 2500 steps against a goal of 10000 gives (2500 * 100.0)
        // / 10000 = 25.
        int progSteps = 100;
        if (currentDataInfor.getStep() < AscendApp.getInstance().getUserInformation().getStepGoal())
            progSteps = (int) ((currentDataInfor.getStep() * 100.0) / (int) AscendApp.getInstance().getUserInformation().getStepGoal());
        progress_bar_steps.setProgress(progSteps);
        progress_bar_cals.setProgress(progSteps);
        progress_bar_miles.setProgress(progSteps);
    }


}
