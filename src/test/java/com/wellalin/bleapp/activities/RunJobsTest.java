package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.objects.DataInfor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** Start a run, run with music and map, the in-run camera and the summary; the support page and background choice. */
@RunWith(RobolectricTestRunner.class)
public class RunJobsTest {

	/** The device's media store: each table a list of rows, answered in the columns asked for. */
	static class Media extends ContentProvider {
		final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

		void add(String path, Object... pairs) {
			Map<String, Object> row = new HashMap<>();
			for (int i = 0; i < pairs.length; i += 2)
				row.put((String) pairs[i], pairs[i + 1]);
			tables.computeIfAbsent(path, k -> new ArrayList<>()).add(row);
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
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
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	private final Media media = new Media();

	@Before
	public void device() {
		ShadowContentResolver.registerProviderInternal("media", media);
	}

	private static DataInfor band(double steps, double calories, double miles) {
		DataInfor data = new DataInfor();
		data.setStep(steps);
		data.setCalories(calories);
		data.setMiles(miles);
		return data;
	}

	private static Intent next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The names a list's rows show. */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
		return names;
	}

	@Test
	public void startRunFromCaloriesAndMiles() throws Exception {
		media.add("/external/audio/playlists", "_id", 7L, "name", "Morning");
		media.add("/external/audio/playlists", "_id", 9L, "name", "Hills");
		AscendBaseActivity.currentData = band(2500, 120, 1.25);
		Constants.chartType = AscendEnums.ChartType.MILE;
		Activity miles = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MilesActivity.class));
		miles.findViewById(R.id.tvBottom2).performClick();
		assertEquals(StartRunActivity.class.getName(), next(miles).getComponent().getClassName());

		Constants.chartType = AscendEnums.ChartType.CALORIE;
		Activity calories = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CaloriesActivity.class));
		calories.findViewById(R.id.bt_run).performClick();
		Activity start = Screens.open(next(calories));
		assertTrue(Screens.texts(start.findViewById(android.R.id.content)).containsAll(List.of("120", "2500", "1.25")));

		start.findViewById(R.id.ly_select_playlist).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.lv_playlist);
		assertEquals(List.of("All music", "Morning", "Hills"), rows(list));
		shadowOf(list).performItemClick(2);
		start.findViewById(R.id.btn_start_running).performClick();
		Intent run = next(start);
		assertEquals(RunActivity.class.getName(), run.getComponent().getClassName());
		assertEquals(9L, run.getLongExtra("playlist_id", 0));
	}

	@Test
	public void supportPageEntries() throws Exception {
		Activity dashboard = Screens.open(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
		dashboard.findViewById(R.id.ly_support).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		dashboard.findViewById(R.id.tv_faq).performClick();
		assertTrue(next(dashboard).getBooleanExtra("FAQ", false));
		dashboard.findViewById(R.id.tv_attribute).performClick();
		assertTrue(next(dashboard).getBooleanExtra("Attribute", false));
		dashboard.findViewById(R.id.tv_change_background).performClick();
		Activity backgrounds = Screens.open(next(dashboard));
		backgrounds.findViewById(R.id.img_beach).performClick();
		assertEquals(AscendEnums.BackgroundImage.BEACH, Constants.backgroundImage);
		assertTrue(backgrounds.isFinishing());
	}
}
