/*
 * Passes the item id of a tapped row in SolutionArticleListActivity's article list to openArticle.
 * Rows with a negative id are skipped, and with SolutionsAdapter that id is the article's id.
 */
package com.ralrolor.mobihelp.activity;

import android.view.View;
import android.widget.AdapterView;

class ArticleClickListener implements AdapterView.OnItemClickListener {
    final SolutionArticleListActivity activity;

    ArticleClickListener(SolutionArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The contact footer row has no article (id -1).
        if (id >= 0) {
            activity.openArticle(id);
        }
    }
}
