/*
 * Drives the run feature's screens under Robolectric: starting a run from a chart screen, the run
 * with its music, map and band totals, the in-run camera and the summary, plus the dashboard's
 * support entries and background choice. A small content provider registered under the media
 * authority answers playlist and song queries, and song() also gives ShadowMediaPlayer each song's
 * length. Screens opened through open() are kept so closeAll() can take them down, and run()
 * chains a whole run from the calories screen to the summary, recording into shown and drawn what
 * the run screen displayed. Tests must set gps before feeding readings.
 */
package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.wellalin.bleapp.AppStart;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.objects.DataInfor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.BackendServer;

/** Start a run, run with music and map, the in-run camera and the summary; the support page and background choice. */
@RunWith(RobolectricTestRunner.class)
public class RunJobsTest {

	/** The device's media store: each table a list of rows, answered in the columns asked for. */
	static class Media extends ContentProvider {
		/**
		 * Rows per URI path, each row a map from column name to value, kept in the order added.
		 */
		final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

		/**
		 * pairs alternates column name and value, so it must have even length.
		 */
		void add(String path, Object... pairs) {
			Map<String, Object> row = new HashMap<>();
			for (int i = 0; i < pairs.length; i += 2)
				row.put((String) pairs[i], pairs[i + 1]);
			tables.computeIfAbsent(path, k -> new ArrayList<>()).add(row);
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Only the columns the caller asks for are filled; a column a row lacks comes out
			// null.
			MatrixCursor cursor = new MatrixCursor(columns);
			// Selection, arguments and sort order are ignored, so every row of the path is
			// returned in the order added; an unknown path gives an empty cursor.
			for (Map<String, Object> row : tables.getOrDefault(uri.getPath(), new ArrayList<>())) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					values[i] = row.get(columns[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Nothing to set up; the tables start empty.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not handled: insert returns null, and delete and update report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A fresh provider per test, since JUnit makes a new instance for each test.
	 */
	private final Media media = new Media();

	@Before
	public void device() {
		// Answers content URIs under the media authority, such as the external audio tables, with
		// this test's rows.
		ShadowContentResolver.registerProviderInternal("media", media);
	}

	private static DataInfor band(double steps, double calories, double miles) {
		// Only steps, calories and miles are set.
		DataInfor data = new DataInfor();
		data.setStep(steps);
		data.setCalories(calories);
		data.setMiles(miles);
		return data;
	}

	private static Intent next(Activity screen) {
		// The next activity the screen started, or null if none; each call takes one from the
		// queue.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The names a list's rows show. */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		// Rows are built from the adapter with no view to reuse, so every row is read, whether
		// shown or not.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
		return names;
	}

	@Test
	public void startRunFromCaloriesAndMiles() throws Exception {
		media.add("/external/audio/playlists", "_id", 7L, "name", "Morning");
		media.add("/external/audio/playlists", "_id", 9L, "name", "Hills");
		// The chart screens read the band's totals from this static.
		AscendBaseActivity.currentData = band(2500, 120, 1.25);
		Constants.chartType = AscendEnums.ChartType.MILE;
		Activity miles = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MilesActivity.class));
		miles.findViewById(R.id.bt_run).performClick();
		// The miles chart's run button leads to the start screen as well.
		assertEquals(StartRunActivity.class.getName(), next(miles).getComponent().getClassName());

		Constants.chartType = AscendEnums.ChartType.CALORIE;
		Activity calories = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CaloriesActivity.class));
		calories.findViewById(R.id.bt_run).performClick();
		// The last known fix is set before the start screen opens, so its map centres on 40.5,
		// -73.5.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, reading(40.5, -73.5, 5, 0));
		Activity start = Screens.open(next(calories));
		assertEquals(40.5, ((LatLng) onMap(start, "cameraTarget")).latitude, 0);
		// The start screen shows the band's calories, steps and miles as given.
		assertTrue(Screens.texts(start.findViewById(android.R.id.content)).containsAll(List.of("120", "2500", "1.25")));

