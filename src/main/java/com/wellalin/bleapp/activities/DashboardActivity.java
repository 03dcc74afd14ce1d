package com.wellalin.bleapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.fragments.DashboardFragment;
import com.wellalin.bleapp.networks.ParserUtils;
import com.wellalin.bleapp.objects.MealObj;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

/**
 * Main screen: hosts DashboardFragment. A meal push ("task_id" = hit id) opens that meal as the
 * meal log does, or the meal log when today's list does not hold it.
 */
public class DashboardActivity extends FragmentActivity {
	private DashboardFragment dashboardFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		if (savedInstanceState == null) {
			dashboardFragment = new DashboardFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, dashboardFragment).commit();
		} else {
			dashboardFragment = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
		openMeal(getIntent());
	}

	/** Notifications (SINGLE_TOP) and the meal log (CLEAR_TOP) come back to this instance. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openMeal(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests the fragment started are routed to it by the superclass (index in the high
		// bits); any other result goes to the fragment too.
		if ((requestCode >> 16) == 0 && dashboardFragment != null) {
			dashboardFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void openMeal(Intent intent) {
		if (!intent.hasExtra("task_id")) return;
		final int taskId = intent.getIntExtra("task_id", 0);
		// Handled once, so a recreated screen does not open the meal again.
		intent.removeExtra("task_id");
		String today = DateTime.now(DateTimeZone.forID("Europe/London")).toString("yyyy-MM-dd");
		String url = GlobalValue.URL_GET_HITS_LIST() + "?api_token=" + AscendApp.getInstance().getUserInformation().getUserToken()
				+ "&startdate=" + today + "&enddate=" + today;
		new AQuery(this).ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					for (MealObj mealObj : ParserUtils.parserListMeal(json)) {
						if (mealObj.getId() == taskId) {
							GlobalValue.mealObj = mealObj;
							// Same choice as the meal log's OnDetailMeal.
							if (TextUtils.isEmpty(mealObj.getNutritionID())) {
								startActivity(new Intent(DashboardActivity.this, DetailMealActivity.class));
							} else {
								mealObj.setEditMode(true);
								startActivity(new Intent(DashboardActivity.this, NutritionixFactsActivity.class));
							}
							return;
						}
					}
				}
				startActivity(new Intent(DashboardActivity.this, LogmeanActivity.class));
			}
		});
	}
}
