/*
 * On submit, trims the query, stores it on the activity and restarts loader 222 with it under
 * "query". ArticlesLoaderCallbacks then searches rather than loading a folder, because no folderId
 * is set.
 */
package com.ralrolor.mobihelp.activity;

import android.os.Bundle;
import android.support.v7.widget.SearchView;

/**
 * A submitted query lists the stored articles whose title or body holds it.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener {
    final SolutionArticleListActivity activity;

    SearchQueryListener(SolutionArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.query = query.trim();
        Bundle args = new Bundle();
        args.putString("query", activity.query);
        activity.getSupportLoaderManager().restartLoader(222, args,
                activity.articleLoaderCallbacks);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling, so typing
        // alone starts no search.
        return false;
    }
}
