/*
 * Builds an intent for SolutionArticleListActivity that carries the solutionsMode flag as the
 * SOLUTIONS_MODE extra. setSolutionsMode returns this, so calls chain before launch().
 */
package com.ralrolor.mobihelp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralrolor.mobihelp.activity.SolutionArticleListActivity;

/**
 * Opens the solutions screen, either as solutions only or as the support home.
 */
public class HelpLauncher {

	private final Context context;
	private boolean solutionsMode = false;

	public HelpLauncher(Context context) {
		this.context = context;
	}

	public HelpLauncher setSolutionsMode(boolean solutionsMode) {
		this.solutionsMode = solutionsMode;
		return this;
	}

	public void launch() {
		Intent intent = new Intent(context, SolutionArticleListActivity.class);
		intent.putExtra("SOLUTIONS_MODE", solutionsMode);
		// Starting an activity from a context that is not an Activity, such as the application
		// context, needs a new task.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
