/*
 * Builds and receives the background load that fills SolutionArticleListActivity's article list.
 * onCreateLoader reads the args bundle and either lists one folder's articles or searches them
 * through TicketDatabase. onLoadFinished swaps the result into the activity's articles list, then
 * refreshes the adapter, the visible list and its state.
 */
package com.ralrolor.mobihelp.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.ralrolor.mobihelp.database.TicketDatabase;
import com.ralrolor.mobihelp.loader.BroadcastLoader;

import java.util.List;

/**
 * Loader 222: the articles of the folder in "folderId", or those matching "query".
 */
class ArticlesLoaderCallbacks implements LoaderManager.LoaderCallbacks<List> {
    final SolutionArticleListActivity activity;

    ArticlesLoaderCallbacks(SolutionArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<List> onCreateLoader(int id, Bundle args) {
        // args must be non-null here; when both keys are set, folderId wins and the query is
        // ignored.
        final String folderId = args.getString("folderId");
        final String query = args.getString("query");
        return new BroadcastLoader<List>(activity, null) {
            @Override
            public List loadInBackground() {
                TicketDatabase database = new TicketDatabase(getContext());
                return folderId != null ? database.getArticles(folderId)
                        : database.searchArticles(query);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List> loader, List data) {
        // The list is cleared before adding, so a new folder or search replaces the earlier rows
        // rather than appending to them.
        activity.articles.clear();
        activity.articles.addAll(data);
        activity.solutionsAdapter.notifyDataSetChanged();
        activity.showArticleList();
        activity.refreshListState();
    }

    @Override
    public void onLoaderReset(Loader<List> loader) {
    }
}
