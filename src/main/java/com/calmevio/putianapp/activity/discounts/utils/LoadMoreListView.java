/*
 * A ListView that acts as its own scroll listener. It fires the load-more callback when scrolling
 * stops with the last row in view. Callers wrap each page load with showFooterView and
 * hideFooterView and track the page through setPageIndex. The footer view is built once, then
 * added or removed, never recreated.
 */
package com.calmevio.putianapp.activity.discounts.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List of the paged discount lists (written from its callers: PageLoader, TotiPotentListView):
 * shows a "loading" footer while a further page loads and tells its listener when scrolling
 * stops on the last row.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private TextView footerView;
	private boolean footerShown = false;
	private int pageIndex = 1;
	private OnLoadMoreListener loadMoreListener;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		// 12 dp of vertical padding turned into pixels by the screen density, so a density of 2
		// gives 24 px.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		footerView.setPadding(0, padding, 0, padding);
		footerView.setText("加载中...");
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public void showFooterView() {
		if (!footerShown) {
			// Added as not selectable, and the flag keeps it from being added twice.
			addFooterView(footerView, null, false);
			footerShown = true;
		}
	}

	public void hideFooterView() {
		if (footerShown) {
			removeFooterView(footerView);
			footerShown = false;
		}
	}

	/** The 1-based page being loaded. */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && loadMoreListener != null
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			loadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
