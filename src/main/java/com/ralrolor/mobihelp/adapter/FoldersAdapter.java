/*
 * Shows each folder ContentValues by its name in a one-line list row and reports its _id as a
 * stable item id.
 */
package com.ralrolor.mobihelp.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of solution folders (ContentValues of _id, category, name); the item id is the folder id.
 */
public class FoldersAdapter extends ArrayAdapter<ContentValues> {

	public FoldersAdapter(Context context, List folders) {
		super(context, android.R.layout.simple_list_item_1, folders);
	}

	@Override
	public long getItemId(int position) {
		// Each row needs a numeric _id, which is unboxed to the long item id.
		return getItem(position).getAsLong("_id");
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getAsString("name"));
		return view;
	}
}
