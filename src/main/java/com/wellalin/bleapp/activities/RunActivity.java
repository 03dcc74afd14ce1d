/*
 * Runs a workout screen that combines a music player, a live map track, a running clock and the
 * step, calorie and mile counts from the connected device. Device readings arrive through a
 * DataCallBack and are stored in the static currentDataInfor. Each update shows the gain over the
 * baseline that was copied into currentDataForRunToShow when the screen was created. The
 * MediaPlayer plays songs from the device media store or from one playlist, with shuffle, repeat
 * and a seek bar refreshed every 100 ms through mHandler. Fused location readings feed
 * onLocationChanged, which draws each accepted point as a map segment and stores the history, and
 * finishing the run hands the gained totals and elapsed seconds to FeelgoodActivity.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.adapters.SongAdapter;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.GPSTracker;
import com.wellalin.bleapp.googleDirections.AbstractRouting;
import com.wellalin.bleapp.googleDirections.Route;
import com.wellalin.bleapp.googleDirections.Routing;
import com.wellalin.bleapp.googleDirections.RoutingListener;
import com.wellalin.bleapp.objects.DataInfor;
import com.wellalin.bleapp.objects.Song;
import com.wellalin.bleapp.tools.DataCallBack;
import com.wellalin.bleapp.utils.AbelRegularButton;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.GetTimeSeekBar;
import com.wellalin.bleapp.utils.VerticalProgressBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * The activity is its own listener for clicks, song completion, location readings, Play services
 * connection events and routing results, so each of those callbacks is a method of this class.
 */
