package com.wellalin.bleapp.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to within a few rows of its end.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

	// rows left below the visible ones when the next page is asked for
	private static final int VISIBLE_THRESHOLD = 5;

	private int previousTotal = 0;
	private boolean loading = true;
	// the first page, 0, is loaded by the screen itself
	private int currentPage = 0;

	private LinearLayoutManager mLinearLayoutManager;

	public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
		this.mLinearLayoutManager = linearLayoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		int visibleItemCount = recyclerView.getChildCount();
		int totalItemCount = mLinearLayoutManager.getItemCount();
		int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

		// a page is loading until the list has grown
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
		}
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
			currentPage++;
			onLoadMore(currentPage);
			loading = true;
		}
	}

	/** Starts the count again for a new list, whose first page the screen loads itself. */
	public void reset() {
		previousTotal = 0;
		loading = true;
		currentPage = 0;
	}

	public abstract void onLoadMore(int current_page);
}
