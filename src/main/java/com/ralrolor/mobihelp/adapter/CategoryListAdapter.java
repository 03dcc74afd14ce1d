/*
 * Wraps a FoldersAdapter and turns its folders into a flat row list, with a category name row
 * before each run of folders that share a category. Folder rows delegate item, id and view to the
 * wrapped adapter. Header rows return their name, id -1, a disabled state and a TextView inflated
 * from headerLayout. notifyDataSetChanged rebuilds the rows first, so it must be called after the
 * folders change.
 */
package com.ralrolor.mobihelp.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders of a FoldersAdapter under a header row for each category; headers can't be clicked.
 */
public class CategoryListAdapter extends BaseAdapter {

	private final Context context;
	private final int headerLayout;
	private final FoldersAdapter folders;
	/**
	 * A row is either a category name (String) or the position of a folder (Integer).
	 */
	private final List<Object> rows = new ArrayList<Object>();

	public CategoryListAdapter(Context context, int headerLayout, FoldersAdapter folders) {
		this.context = context;
		this.headerLayout = headerLayout;
		this.folders = folders;
		buildRows();
	}

	private void buildRows() {
		rows.clear();
		String category = null;
		for (int i = 0; i < folders.getCount(); i++) {
			String folderCategory = folders.getItem(i).getAsString("category");
			// Only adjacent folders are grouped, so folders must arrive sorted by category. For
			// example, categories A, A, B, A give the rows A, 0, 1, B, 2, A, 3. String.valueOf
			// turns a null category into "null", so the comparison can't throw.
			if (i == 0 || !String.valueOf(folderCategory).equals(category)) {
				category = String.valueOf(folderCategory);
				rows.add(category);
			}
			rows.add(i);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// The rows must be rebuilt before the base notify, because observers read getCount and
		// getView right after it.
		buildRows();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		Object row = rows.get(position);
		return row instanceof Integer ? folders.getItem((Integer) row) : row;
	}

	@Override
	public long getItemId(int position) {
		Object row = rows.get(position);
		// Header rows give -1, which the folder click listener skips.
		return row instanceof Integer ? folders.getItemId((Integer) row) : -1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// View type 1 is for folder rows and 0 for headers, the two types declared by
		// getViewTypeCount.
		return rows.get(position) instanceof Integer ? 1 : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return rows.get(position) instanceof Integer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		if (row instanceof Integer) {
			return folders.getView((Integer) row, convertView, parent);
		}
		// A list reuses convertView only for the same view type, so here it is always a header
		// TextView.
		TextView header = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(headerLayout, parent, false));
		header.setText((String) row);
		return header;
	}
}