public class RunActivity extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener,
                            LocationListener,
                            GoogleApiClient.ConnectionCallbacks,
                            GoogleApiClient.OnConnectionFailedListener,
                            RoutingListener {
    /**
     * Latest reading pushed by the device callback. Because it is static it outlives this
     * activity, so a new run screen takes its baseline from the last reading received; it stays
     * null until the first reading arrives.
     */
    public static DataInfor currentDataInfor;
    private AbelRegularButton bt_finish_run;
    private ImageButton list_song;
    private ImageView bt_close;
    private ImageView bt_share;
    private ImageButton bt_capture;
    private FontAwesomeText play_media, forward_media, backward_media;
    private FontAwesomeText random_media, repeat_media;
    private AbelRegularTextView title_song_current;
    private SeekBar songProgressBar;
    private AbelRegularTextView tv_miles, tv_cals,tv_steps;
    private AbelRegularTextView tv_calories_target, tv_mile_target,tv_step_target;
    private AbelRegularTextView tv_time_running, tv_speed_move;
    private AbelRegularTextView songCurrentDurationLabel, songTotalDurationLabel;
    private GoogleMap googleMap;
    /**
     * Created in playMusic even when no song was found, and stopped and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private GetTimeSeekBar getTimeSeekBar;
    /**
     * Index into songs of the track playing. Forward, backward and completion wrap it between 0
     * and total_song - 1, and shuffle replaces it with a random different index.
     */
    private int current_song_index = 0;
    /**
     * Set only in playMusic when at least one song was found, so it stays 0 with an empty library.
     */
    private int total_song = 0;
    private boolean random_music = false;
    private boolean repeat_music = false;
    /**
     * Carries the song progress updater; the running clock posts to the separate handler created
     * in runTimeRunning.
     */
    private Handler mHandler = new Handler();
    private Handler handler;
    private VerticalProgressBar progress_bar_miles, progress_bar_cals,progress_bar_steps;
    /**
     * Holds the device totals at the moment the run began. Every displayed count and the totals
     * handed on when finishing are the live reading minus these values.
     */
    public DataInfor currentDataForRunToShow = new DataInfor();
    public DataInfor currentDataRunSaved = new DataInfor();
    private List<Song> songs;
    /**
     * Drives the one-second clock tick and is cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    private static final String TAG = "RunActivity";
    /**
     * Seconds elapsed in the run, incremented once per tick on the main thread and passed to
     * FeelgoodActivity as time_run.
     */
    private int count_timer = 0;
    private long playlist_id = 0;
    public Uri file_img_uri = null;
    private boolean no_song = false;
    /**
     * Baseline copied from currentDataInfor in onCreate, or 0 when no reading exists yet; cleared
     * again on finish and in onDestroy.
     */
    double startStep = 0;
    double startMile = 0;
    double startCalorie = 0;

    int calories = 0;
    float mile = 0;
    int step = 0;
    //GPS
    private Double latitude;
    private Double longitude;
    /**
     * Supplies the starting map position, the settings alert when no location is available, and
     * the speed shown each second and used to colour track segments.
     */
    GPSTracker gpsTracker;
    TextView tvLocation;
    Button btnFusedLocation;
    GoogleApiClient mGoogleApiClient;
    Location mCurrentLocation;
    LocationRequest mLocationRequest;
    String mLastUpdateTime;

    /**
     * Updates are requested every 10 seconds, and are accepted as often as every 5 seconds when
     * they arrive sooner.
     */
    private static final long INTERVAL = 1000 * 10;
    private static final long FASTEST_INTERVAL = 1000 * 5;
    Routing routing;
    /**
     * Accepted readings in arrival order, handed in full to the user information after each new
     * one.
     */
    List<Location> lstLocations = new ArrayList<>();
    /**
     * Accepted readings keyed by a counter starting at 1, so each new reading can be joined to the
     * one stored under the previous key.
     */
    private HashMap<Integer, Location> hashMapLocation = new HashMap<>();
    private Integer keyCurrent = 0;
    Cursor cursor;
    /**
     * Must run before the client connects, since onConnected and onResume both pass
     * mLocationRequest to requestLocationUpdates.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen to receive device readings; onResume registers it again.
        AscendApp.getInstance().bleTaskList.setDataCallBack(dataCallBack);
        Log.e("lifeCircle","onCreate");
        runIndex = 0;
        gpsTracker = new GPSTracker(this);
        createLocationRequest();
        // The client is only built here. It connects in onStart, and onConnected then starts
        // location updates.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // The layout must be set before getWidget looks up views. getWidget must run before
        // playMusic, because playSong sets the play button icon.
        setContentView(R.layout.dialog_finishrun);
        // A playlist_id of 0, which is also the default when the extra is absent, selects every
        // music track instead of one playlist.
        playlist_id = getIntent().getLongExtra("playlist_id", 0);
        getWidget();

        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        googleMap = fm.getMap();

        if (lstLocations.size() > 1) {
            lstLocations.clear();
        }
        showGMap();
        // songs must exist before playMusic, which fills it from the media store or from the
        // playlist.
        songs = new ArrayList<>();

        getTimeSeekBar = new GetTimeSeekBar();

        playMusic();

        runTimeRunning();

        // Miles goal is shown to two decimals and the calorie goal truncated to a whole number.
        tv_mile_target.setText(String.format("%.2f", AscendApp.getInstance().getUserInformation().getMilesGoal()));
        tv_calories_target.setText(""+(int) AscendApp.getInstance().getUserInformation().getCaloriesGoal());
        // Step goals above 100 are shown in thousands with one decimal, so 7500 becomes 7.5K;
        // smaller goals stay whole numbers, so 80 shows as 80.
        if(AscendApp.getInstance().getUserInformation().getStepGoal()>100){
            tv_step_target.setText(String.format("%.1fK", (float) AscendApp.getInstance().getUserInformation().getStepGoal()/1000));
        }else{
            tv_step_target.setText(""+(int) AscendApp.getInstance().getUserInformation().getStepGoal());
        }
        // Walking-mode routing reports back to this activity's routing callbacks.
        routing = new Routing(AbstractRouting.TravelMode.WALKING);
        routing.registerListener(this);

       // Without a reading yet the baseline stays 0, so the first reading to arrive counts in full
       // as run progress.
       if(currentDataInfor!=null){
           startStep=currentDataInfor.getStep();
           startCalorie=currentDataInfor.getCalories();
           startMile=currentDataInfor.getMiles();
       }
        currentDataForRunToShow.setStep(startStep);
        currentDataForRunToShow.setCalories(startCalorie);
        currentDataForRunToShow.setMiles(startMile);

    }

    /**
     * Looks up every view the screen uses and routes the buttons' clicks to onClick; the layout
     * must already be set.
     */
    public void getWidget() {
        play_media = (FontAwesomeText) findViewById(R.id.bt_play);
        forward_media = (FontAwesomeText) findViewById(R.id.bt_forward);
        backward_media = (FontAwesomeText) findViewById(R.id.bt_backward);
        random_media = (FontAwesomeText) findViewById(R.id.bt_random);
        repeat_media = (FontAwesomeText) findViewById(R.id.bt_repeat);
        title_song_current = (AbelRegularTextView) findViewById(R.id.title_song_current);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        songCurrentDurationLabel = (AbelRegularTextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (AbelRegularTextView) findViewById(R.id.songTotalDurationLabel);
        bt_share = (ImageView) findViewById(R.id.bt_share);
        list_song = (ImageButton) findViewById(R.id.list_song);
        bt_capture = (ImageButton) findViewById(R.id.bt_capture);
        bt_finish_run = (AbelRegularButton) findViewById(R.id.bt_finish_run);
        tv_miles = (AbelRegularTextView) findViewById(R.id.tv_miles);
        tv_cals = (AbelRegularTextView) findViewById(R.id.tv_cals);
        tv_steps = (AbelRegularTextView) findViewById(R.id.tv_steps);

        progress_bar_miles = (VerticalProgressBar) findViewById(R.id.progress_bar_miles);
        progress_bar_cals = (VerticalProgressBar) findViewById(R.id.progress_bar_cals);
        progress_bar_steps = (VerticalProgressBar) findViewById(R.id.progress_bar_steps);

        tv_calories_target = (AbelRegularTextView) findViewById(R.id.tv_calories_target);
        tv_mile_target = (AbelRegularTextView) findViewById(R.id.tv_mile_target);
        tv_step_target = (AbelRegularTextView) findViewById(R.id.tv_step_target);
        tv_time_running = (AbelRegularTextView) findViewById(R.id.tv_time_running);
        tv_speed_move = (AbelRegularTextView) findViewById(R.id.tv_speed_move);

        play_media.setOnClickListener(this);
        forward_media.setOnClickListener(this);
        backward_media.setOnClickListener(this);
        random_media.setOnClickListener(this);
        repeat_media.setOnClickListener(this);
        list_song.setOnClickListener(this);
        bt_finish_run.setOnClickListener(this);
        bt_capture.setOnClickListener(this);
        bt_share.setOnClickListener(this);

        // A tap on the layout around the seek bar is forwarded to the seek bar's own click
        // handling.
        RelativeLayout ly_song_progress_bar = (RelativeLayout) findViewById(R.id.ly_song_progress_bar);
        ly_song_progress_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songProgressBar.callOnClick();
            }
        });

        songProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the 100 ms updater while the user drags, so it does not move the thumb
                // back to the playing position mid-drag.
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the thumb's percentage into a position within the song and seeks there.
                // It then restarts the updater that was stopped when the drag began.
                mHandler.removeCallbacks(mUpdateTimeTask);
                int totalDuration = mediaPlayer.getDuration();
                int currentPosition = getTimeSeekBar.progressToTimer(seekBar.getProgress(), totalDuration);
                mediaPlayer.seekTo(currentPosition);

                updateProgressBar();
            }
        });

    }

    /**
     * Centres the map on the tracker's position at zoom 18, with zoom controls and the my-location
     * layer. Without a usable location it shows the tracker's settings alert and leaves the map
     * unchanged.
     */
    public void showGMap() {
        if (gpsTracker.canGetLocation()) {

            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            if (googleMap != null) {
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.setMyLocationEnabled(true);
                LatLng latLng = new LatLng(latitude, longitude);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));

            }
        } else {
            gpsTracker.showSettingsAlert(this);
        }
    }

    /**
     * Fills songs from the chosen source and creates the player with this activity as its
     * completion listener. It starts index 0 when at least one song was found; with no songs the
     * player stays idle.
     */
    public void playMusic() {
        if (playlist_id == 0) {
            getAllMusic();

        } else {
            PlaySongsFromAPlaylist(playlist_id);
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);

        if (songs.size() > 0) {
            total_song = songs.size();
            play_media.setIcon("fa-pause");

            playSong(current_song_index);
        }
    }

    /**
     * Resets the player, loads songs[songIndex] synchronously with prepare and starts it. It then
     * shows the title and restarts the progress updater; any exception is only printed.
     */
    private void playSong(int songIndex) {
        play_media.setIcon("fa-pause");
        try {

            mediaPlayer.reset();
            // picking another index needs at least two songs
            if (random_music && songs.size() > 1) {
                int song_next_index = current_song_index;
                Log.e("songCurrentIndex",""+current_song_index);
                while (song_next_index == current_song_index) {
                    // nextInt(size) yields 0 to size - 1, and the loop draws until the result
                    // differs from the current index. With 3 songs and current index 1, it keeps
                    // drawing until it gets 0 or 2.
                    song_next_index = new Random().nextInt((songs.size() - 1 - 0) + 1);
                }
                // In shuffle mode the index passed in is overridden by the drawn one, and
                // current_song_index is updated to match.
                current_song_index = songIndex = song_next_index;
                Log.e("songIndex",""+song_next_index);
            }

            mediaPlayer.setDataSource(songs.get(songIndex).getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Displaying Song title
            String songTitle = songs.get(songIndex).getName();
            title_song_current.setText(songTitle);

            // set Progress bar values
            songProgressBar.setProgress(0);
            // The bar runs from 0 to 100 and holds a percentage of the song, which the updater
            // recomputes from position and duration.
            songProgressBar.setMax(100);

            updateProgressBar();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Schedules the first refresh 100 ms ahead; the task then reposts itself.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Refreshes the elapsed and total labels and the bar percentage from the player. It then
     * reposts itself every 100 ms until it is removed during a seek drag or in onDestroy.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            // Displaying Total Duration time
            songTotalDurationLabel.setText("" + getTimeSeekBar.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            songCurrentDurationLabel.setText("" + getTimeSeekBar.milliSecondsToTimer(currentDuration));

            int progress = getTimeSeekBar.getProgressPercentage(currentDuration, totalDuration);
            songProgressBar.setProgress(progress);

            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens CameraActivity; its result returns through onActivityResult under
            // CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE.
            case R.id.bt_capture:
                Intent intent=new Intent(this,CameraActivity.class);
                startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                break;
            case R.id.list_song:
                showDialogListSong();
                break;

            case R.id.bt_share:
                shareImage();
                break;

            case R.id.bt_random:
                // Shuffle and repeat toggle independently of each other and show red when on and
                // white when off.
                random_music = !random_music;
                if (random_music) random_media.setTextColor(getResources().getColor(R.color.red));
                else
                    random_media.setTextColor(getResources().getColor(R.color.white));
                break;

            // Outside shuffle, backward steps to the previous index and wraps from 0 to the last
            // song, so with 4 songs index 0 goes to 3. In shuffle the index is left for playSong
            // to replace.
            case R.id.bt_backward:
                if (!random_music) {
                    if (current_song_index > 0) {
                        current_song_index--;
                    } else {
                        current_song_index = total_song - 1;
                    }
                }
                if (songs.size() > 0) {
                    playSong(current_song_index);
                    play_media.setIcon("fa-pause");
                }
                break;

            // Toggles pause and resume on the current song without reloading it; with no songs it
            // does nothing.
            case R.id.bt_play:
                if (songs.size() > 0) {
                    if (mediaPlayer.isPlaying()) {
                        play_media.setIcon("fa-play");
                        mediaPlayer.pause();
                    } else {
                        play_media.setIcon("fa-pause");
                        mediaPlayer.start();
                    }
                }
                break;

            // Outside shuffle, forward wraps from the last index back to 0, so with 4 songs index
            // 3 goes to 0.
            case R.id.bt_forward:

                if (!random_music) {
                    if (current_song_index < (total_song - 1)) {
                        current_song_index++;
                    } else {
                        current_song_index = 0;
                    }
                }
                if (songs.size() > 0) {
                    playSong(current_song_index);
                    play_media.setIcon("fa-pause");
                }
                break;
            case R.id.bt_repeat:
                repeat_music = !repeat_music;
                if (repeat_music) repeat_media.setTextColor(getResources().getColor(R.color.red));
                else
                    repeat_media.setTextColor(getResources().getColor(R.color.white));
                break;
            // The handed-on totals are stored in a fresh object, so nothing from an earlier run
            // carries over when no reading exists.
            case R.id.bt_finish_run:
                FeelgoodActivity.currentDataInfor=new DataInfor();

                startStep=0;
                startMile=0;
                startCalorie=0;

               // The run totals sent on are the device totals minus the baseline taken when the
               // run started. AscendBaseActivity receives the absolute device totals instead. With
               // no device data received, the run totals stay 0.
               if (currentDataInfor != null) {
                   FeelgoodActivity.currentDataInfor.setStep(currentDataInfor.getStep()-currentDataForRunToShow.getStep());
                   FeelgoodActivity.currentDataInfor.setCalories(currentDataInfor.getCalories()-currentDataForRunToShow.getCalories());
                   FeelgoodActivity.currentDataInfor.setMiles(currentDataInfor.getMiles()-currentDataForRunToShow.getMiles());
                   AscendBaseActivity.currentData.setStep(currentDataInfor.getStep());
                   AscendBaseActivity.currentData.setCalories(currentDataInfor.getCalories());
                   AscendBaseActivity.currentData.setMiles(currentDataInfor.getMiles());
               }
                // The elapsed seconds travel as time_run. CLEAR_TOP drops any activities above an
                // existing FeelgoodActivity, and the ACTION_CLOSE broadcast goes out to any
                // receiver registered for it before this screen finishes.
                Intent intent2 = new Intent(RunActivity.this, FeelgoodActivity.class);
                intent2.putExtra("time_run", count_timer);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                Intent myIntent = new Intent("ACTION_CLOSE");
                sendBroadcast(myIntent);
                finish();


                break;
        }
    }

    /**
     * With neither shuffle nor repeat, the index advances and wraps to 0 after the last song. With
     * repeat alone the index stays, so the same song plays again; with shuffle, playSong picks a
     * different index.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("onComplete", "true");
        if (!random_music && repeat_music == false) {
            if (current_song_index < (total_song - 1)) {
                current_song_index++;
            } else {
                current_song_index = 0;
            }
        }
        playSong(current_song_index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("lifeCircle","onResume");
        // Refreshes the displayed counts from the last stored reading before registering for new
        // ones.
        updateValueDevice();
        AscendApp.getInstance().bleTaskList.setDataCallBack(dataCallBack);
        if(AscendApp.getInstance().mService!=null){
        }

        // Restarts the updates stopped in onPause. When the client is not yet connected,
        // onConnected starts them instead.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }

        // Re-centres the map at zoom 18 on the last accepted reading, if there is one.
        if (mCurrentLocation != null) {
            LatLng currentLatLng = new LatLng(
                    mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 18));
            Log.d(TAG, "Zoom done.............................");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("lifeCircle","onPause");
        // Location updates are stopped whenever the screen leaves the foreground and are restarted
        // in onResume. A client not yet connected has none to stop.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("lifeCircle","onStart");
        // Pairs with the disconnect in onStop; onConnected follows once the connection succeeds.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("lifeCircle","onStop");
        // Disconnecting ends the connection that onStart opened; the next onStart reconnects.
        mGoogleApiClient.disconnect();
    }

    /**
     * Stores each non-null reading in the static currentDataInfor and ignores null ones. Views are
     * updated through runOnUiThread, so they are touched only on the main thread.
     */
    DataCallBack dataCallBack = new DataCallBack() {
        @Override
        public void receiveValue(final DataInfor dataInfo) {
            if (dataInfo != null) {
                currentDataInfor = dataInfo;
                RunActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateValueDevice();
                    }
                });
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("lifeCircle","onActivityResult");
        // Only results for the capture request are handled, and a capture that does not return
        // RESULT_OK leaves file_img_uri unchanged.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The shot's Uri comes back as the result's data; showCamera's capture writes to
                // file_img_created instead. The resulting Uri is what shareImage sends.
                file_img_uri = data != null && data.getData() != null ? data.getData() : Uri.fromFile(file_img_created);
                updateValueDevice();

            }
        }

    }


    @Override
    public void onDestroy() {
        // Resets the run baselines and the run index when the screen is destroyed, and lets go of
        // the run timer, the song progress updater and the player.
        timer.cancel();
        mHandler.removeCallbacks(mUpdateTimeTask);
        mediaPlayer.stop();
        mediaPlayer.release();
        startStep=0;
        startMile=0;
        startCalorie=0;
        runIndex=0;
        Log.e("lifeCircle","onDestroy");
        super.onDestroy();
    }

    /**
     * Shows a full-screen song list and passes the current index to the adapter. Picking a row
     * sets that index, plays it and closes the dialog.
     */
    public void showDialogListSong() {
        Log.e("lifeCircle","showDialogListSong");
        final Dialog dialogPl = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogPl.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPl.setContentView(R.layout.dialog_select_a_song);
        AbelRegularButton bt_close = (AbelRegularButton) dialogPl.findViewById(R.id.bt_close);
        ListView lv_playList = (ListView) dialogPl.findViewById(R.id.lv_playlist);
        SongAdapter songAdapter = new SongAdapter(this, R.layout.item_song, songs);
        songAdapter.setCurrentSongIndex(current_song_index);
        lv_playList.setAdapter(songAdapter);

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPl.dismiss();
            }
        });

        lv_playList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                current_song_index=position;
                playSong(position);
                dialogPl.dismiss();
            }
        });

        dialogPl.show();
    }

    /**
     * Recomputes the run's gains from the last reading and updates the count labels and the three
     * bars; it is called from onResume, the device callback and the capture result.
     */
    public void updateValueDevice() {
        // no device data received yet
        if (currentDataInfor == null) {
            return;
        }

        // Each count is the live total minus the run baseline, clamped at 0. A device at 3200
        // steps against a 2000-step baseline shows 1200, and a reading below the baseline shows 0.
        calories = (int) (currentDataInfor.getCalories() - currentDataForRunToShow.getCalories());
        if (calories < 0) {
            calories = 0;
        }
        mile = (float) (currentDataInfor.getMiles() - currentDataForRunToShow.getMiles());
        if (mile < 0) {
            mile = 0;
        }
        step = (int) (currentDataInfor.getStep()- currentDataForRunToShow.getStep());
        if (step < 0) {
            step = 0;
        }
        tv_cals.setText("" + calories);
        tv_steps.setText(""+step);
        tv_miles.setText(String.format("%.2f", mile));

        //Update progress bar
        int stepCurrent;
        // The test uses the device's absolute step total, while the value divides the run's gain
        // by the goal. With goal 5000, device 3000 and baseline 2000, the result is 1000 * 100 /
        // 5000 = 20; once the device total reaches the goal, the value is 100.
        if(currentDataInfor.getStep() < AscendApp.getInstance().getUserInformation().getStepGoal()){
             stepCurrent = (int)((currentDataInfor.getStep()-currentDataForRunToShow.getStep()) * 100 / (int) AscendApp.getInstance().getUserInformation().getStepGoal());
        }
        else{
            stepCurrent = 100;
        }
        // All three bars take the same step percentage.
        progress_bar_cals.setProgress(stepCurrent);
        progress_bar_miles.setProgress(stepCurrent);
        progress_bar_steps.setProgress(stepCurrent);


    }

    /**
     * The timer fires every 1000 ms on its own thread. Each tick is therefore posted to handler,
     * which is created here on the main thread, before it touches count_timer and the views.
     */
    public void runTimeRunning() {
        handler = new Handler();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        count_timer++;
                        String format_time;
                        // Under a minute shows 00:ss with a leading zero, so 9 is 00:09 and 42 is
                        // 00:42. From 60 on it shows unpadded minutes, so 75 is 1:15 and 65 is
                        // 1:05; hours are not split out, so 3725 shows as 62:05.
                        if (count_timer > 59) {
                            int minute = count_timer / 60;
                            int second = count_timer % 60;
                            if (second < 10) {
                                format_time = minute + ":0" + second;
                            } else {
                                format_time = minute + ":" + second;
                            }
                        } else {
                            if (count_timer < 10) {
                                format_time = "00:0" + count_timer;
                            } else {
                                format_time = "00:" + count_timer;
                            }
                        }

                        tv_time_running.setText(format_time);
                        // Shows the tracker's current speed value exactly as returned, without
                        // formatting.
                        tv_speed_move.setText("" + gpsTracker.getSpeed_move());

                    }
                });
            }
        };
        // A zero delay makes the first tick run at once, so the clock shows 00:01 as the screen
        // opens.
        timer.schedule(timerTask, 0, 1000);

    }

    /**
     * Reads id, title, path and IS_MUSIC for every external audio item. Only rows whose IS_MUSIC
     * column is 1 are kept, with title and path taken from columns 1 and 2 in the order of
     * field_song.
     */
    public void getAllMusic() {

        // Find all songs
        String[] field_song = {MediaStore.Audio.Media._ID,   // 0
                MediaStore.Audio.Media.TITLE,  // 1
                MediaStore.Audio.Media.DATA,    //2
                MediaStore.Audio.Media.IS_MUSIC
        };

        Uri p_uri = Uri.parse("content://media/external/audio/media");
        Cursor c = getContentResolver().query(p_uri, field_song, null, null, null);

        // An empty result adds nothing; otherwise moveToFirst positions the cursor before the
        // do-while reads each row.
        if (c.getCount() > 0) {
            Log.e("total count", "" + c.getCount());
            c.moveToFirst();
            do {
                if (c.getInt(3) == 1) {
                    Song song = new Song();
                    song.setName(c.getString(1));
                    song.setPath(c.getString(2));
                    songs.add(song);
                }

            } while (c.moveToNext());

        }
    }

    /**
     * Adds every member of the given playlist in cursor order, reading title and path from columns
     * 1 and 2. managedQuery ties the cursor to the activity's lifecycle.
     */
    public void PlaySongsFromAPlaylist(long playListID) {
        String[] ARG_STRING = {MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.TITLE, MediaStore.Audio.Playlists.Members.DATA};

        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListID);
        Cursor c = managedQuery(membersUri, ARG_STRING, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                Song song = new Song();
                song.setName(c.getString(1));
                song.setPath(c.getString(2));
                songs.add(song);

            } while (c.moveToNext());
        }
    }

    //quick Action Run
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    /**
     * Target file of the last showCamera capture; onActivityResult falls back to it when the
     * result carries no Uri.
     */
    private File file_img_created;

    /**
     * Asks a camera app to write the photo to a millisecond-stamped file in an images folder on
     * external storage, creating the folder first if needed. Without camera hardware, nothing
     * happens.
     */
    public void showCamera() {
        if (checkCameraHardware()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            String path_save_img = Environment.getExternalStorageDirectory() + File.separator + "Ascend/Images";
            File new_folder = new File(path_save_img);
            if (!new_folder.exists()) {
                new_folder.mkdirs();
            }

            String format_img = "IMG_" + System.currentTimeMillis() + ".jpg";
            file_img_created = new File(path_save_img, format_img);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_img_created));

            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Check if this device has a camera
     */
    private boolean checkCameraHardware() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
        // Builds a file in an images folder under the shared Pictures directory, named IMG_ or
        // VID_ plus a yyyyMMdd_HHmmss stamp. It returns null when the folder cannot be created or
        // the type is neither image nor video.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Ascend/Images");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("AscendCamera", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    //share image to another app
    public void shareImage() {
        // Sends the single captured image through a multi-item send intent typed image/jpeg.
        // Before any capture file_img_uri is null, and the button does nothing.
        if (file_img_uri != null) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/jpeg");
            uris.add(file_img_uri);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(intent);
        }
    }

    /**
     * Verify that Google Play services is available before making a request.
     *
     * @return true if Google Play services is available, otherwise false
     */
    private boolean isGooglePlayServicesAvailable() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else {

            // Google Play services was not available for some reason.
            // resultCode holds the error code.
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0).show();
            return false;
        }
    }
    private int runIndex = 0;

    @Override
    public void onLocationChanged(Location location) {
       String now = DateTime.now().toString("yyyy/MM/dd HH/mm/ss");
        // Readings whose accuracy figure is 20 or more are only logged. Only the other readings are
        // stored, drawn and added to the history.
        if (location.getAccuracy() >= 20 ) {
            Log.e(now+"", "Accuracy < 20 && Speed < 6.95");
        } else {
            Log.e(now, "Continue listening for a more accurate location");

            // Keys start at 1, so the first accepted reading finds nothing under key 0 and draws
            // no segment. Each later reading is joined to the previous accepted one.
            keyCurrent++;
            hashMapLocation.put(keyCurrent,  location);

            Location la = hashMapLocation.get(keyCurrent-1);
            Location lb = hashMapLocation.get(keyCurrent);
            if(la != null && lb != null) {

                LatLng llA = new LatLng(la.getLatitude(), la.getLongitude());
                LatLng llB = new LatLng(lb.getLatitude(), lb.getLongitude());
                drawLiveDistanceRunning(llA, llB);
            }
            // Only accepted readings become mCurrentLocation, which onResume uses to re-centre the
            // map. The whole list is then stored as the run's location history.
            mCurrentLocation = location;
            lstLocations.add(mCurrentLocation);
            AscendApp.getInstance().getUserInformation().setLstHistoryLocations(lstLocations);
             mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        }
    }
    /**
     * Adds a 5-pixel geodesic segment between two points, blue when the tracker's current speed is
     * above 5 and red otherwise. Segments accumulate on the map and are not removed here.
     */
    private void drawLiveDistanceRunning(LatLng src, LatLng dest) {

        googleMap.addPolyline((new PolylineOptions())
                .add(new LatLng(src.latitude, src.longitude), new LatLng(dest.latitude, dest.longitude))
                .width(5).color(gpsTracker.getSpeed_move() > 5 ? Color.BLUE : Color.RED).geodesic(true));

    }
    LatLng srcDraw = null;
    LatLng destDraw = null;

    private void addLocationDrawLineWay() {
    }

    /**
     * On first launch, a completed connection is what starts location updates; later starts come
     * from onResume.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.e("lifeCircle","onConnected");
        Log.d(TAG, "onConnected - isConnected ...............: " + mGoogleApiClient.isConnected());
        startLocationUpdates();
    }

    /**
     * Needs a connected client and a built mLocationRequest; readings then arrive at
     * onLocationChanged.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        Log.e("lifeCircle","startLocationUpdates");
    }

    /**
     * No action is taken; updates are started again only through onConnected or onResume.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Routing outcomes are not used; the drawn track comes from onLocationChanged instead.
     */
    @Override
    public void onRoutingFailure() {

    }

    @Override
    public void onRoutingStart() {

    }

    /**
     * The routed polyline is not drawn; the map shows only the segments added in
     * drawLiveDistanceRunning.
     */
    @Override
    public void onRoutingSuccess(PolylineOptions mPolyOptions, Route route) {
    }
}