		start.findViewById(R.id.ly_select_playlist).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.lv_playlist);
		// All music comes first, then the provider's playlists in the order added.
		assertEquals(List.of("All music", "Morning", "Hills"), rows(list));
		// Row 2 is Hills, whose id 9 is passed to the run screen.
		shadowOf(list).performItemClick(2);
		start.findViewById(R.id.btn_start_running).performClick();
		Intent run = next(start);
		assertEquals(RunActivity.class.getName(), run.getComponent().getClassName());
		assertEquals(9L, run.getLongExtra("playlist_id", 0));
	}

	/**
	 * Controllers of the screens open() has opened, in order, for closeAll.
	 */
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	/** Opens a screen as the system does, keeping it so that it can be closed as the system closes it. */
	private Activity open(Intent intent) throws Exception {
		// The activity class is taken from the intent's component, so the intent must name one.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, post-create, resume and visible, as the system would.
		opened.add(Robolectric.buildActivity(type, intent).setup());
		return opened.get(opened.size() - 1).get();
	}

	/** The system takes down the screens a finished flow leaves. */
	private void closeAll() {
		// Each screen is paused, stopped and destroyed in the order it was opened.
		for (ActivityController<? extends Activity> screen : opened)
			screen.pause().stop().destroy();
		opened.clear();
	}

	private static Location reading(double lat, double lng, float accuracy, int second) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(accuracy);
		// Readings share one base time, and second sets both the wall time and the elapsed time,
		// so readings with seconds 10 and 20 are 10 s apart on either clock.
		location.setTime(1_800_000_000_000L + second * 1000L);
		location.setElapsedRealtimeNanos(second * 1_000_000_000L);
		return location;
	}

	/** What the screen's map holds under the given name (its camera target, its lines). */
	private static Object onMap(Activity screen, String name) throws Exception {
		// getMap gives the fragment's map, whose declared field of the given name is then read by
		// reflection with access checks off.
		GoogleMap map = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
		Field field = GoogleMap.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(map);
	}

	private static List<List<Double>> route(Activity screen) throws Exception {
		List<List<Double>> lines = new ArrayList<>();
		// All lines' points are flattened into one list of [latitude, longitude] pairs, so where
		// one line ends and the next begins is not kept.
		for (PolylineOptions line : (List<PolylineOptions>) onMap(screen, "polylines"))
			for (LatLng point : line.getPoints())
				lines.add(List.of(point.latitude, point.longitude));
		return lines;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void song(long id, String title, String path, int seconds, int music) {
		// is_music is stored as given, 1 or 0, next to the title and file path.
		media.add("/external/audio/media", "_id", id, "title", title, "_data", path, "is_music", music);
		// Registers the file's length in milliseconds with no preparation delay, so the player
		// reports that duration when prepared.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
	}

	/**
	 * One run as its user runs it: from the chart screen's start page, the playlist picked by row, the band's totals
	 * as the chart screen has them and as the run goes, the location readings; returns the summary screen.
	 */
	private Activity run(int playlistRow, DataInfor atStart, DataInfor atEnd, Location... readings) throws Exception {
		// The calories screen reads the start totals from this static.
		AscendBaseActivity.currentData = atStart;
		Activity calories = open(new Intent(RuntimeEnvironment.getApplication(), CaloriesActivity.class));
		calories.findViewById(R.id.bt_run).performClick();
		Activity start = open(next(calories));
		start.findViewById(R.id.ly_select_playlist).performClick();
		// Rows count from 0, which is All music.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_playlist)).performItemClick(playlistRow);
		start.findViewById(R.id.btn_start_running).performClick();
		Activity run = open(next(start));
		// Idled so the run screen's start-up work is done before readings arrive.
		shadowOf(Looper.getMainLooper()).idle();
		for (Location location : readings) {
			// Each reading is delivered, then processed on the main looper, in the order given;
			// the test must set gps first.
			gps.simulateLocation(location);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The end totals arrive as the band's data callback would deliver them, and the screen
		// shows the gain over the start.
		AscendApp.getInstance().bleTaskList.getDataCallBack().receiveValue(atEnd);
		// Waits until at least two seconds of run time show; mm:ss strings compare in time order.
		assertTrue(Screens.waitFor(() -> text(run, R.id.tv_time_running).compareTo("00:02") >= 0));
		// Characters from index 3 are the seconds, so 00:02 gives 2; this holds for runs under a
		// minute.
		int seconds = Integer.parseInt(text(run, R.id.tv_time_running).substring(3));
		run.findViewById(R.id.bt_finish_run).performClick();
		Intent summary = next(run);
		// The summary receives the elapsed seconds shown at Finish.
		assertEquals(seconds, summary.getIntExtra("time_run", 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Finish closes both the start and run screens.
		assertTrue(start.isFinishing() && run.isFinishing());
		// What the screen showed is recorded before closeAll takes the screens down.
		shown = List.of(text(run, R.id.title_song_current), text(run, R.id.tv_steps), text(run, R.id.tv_cals), text(run, R.id.tv_miles));
		drawn = route(run);
		closeAll();
		// The summary opens after the old screens are gone, as it would after the system closes
		// them.
		return open(summary);
	}

	/** What the run screen showed and drew when Finish was tapped. */
	private List<String> shown;
	private List<List<Double>> drawn;
	private ShadowLocationManager gps;

	@After
	public void stopServer() {
		// Only some tests start a server, so there may be none to stop.
		if (BackendServer.current != null)
			BackendServer.current.stop();
		// Cleared so the next test does not see a stopped server.
		BackendServer.current = null;
	}

	@Test
	public void runWithMusicMapAndBand() throws Exception {
		BackendServer.start();
		AppStart.signIn("runner@example.com", "secret1", false);
		gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// The run begins from 40.0, -74.0.
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, reading(40.0, -74.0, 5, 0));
		Constants.chartType = AscendEnums.ChartType.CALORIE;
		media.add("/external/audio/playlists", "_id", 7L, "name", "Morning");
		song(1, "Intro", "/music/intro.mp3", 200, 1);
		// Song 2 is stored with is_music 0.
		song(2, "Voice memo", "/music/memo.m4a", 30, 0);
		song(3, "Uphill", "/music/uphill.mp3", 240, 1);
		// Playlist 7 lists Uphill before Intro, so a run on it starts with Uphill.
		media.add("/external/audio/playlists/7/members", "_id", 3L, "title", "Uphill", "_data", "/music/uphill.mp3");
		media.add("/external/audio/playlists/7/members", "_id", 1L, "title", "Intro", "_data", "/music/intro.mp3");

		// Row 1 is Morning; the band goes from 1000 steps, 50 calories and 0.5 miles to 1800, 90
		// and 0.9.
		Activity feel = run(1, band(1000, 50, 0.5), band(1800, 90, 0.9),
				reading(40.0, -74.0, 5, 10), reading(40.001, -74.0, 8, 20), reading(40.002, -74.0, 50, 30), reading(40.002, -74.001, 4, 40));
		// The run screen shows the gains: 1800 − 1000 = 800 steps, 90 − 50 = 40 calories and 0.9 −
		// 0.5 = 0.40 miles.
		assertEquals(List.of("Uphill", "800", "40", "0.40"), shown);
		// The reading with accuracy 50 does not appear in the route, and the point at 40.001
		// appears twice.
		List<List<Double>> first = List.of(List.of(40.0, -74.0), List.of(40.001, -74.0), List.of(40.001, -74.0), List.of(40.002, -74.001));
		assertEquals(first, drawn);
		// The summary draws the same route as the run screen.
		assertEquals(first, route(feel));
		assertEquals(List.of("800", "40", "0.40", "0"), List.of(text(feel, R.id.tv_steps), text(feel, R.id.tv_cals), text(feel, R.id.tv_mi), text(feel, R.id.tv_min)));

		// Row 0, All music, starts with Intro, the first song added.
		feel = run(0, band(3000, 120, 1.5), band(3300, 135, 1.65), reading(51.5, 0.0, 3, 100), reading(51.5, 0.002, 3, 110));
		// Gains: 300 steps, 15 calories, 0.15 miles.
		assertEquals(List.of("Intro", "300", "15", "0.15"), shown);
		assertEquals(List.of(List.of(51.5, 0.0), List.of(51.5, 0.002)), drawn);
		assertEquals(drawn, route(feel));
		assertEquals(List.of("300", "15", "0.15"), List.of(text(feel, R.id.tv_steps), text(feel, R.id.tv_cals), text(feel, R.id.tv_mi)));
	}

	@Test
	public void runPhotoIsShared() throws Exception {
		Activity run = open(new Intent(RuntimeEnvironment.getApplication(), RunActivity.class));
		run.findViewById(R.id.bt_capture).performClick();
		// The capture is started for a result, so the camera's answer must be fed back by hand.
		ShadowActivity.IntentForResult capture = shadowOf(run).getNextStartedActivityForResult();
		Activity camera = open(capture.intent);
		camera.findViewById(R.id.btn_take_photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(camera.isFinishing());
		// The camera's result code and intent are handed to the run screen as its activity result.
		shadowOf(run).receiveResult(capture.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		run.findViewById(R.id.bt_share).performClick();
		Intent share = next(run);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		// The share holds only the photo URI the camera returned.
		assertEquals(List.of(shadowOf(camera).getResultIntent().getData()), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	/** Speed is the reading's own speed, or the distance between two readings over the time between them. */
	@Test
	public void speedFromReadings() throws Exception {
		gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		Activity run = open(new Intent(RuntimeEnvironment.getApplication(), RunActivity.class));
		// The two readings are 10 s and 0.001 degrees of latitude apart, about 111 m, so 11.1 m/s
		// times 3.6 gives about 40.0 shown.
		gps.simulateLocation(reading(40.0, -74.0, 5, 10));
		gps.simulateLocation(reading(40.001, -74.0, 5, 20));
		assertTrue(Screens.waitFor(() -> Math.abs(Float.parseFloat(text(run, R.id.tv_speed_move)) - 40.0f) < 0.1f));
		Location moving = reading(40.002, -74.0, 5, 30);
		// With its own speed set, 3 m/s, that speed is used instead: 3 × 3.6 = 10.8.
		moving.setSpeed(3);
		gps.simulateLocation(moving);
		assertTrue(Screens.waitFor(() -> Math.abs(Float.parseFloat(text(run, R.id.tv_speed_move)) - 10.8f) < 0.01f));
	}

	/** Songs play in the list's order, wrapping at both ends; repeat replays one, shuffle leaves it; pause, seek. */
	@Test
	public void playlistOrderOfPlay() throws Exception {
		song(1, "A", "/music/a.mp3", 60, 1);
		song(2, "B", "/music/b.mp3", 60, 1);
		song(3, "C", "/music/c.mp3", 60, 1);
		Activity run = open(new Intent(RuntimeEnvironment.getApplication(), RunActivity.class));
		// 30 s into the first song, which lasts 60 s.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals(List.of("A", "0:30", "1:00"), List.of(text(run, R.id.title_song_current), text(run, R.id.songCurrentDurationLabel), text(run, R.id.songTotalDurationLabel)));
		SeekBar bar = (SeekBar) run.findViewById(R.id.songProgressBar);
		// Progress is a percentage: 30 of 60 s is 50.
		assertEquals(50, bar.getProgress());
		// 75 percent of 60 s seeks to 45 s once the touch ends.
		bar.setProgress(75);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("0:45", text(run, R.id.songCurrentDurationLabel));
		// Play while playing pauses, so 30 s later the position is unchanged.
		run.findViewById(R.id.bt_play).performClick();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals(List.of("A", "0:45"), List.of(text(run, R.id.title_song_current), text(run, R.id.songCurrentDurationLabel)));
		// Resumed, 15 s more reaches 1:00, the end of A, so B starts.
		run.findViewById(R.id.bt_play).performClick();
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		List<String> played = new ArrayList<>();
		played.add(text(run, R.id.title_song_current));
		// Forward from B gives C, then A by wrapping past the end; backward then gives C by
		// wrapping past the start, then B.
		for (int id : new int[]{R.id.bt_forward, R.id.bt_forward, R.id.bt_backward, R.id.bt_backward}) {
			run.findViewById(id).performClick();
			played.add(text(run, R.id.title_song_current));
		}
		// With repeat on, the 61 s that end B start B again.
		run.findViewById(R.id.bt_repeat).performClick();
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		played.add(text(run, R.id.title_song_current));
		assertEquals(List.of("B", "C", "A", "C", "B", "B"), played);
		run.findViewById(R.id.bt_random).performClick();
		// With shuffle on, forward moves to a song other than B.
		run.findViewById(R.id.bt_forward).performClick();
		assertNotEquals("B", text(run, R.id.title_song_current));
	}

	/** With location off the start and run screens offer the location settings; with no music nothing plays. */
	@Test
	public void locationOffAndNoMusic() throws Exception {
		gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// Both providers are off, so no location source remains.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Constants.chartType = AscendEnums.ChartType.STEP;
		Activity start = open(new Intent(RuntimeEnvironment.getApplication(), StartRunActivity.class));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("GPS is not enabled"));
		// Cleared so the dialog checked next is the run screen's own.
		ShadowAlertDialog.reset();
		start.findViewById(R.id.btn_start_running).performClick();
		Activity run = open(next(start));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("GPS is not enabled"));
		run.findViewById(R.id.bt_play).performClick();
		// With no songs in the media store the title stays empty after play.
		assertEquals("", text(run, R.id.title_song_current));
	}

	/** A run with no band data whose location is lost before Finish: the summary draws the route with no totals. */
	@Test
	public void finishWithoutBandOrLocation() throws Exception {
		gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// No band data is carried into the run.
		StartRunActivity.currentDataInfor = null;
		Constants.chartType = AscendEnums.ChartType.STEP;
		Activity start = open(new Intent(RuntimeEnvironment.getApplication(), StartRunActivity.class));
		start.findViewById(R.id.btn_start_running).performClick();
		Activity run = open(next(start));
		shadowOf(Looper.getMainLooper()).idle();
		gps.simulateLocation(reading(40.0, -74.0, 5, 10));
		gps.simulateLocation(reading(40.001, -74.0, 5, 20));
		// Both readings are processed before location is turned off.
		shadowOf(Looper.getMainLooper()).idle();
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		run.findViewById(R.id.bt_finish_run).performClick();
		// The start and run screens are closed before the summary opens.
		closeAll();
		Activity feel = open(next(run));
		assertEquals(List.of(List.of(40.0, -74.0), List.of(40.001, -74.0)), route(feel));
		// With no band data the totals are zero, with miles in two decimals.
		assertEquals(List.of("0", "0", "0.00"), List.of(text(feel, R.id.tv_steps), text(feel, R.id.tv_cals), text(feel, R.id.tv_mi)));
	}

	/** Left as soon as it opens and then closed, the run screen's clock, song updater and player stop. */
	@Test
	public void runScreenLeftAndClosed() throws Exception {
		song(1, "A", "/music/a.mp3", 60, 1);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects the shadow of each player created, so the run screen's player can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Opened with no intent extras, then taken down below right after resuming.
		ActivityController<RunActivity> run = Robolectric.buildActivity(RunActivity.class).create().start().resume();
		run.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		String time = text(run.get(), R.id.tv_time_running);
		// Real time passes as well as looper time, so a clock driven by either would have changed
		// the text.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(time, text(run.get(), R.id.tv_time_running));
		// The player was released.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		// No task is left scheduled on the main looper, so no update loop keeps running.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void supportPageEntries() throws Exception {
		Activity dashboard = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
		// Opens the support page; idling lets its entries appear.
		dashboard.findViewById(R.id.ly_support).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int entry : new int[]{R.id.tv_faq, R.id.tv_attribute}) {
			dashboard.findViewById(entry).performClick();
			Activity page = Screens.open(next(dashboard));
			// Each web page takes its title from the entry that opened it.
			assertEquals(text(dashboard, entry), text(page, R.id.tv_title_webview));
			// Only the scheme of the loaded address is checked.
			assertTrue(shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl().startsWith("https://"));
		}
		dashboard.findViewById(R.id.tv_change_background).performClick();
		Activity backgrounds = Screens.open(next(dashboard));
		backgrounds.findViewById(R.id.img_beach).performClick();
		// Tapping the beach image sets the shared background choice and closes the screen.
		assertEquals(AscendEnums.BackgroundImage.BEACH, Constants.backgroundImage);
		assertTrue(backgrounds.isFinishing());
	}
}
