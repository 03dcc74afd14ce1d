/*
 * Pre-run screen that shows the latest steps, calories and miles from the BLE data callback
 * against the step goal, centres a map on the device, and lets the user pick a playlist before
 * starting RunActivity. onCreate lays out the metric views according to Constants.chartType,
 * builds the Google API client, loads playlists from the media providers and registers a receiver
 * that closes the screen on ACTION_CLOSE. onStart and onStop connect and disconnect that client.
 * Each BLE reading is stored in a static DataInfor and drawn on the UI thread. Starting a run
 * hands that DataInfor, the static start LatLng and the chosen playlist id to RunActivity.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.adapters.PlayListAdapter;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.config.GPSTracker;
import com.wellalin.bleapp.objects.DataInfor;
import com.wellalin.bleapp.objects.PlayList;
import com.wellalin.bleapp.tools.DataCallBack;
import com.wellalin.bleapp.utils.AbelRegularButton;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.VerticalProgressBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class StartRunActivity extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private AbelRegularButton btn_start_running;
    private ImageView btClose;
    private RelativeLayout ly_select_playlist;
    int colorButton;
    private AbelRegularTextView tv_playlist_choice,tv_cals,tv_steps,tv_mile,tv_title_left,tv_title_right;
    private ArcProgress arc_progress;
    private VerticalProgressBar progress_bar_left,progress_bar_right;
    private List<PlayList> playLists = new ArrayList<>();
    /**
     * Position of the chosen entry in playLists, used to highlight it when the dialog reopens; 0
     * is the "All music" entry.
     */
    private int playlist_id_current = 0;
    /**
     * Provider id of the chosen playlist sent to RunActivity; 0 means the "All music" entry.
     */
    private long playlist_id_to_intent = 0;

    /** The lon lat of the device. */
    private double latitude,longitude;

    /** Tracks the device location. */
    GPSTracker gpsTracker;

    /** Represents a geographical location. */
    Location mLastLocation;
    private GoogleMap googleMap;
    /**
     * Static so other screens can read where the run started; set by showGMap and by
     * requestUpdateLocation.
     */
    public static LatLng latLngStartRunning;
    /**
     * Replaced by the user's stored history list in showGMap, then written back to it.
     */
    private List<Location> lstUserLocations = new ArrayList<>();

    protected GoogleApiClient mGoogleApiClient;


    /**
     * Static, so the last reading outlives this instance and is shown at once on the next
     * onResume.
     */
    public static DataInfor currentDataInfor;
    private StartRunReceiver startRunReceiver;
    /**
     * Broadcast action that makes StartRunReceiver close this screen.
     */
    public static final String ACTION_CLOSE = "ACTION_CLOSE";

    /** Adapter select playlist */
    private PlayListAdapter playListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_startrunning);

        // Views must be found before setEvent attaches listeners to them.
        getWidget();
        setEvent();
        // finish() only asks for the activity to close; the setup below still runs.
        if(!isGooglePlayServicesAvailable()){
            finish();
        }
        // The tracker must exist before showGMap and requestUpdateLocation use it.
        gpsTracker = new GPSTracker(this);

        // Built here but only connected in onStart, so onConnected fires after the screen starts.
        buildGoogleApiClient();

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        googleMap = mapFragment.getMap();
        // onCreate already runs on the UI thread, so runOnUiThread runs showGMap immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGMap();
            }
        });
        startRunReceiver = new StartRunReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION_CLOSE);
        // Registered for this activity's whole life and paired with unregisterReceiver in
        // onDestroy.
        registerReceiver(startRunReceiver, intentFilter);

        // Playlists are loaded once per creation; every call appends to playLists.
        getListPlaylist();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(startRunReceiver);
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting the client invalidates it.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Redraws from the static reading left by an earlier callback, before any new BLE
                // data arrives.
                updateValueDevice();
            }
        });
        // Points the BLE task list's callback at this screen, so new readings update these views.
        AscendApp.getInstance().bleTaskList.setDataCallBack(dataCallBack);
        if(AscendApp.getInstance().mService != null){
        }
        // mLastLocation is set only by onConnected; once known, the camera is re-centred at zoom
        // 15 on every resume.
        if (mLastLocation != null) {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
        }
    }

    public void getWidget(){
        btn_start_running = (AbelRegularButton)findViewById(R.id.btn_start_running);
        btClose = (ImageView)findViewById(R.id.btClose);
        ly_select_playlist = (RelativeLayout)findViewById(R.id.ly_select_playlist);
        tv_playlist_choice = (AbelRegularTextView)findViewById(R.id.tv_playlist_choice);

        tv_title_left = (AbelRegularTextView)findViewById(R.id.tv_title_left);
        tv_title_right = (AbelRegularTextView)findViewById(R.id.tv_title_right);

        arc_progress = (ArcProgress)findViewById(R.id.arc_progress);
        progress_bar_left = (VerticalProgressBar)findViewById(R.id.progress_bar_left);
        progress_bar_right = (VerticalProgressBar)findViewById(R.id.progress_bar_right);

        // The chart type decides which metric fills the arc and which fill the left and right
        // bars; for example, STEP puts steps in the arc, miles on the left and calories on the
        // right. In each case every one of tv_cals, tv_steps and tv_mile is bound to a different
        // view.
        switch (Constants.chartType){
            case STEP:
                tv_title_right.setText("cals");
                tv_cals = (AbelRegularTextView)findViewById(R.id.tv_value_right);
                progress_bar_right.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_bar_calories));

                tv_title_left.setText("mile");
                tv_mile = (AbelRegularTextView)findViewById(R.id.tv_value_left);
                progress_bar_left.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_bar_miles));

                tv_steps = (AbelRegularTextView)findViewById(R.id.tv_value_progress);
                arc_progress.setFinishedStrokeColor(getResources().getColor(R.color.color_step));
                arc_progress.setBottomText("steps taken");
                btn_start_running.setBackgroundResource(R.drawable.bg_steps_button);
                break;
            case CALORIE:
                tv_title_right.setText("mile");
                tv_mile = (AbelRegularTextView)findViewById(R.id.tv_value_right);
                progress_bar_right.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_bar_miles));

                tv_title_left.setText("steps");
                tv_steps = (AbelRegularTextView)findViewById(R.id.tv_value_left);
                tv_cals = (AbelRegularTextView)findViewById(R.id.tv_value_progress);
                progress_bar_left.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_bar_step));
                arc_progress.setFinishedStrokeColor(getResources().getColor(R.color.color_cals));
                arc_progress.setBottomText("cals burned");
                btn_start_running.setBackgroundResource(R.drawable.bg_steps_button);
                break;
            case MILE:
                tv_title_right.setText("cals");
                tv_cals = (AbelRegularTextView)findViewById(R.id.tv_value_right);
                progress_bar_right.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_bar_calories));

                tv_title_left.setText("steps");
                tv_steps = (AbelRegularTextView)findViewById(R.id.tv_value_left);
                progress_bar_left.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progress_bar_step));

                tv_mile = (AbelRegularTextView)findViewById(R.id.tv_value_progress);
                arc_progress.setFinishedStrokeColor(getResources().getColor(R.color.color_mile));
                arc_progress.setBottomText("mi travelled");
                btn_start_running.setBackgroundResource(R.drawable.bg_steps_button);
                break;
        }
        int padding = 30;
        btn_start_running.setPadding(padding,padding,padding,padding);
        // All three indicators start at 70 until updateValueDevice has a reading to show.
        arc_progress.setProgress(70);
        progress_bar_right.setProgress(70);
        progress_bar_left.setProgress(70);

    }

    public void setEvent(){

        btn_start_running.setOnClickListener(this);
        btClose.setOnClickListener(this);
        ly_select_playlist.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btClose:
                finish();
                break;
            case R.id.ly_select_playlist:
                showDialogPlayList();
                break;
            case R.id.btn_start_running:
                // When saveDataTimes is zero or below, the sync thread is stopped before real-time
                // updates start.
                if(AscendApp.getInstance().saveDataTimes <= 0){
                    AscendApp.getInstance().bleTaskList.syncThreadStop();
                }
                AscendApp.getInstance().bleTaskList.startUpdateRealData();

                 // Takes a fresh start position before the run screen opens.
                 requestUpdateLocation();
                // Passes the latest reading through RunActivity's static field rather than the
                // intent.
                RunActivity.currentDataInfor = currentDataInfor;
                Intent intent = new Intent(this, RunActivity.class);
                intent.putExtra("playlist_id",playlist_id_to_intent);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    private void requestUpdateLocation() {
        // Without a usable provider the previous start position is kept.
        if (gpsTracker.canGetLocation()) {
            // Feeds the tracker its current location first, so the latitude and longitude read
            // next match it.
            gpsTracker.onLocationChanged(gpsTracker.getLocation());
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            latLngStartRunning = new LatLng(latitude,longitude);
            Log.e("locationStartRun",latLngStartRunning.toString());
        }
    }

    public void showGMap(){
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            latLngStartRunning = new LatLng(latitude,longitude);
            // Zoom 19 here is closer than the zoom 15 used once the fused location arrives.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngStartRunning, 19));
            if (googleMap != null) {

                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.setMyLocationEnabled(true);
                // A latitude of exactly 0 is treated as having no fix, and the history list is
                // then left alone.
                if (latitude != 0) {
                    googleMap
                            .moveCamera(CameraUpdateFactory.newLatLngZoom(latLngStartRunning, 19));
                    // A non-empty history is reduced to the single current location; an empty one
                    // stays empty. For example, three stored points become one.
                    lstUserLocations = AscendApp.getInstance().getUserInformation().getLstHistoryLocations();
                    if (lstUserLocations.size() > 0) {
                        lstUserLocations.clear();
                        lstUserLocations.add(gpsTracker.getLocation());
                    }
                    AscendApp.getInstance().getUserInformation().setLstHistoryLocations(lstUserLocations);
                }
            }else {
                ((LinearLayout)findViewById(R.id.ly_do_not_click_map)).setClickable(false);
            }
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gpsTracker.showSettingsAlert(this);

        }
    }


    public void showDialogPlayList(){

        final Dialog dialogPl = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogPl.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPl.setContentView(R.layout.dialog_select_a_playlist);
        AbelRegularButton bt_close = (AbelRegularButton)dialogPl.findViewById(R.id.bt_close);
        ListView lv_playList = (ListView)dialogPl.findViewById(R.id.lv_playlist);
        // A new adapter is built on every open, over the same playLists list, marked with the last
        // chosen index.
        playListAdapter = new PlayListAdapter(this, R.layout.item_song, playLists);
        playListAdapter.setCurrentPlaylistIndex(playlist_id_current);
        lv_playList.setAdapter(playListAdapter);


        lv_playList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicking a row records its index for highlighting, its id for RunActivity and
                // its name for the label, then closes the dialog.
                playlist_id_current = i;
                PlayList listItem = playLists.get(i);
                playlist_id_to_intent = listItem.getPlayListID();
                tv_playlist_choice.setText(listItem.getPlayListName());
                dialogPl.dismiss();

            }
        });
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPl.dismiss();
            }
        });
        dialogPl.show();
    }

    /** Update data cals, mile, steps */
    public void updateValueDevice(){
        if(currentDataInfor != null){
            // Calories and steps are cut to whole numbers; miles are shown with two decimals in
            // the default locale.
            tv_cals.setText(""+(int)currentDataInfor.getCalories());
            tv_steps.setText(""+(int)currentDataInfor.getStep());
            tv_mile.setText(String.format("%.2f",currentDataInfor.getMiles()));
            int value;
            // Step progress is a percentage of the step goal, capped at 100. For example, 2500
            // steps with a 10000 goal give 25. A goal of 0 sends any non-negative count to the 100
            // branch.
            if(currentDataInfor.getStep() < AscendApp.getInstance().getUserInformation().getStepGoal()){
                 value = (int)(currentDataInfor.getStep()*100.0/(int)AscendApp.getInstance().getUserInformation().getStepGoal());
            }else {
                 value = 100;
            }
            // All three indicators show the same step percentage, whatever the chart type.
            progress_bar_left.setProgress(value);
            progress_bar_right.setProgress(value);
            arc_progress.setProgress(value);

        }
    }

    DataCallBack dataCallBack = new DataCallBack() {
        @Override
        public void receiveValue(DataInfor dataInfor) {
            // Null readings are ignored, so the last shown values stay on screen.
            if(dataInfor != null){
                currentDataInfor = dataInfor;
                // View updates are posted to the UI thread, since only that thread may touch
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateValueDevice();
                    }
                });

            }
        }
    };

    /** Get all playlist names and ids from the device. */
    public void getListPlaylist(){
        // "All music" with id 0 is always added first, so it sits at index 0 ahead of the provider
        // rows.
        try {
            PlayList playList = new PlayList();
            playList.setPlayListID(0);
            playList.setPlayListName("All music");
            playLists.add(playList);

            String[] select_field = new String[]{"_id", "name"};
            String uri_provider = "content://media/external/audio/playlists";
            Uri playlistUri = Uri.parse(uri_provider);
            // The media store's playlists are tried first; the second provider is queried only
            // when this one returns no rows.
            Cursor playlistCursor = this.getContentResolver().query(playlistUri, select_field, null, null, null);
            if (playlistCursor.getCount()>0) {

                setDataForPlaylist(playlistCursor);

            }else {
                String[] proj = {"_id", "playlist_name"};
                Uri playlistUri1 = Uri.parse("content://com.google.android.music.MusicContent/playlists");
                Cursor playlistCursor1 = this.getContentResolver().query(playlistUri1, proj, null, null,null);
                Log.e("count", ""+playlistCursor1.getCount());
                if (playlistCursor1 != null && playlistCursor1.getCount() > 0) {
                    setDataForPlaylist(playlistCursor1);
                }
            }

        }catch (NullPointerException e){
            Log.e("NullPointerException",e.toString());
            e.printStackTrace();
        }
    }

    private void setDataForPlaylist(Cursor playlistCursor) {
        // Callers pass only cursors with at least one row, so moveToFirst lands on a row.
        playlistCursor.moveToFirst();
        do {
            PlayList playList = new PlayList();
            // Column 0 is the id and column 1 the name, following the projection order of both
            // queries.
            playList.setPlayListID(playlistCursor.getLong(0));
            playList.setPlayListName(playlistCursor.getString(1));
            playLists.add(playList);
        } while (playlistCursor.moveToNext());
    }

    /** Closes the activity when the close action is broadcast. */
    class StartRunReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_CLOSE is registered, so this check passes for every delivered broadcast.
            if(intent.getAction().equals(ACTION_CLOSE)){
                finish();
            }

        }
    };



    /**
     * Checks whether Google Play services is available; if not, shows the
     * error dialog from Google Play services.
     */
      private boolean isGooglePlayServicesAvailable() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            // On success no dialog is shown.
            return true;
        } else {
            // Get the error dialog from Google Play services
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0).show();
            // The error dialog uses request code 0, and the caller then closes the screen.
            return false;
        }
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // The fused provider may have no last location yet, and then the map keeps its current
        // camera.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        if (mLastLocation != null) {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Called when the client cannot connect to Google Play services and the
        // auto manager cannot resolve the error.
        Log.i("", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("", "Connection suspended");
        // Reconnects at once on suspension; onConnected then re-centres the map.
        mGoogleApiClient.connect();
    }

}
