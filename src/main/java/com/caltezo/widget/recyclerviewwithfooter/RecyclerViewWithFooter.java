/*
 * A scroll listener checks, each time scrolling comes to rest, whether the last adapter position
 * is visible. If it is, loadMore calls the OnLoadMoreListener unless loading more is disabled. The
 * check repeats at every stop, so a list left at its end calls the listener once per scroll stop
 * until setLoadMoreEnable(false).
 */
package com.caltezo.widget.recyclerviewwithfooter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * A RecyclerView that asks its OnLoadMoreListener for the next page when it is scrolled to
 * its last row, as long as loading more is enabled.
 */
public class RecyclerViewWithFooter extends RecyclerView {

	private OnLoadMoreListener onLoadMoreListener;
	private boolean loadMoreEnable = true;

	public RecyclerViewWithFooter(Context context) {
		this(context, null);
	}

	public RecyclerViewWithFooter(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Checked only when scrolling becomes idle, not on every scrolled frame.
				if (newState == SCROLL_STATE_IDLE && isAtLastRow()) {
					loadMore();
				}
			}
		});
	}

	private boolean isAtLastRow() {
		LayoutManager manager = getLayoutManager();
		Adapter adapter = getAdapter();
		// With no layout manager, no adapter or no items, there is no last row to reach.
		if (manager == null || adapter == null || adapter.getItemCount() == 0) {
			return false;
		}
		int last = -1;
		// GridLayoutManager is a subclass of LinearLayoutManager, so grids are handled here too.
		// Any other manager leaves last at -1, which gives false.
		if (manager instanceof LinearLayoutManager) {
			last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
		} else if (manager instanceof StaggeredGridLayoutManager) {
			// One position per span is returned, and the largest is taken; passing null makes the
			// manager allocate the array.
			for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
				last = Math.max(last, position);
			}
		}
		// For example, with 20 items, a last visible position of 19 gives true.
		return last >= adapter.getItemCount() - 1;
	}

	private void loadMore() {
		if (loadMoreEnable && onLoadMoreListener != null) {
			onLoadMoreListener.onLoadMore();
		}
	}

	public void setLoadMoreEnable(boolean enable) {
		this.loadMoreEnable = enable;
	}

	public boolean isLoadMoreEnable() {
		return loadMoreEnable;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.onLoadMoreListener = listener;
	}
}
