/*
 * Shows each Solution's title in a one-line list row and reports its id as a stable item id, which
 * ArticleClickListener passes to openArticle.
 */
package com.ralrolor.mobihelp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrolor.mobihelp.service.model.Solution;

import java.util.List;

/**
 * Rows of solution articles; the item id is the article id.
 */
public class SolutionsAdapter extends ArrayAdapter<Solution> {

	public SolutionsAdapter(Context context, List articles) {
		super(context, android.R.layout.simple_list_item_1, articles);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		// The base view is the TextView from simple_list_item_1, and its text is replaced with the
		// title instead of the item's toString.
		view.setText(getItem(position).getTitle());
		return view;
	}
}
