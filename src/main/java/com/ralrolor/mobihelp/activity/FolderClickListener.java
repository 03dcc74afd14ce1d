/*
 * Passes the item id of a tapped row in SolutionArticleListActivity's folder list to openFolder.
 * With CategoryListAdapter that id is the folder's _id, and header rows give -1.
 */
package com.ralrolor.mobihelp.activity;

import android.view.View;
import android.widget.AdapterView;

class FolderClickListener implements AdapterView.OnItemClickListener {
    final SolutionArticleListActivity activity;

    FolderClickListener(SolutionArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Category headers and the contact footer have no folder (id -1).
        if (id >= 0) {
            activity.openFolder(id);
        }
    }
}
