/*
 * Counts the unread replies across all stored tickets on a loader thread, then passes the total to
 * the list screen's static badge update each time a load finishes.
 */
package com.ralrolor.mobihelp.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.ralrolor.mobihelp.database.TicketDatabase;
import com.ralrolor.mobihelp.loader.BroadcastLoader;

/**
 * Loader 333: the unread replies over all stored tickets, for the badge.
 */
class ConversationsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Integer> {
    final SolutionArticleListActivity activity;

    ConversationsLoaderCallbacks(SolutionArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        return new BroadcastLoader<Integer>(activity, null) {
            @Override
            public Integer loadInBackground() {
                // A TicketDatabase is opened for each load, on the loader's context, which the
                // support Loader keeps as the application context.
                return new TicketDatabase(getContext()).getUnreadCount();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer count) {
        SolutionArticleListActivity.updateUnreadCount(activity, count);
    }

    /**
     * There is nothing to release here, since the result is a plain Integer rather than a cursor.
     */
    @Override
    public void onLoaderReset(Loader<Integer> loader) {
    }
}
