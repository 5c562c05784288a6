package com.calmevio.putianapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * The pull-to-refresh list of the post feed: a DragListView whose refresh and load-more reach the
 * owner's RefreshListener (the owner's own scroll listener is chained after the list's own).
 */
public class ShowDragListView extends DragListView {

	public interface RefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private OnScrollListener outerScrollListener;

	public ShowDragListView(Context context) {
		super(context);
	}

	public ShowDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final RefreshListener listener) {
		// Adapts the owner's listener to DragListView's own refresh listener.
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
				listener.onLoadMore();
			}
		});
	}

	/** Hides the refresh header once the owner has its data. */
	public void onRefreshComplete() {
		refreshComplete();
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// The list registers itself here for its own pull and load-more logic. Any other listener
		// is stored and called after the list's handling.
		if (listener == this) {
			super.setOnScrollListener(listener);
		} else {
			outerScrollListener = listener;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The list handles the scroll state first, then the owner's listener sees it.
		super.onScrollStateChanged(view, scrollState);
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The list's own handling runs before the owner's listener, as for scroll state.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
