/*
 * Handles the search action view opening and closing on SolutionArticleListActivity. Both
 * directions set searchExpanded and update the contact menu item before changing views.
 */
package com.ralrolor.mobihelp.activity;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

/**
 * While searching, the conversations row, the solutions label and the contact footer are hidden;
 * closing the search brings them back with the folder list.
 */
class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {
    final SolutionArticleListActivity activity;

    SearchExpandListener(SolutionArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        activity.searchExpanded = true;
        activity.updateContactMenuItem();
        SolutionArticleListActivity.hideView(activity, activity.conversationsGroup);
        SolutionArticleListActivity.hideView(activity, activity.solutionsLabel);
        SolutionArticleListActivity.hideView(activity, activity.contactUsFooter);
        // Returning true lets the action view expand; false would keep it closed.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        activity.searchExpanded = false;
        activity.query = "";
        activity.updateContactMenuItem();
        SolutionArticleListActivity.showView(activity, activity.solutionsLabel);
        // The solutions label always returns, but the conversations row and footer return only
        // when contact-us isn't hidden.
        if (!activity.shouldHideContactUs()) {
            SolutionArticleListActivity.showView(activity, activity.conversationsGroup);
            SolutionArticleListActivity.showView(activity, activity.contactUsFooter);
        }
        // Switching back to the folder list replaces any search results left in view.
        activity.showFolderList();
        return true;
    }
}
