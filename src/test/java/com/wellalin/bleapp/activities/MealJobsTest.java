package com.wellalin.bleapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.wellalin.bleapp.AppStart;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;

/** The meal jobs as a new user runs them, against the stand-in backend and food database. */
@RunWith(RobolectricTestRunner.class)
public class MealJobsTest {

	@Before
	public void signIn() throws Exception {
		BackendServer.start();
		AppStart.signIn("meal@example.com", "secret1", false);
	}

	@After
	public void stop() {
		BackendServer.current.stop();
	}

	private static Activity next(Activity from, Class<?> type) throws Exception {
		Intent[] intent = new Intent[1];
		assertTrue(Screens.waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null));
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return Screens.open(intent[0]);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String shown(Activity screen) {
		return String.join("|", Screens.texts(screen.getWindow().getDecorView()));
	}

	private static Activity openLog() throws Exception {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), LogmeanActivity.class));
	}

	/** From the log's button to the food screen through the info dialog. */
	private static Activity addMeal(Activity log) throws Exception {
		log.findViewById(R.id.bt_logmean).performClick();
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		if (info != null && info.isShowing())
			info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return next(log, FoodGeniusNew.class);
	}

	private static Activity search(Activity foodScreen, String term, String item) throws Exception {
		foodScreen.findViewById(R.id.bt_enter_food_manual).performClick();
		Activity search = next(foodScreen, NutritionixSearchActivity.class);
		((EditText) search.findViewById(R.id.edt_search_nutrition)).setText(term);
		search.findViewById(R.id.btn_go).performClick();
		RecyclerView list = search.findViewById(R.id.recycler_view_nutrition_food);
		assertTrue(Screens.waitFor(() -> list.getChildCount() > 0 && shown(search).contains(item)));
		for (int i = 0; i < list.getChildCount(); i++)
			if (Screens.texts(list.getChildAt(i)).contains(item))
				list.getChildAt(i).performClick();
		return next(search, NutritionixFactsActivity.class);
	}

	@Test
	public void foodSearchLogsMealWithoutPhoto() throws Exception {
		Activity log = openLog();
		Activity facts = search(addMeal(log), "apple", "Apple Juice");
		assertEquals("Calories  114", text(facts, R.id.tv_calorie));
		facts.findViewById(R.id.btn_up_quantity).performClick();
		assertEquals("Calories  228", text(facts, R.id.tv_calorie));
		facts.findViewById(R.id.btn_logmeal).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
		Activity back = next(facts, LogmeanActivity.class);
		assertTrue(Screens.waitFor(() -> text(back, R.id.tv_totalInDay).equals("228.00 Cals")));
		assertTrue(shown(back), shown(back).contains("228.0"));
	}
}
