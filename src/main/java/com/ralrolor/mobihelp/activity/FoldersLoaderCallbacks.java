/*
 * Loads the stored folders from TicketDatabase in the background and pushes them into
 * SolutionArticleListActivity. The folders list is refilled, the header adapter is notified, and
 * the login flag and list state are refreshed. The contact footer is then shown or hidden. The
 * loader is built with the solutions-updated action, on which, per the class comment, it loads
 * again.
 */
package com.ralrolor.mobihelp.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.ralrolor.mobihelp.database.TicketDatabase;
import com.ralrolor.mobihelp.loader.BroadcastLoader;

import java.util.List;

/**
 * Loader 111: the stored folders, loaded again on each solutions update.
 */
class FoldersLoaderCallbacks implements LoaderManager.LoaderCallbacks<List> {
    final SolutionArticleListActivity activity;

    FoldersLoaderCallbacks(SolutionArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<List> onCreateLoader(int id, Bundle args) {
        return new BroadcastLoader<List>(activity,
                "com.ralrolor.mobihelp.actions.SolutionsUpdatedAction") {
            @Override
            public List loadInBackground() {
                return new TicketDatabase(getContext()).getFolders();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List> loader, List data) {
        activity.folders.clear();
        activity.folders.addAll(data);
        // When this is a CategoryListAdapter, notifying also rebuilds its header rows from the
        // refilled list.
        activity.folderHeaderAdapter.notifyDataSetChanged();
        // Registration may have finished since onResume.
        activity.notLoggedIn = activity.getSession().getUuid() == null;
        activity.refreshListState();
        // The footer stays hidden while a search is open, matching what SearchExpandListener does
        // on expand.
        if (activity.shouldHideContactUs() || activity.searchExpanded) {
            SolutionArticleListActivity.hideView(activity, activity.contactUsFooter);
        } else {
            SolutionArticleListActivity.showView(activity, activity.contactUsFooter);
        }
    }

    @Override
    public void onLoaderReset(Loader<List> loader) {
    }
}
