/*
 * Uses a CustomWebView as the whole layout and looks up the article in TicketDatabase by the
 * intent's id. It renders the article's HTML body and puts its title in the action bar.
 */
package com.ralrolor.mobihelp.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.ralrolor.mobihelp.database.TicketDatabase;
import com.ralrolor.mobihelp.service.model.Solution;
import com.ralrolor.mobihelp.util.Utils;

/**
 * Shows the stored article named by the "articleId" extra in a CustomWebView.
 */
public class SolutionArticleActivity extends BaseActionBarActivity {

	private CustomWebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new CustomWebView(this);
		setContentView(webView.getLayout());
		Utils.setupActionBar(this);

		Solution article = new TicketDatabase(this).getArticle(getIntent().getStringExtra("articleId"));
		// An unknown id leaves the title unchanged and the page empty.
		if (article != null) {
			setTitle(article.getTitle());
			webView.loadDataWithBaseURL(null, article.getBody(), "text/html", "utf-8", null);
		}
		Utils.onActivityCreated(this);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves full-screen video and closes the screen only when no video view is
		// shown.
		if (webView.hasCustomView()) {
			webView.hideCustomView();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Video is paused before the activity itself pauses.
		webView.pauseVideo();
		super.onPause();
	}
}
