/*
 * Joins three pieces into one widget: a PullToRefreshView holding a LoadMoreListView, both driven
 * by a PageLoader that uses this view as its data source. A pull or a call to refresh() goes to
 * pageLoader.refresh. Reaching the end of the list goes to loadNextPage, unless a load is running
 * or paging is switched off. onPageStart clears the rows before page 1, loadPage forwards to the
 * listener, and onDataLoaded hides the footer after a short page and passes the rows on.
 */
package com.calmevio.putianapp.activity.discounts.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Paged pull-to-refresh list (written from its callers: DiscountPraiseActivity, SearchHelper,
 * BaseListPage, BaseListPresenter). Holds a PullToRefreshView around a LoadMoreListView and runs
 * a PageLoader: its listener loads a page off the main thread (loadPage), then gets the rows
 * (showItems); clearItems comes before page 1 is loaded again.
 */
public class TotiPotentListView extends FrameLayout implements PageLoader.PageDataSource {

	public interface CommViewListener {
		List<Object> loadPage(int pageNo);

		void showItems(List<Object> items);

		void clearItems();
	}

	private PullToRefreshView refreshView;
	private LoadMoreListView loadMoreListView;
	private PageLoader pageLoader;
	private CommViewListener commViewListener;
	/**
	 * True between onPageStart and onDataLoaded, which blocks a second load-more while a page is
	 * in flight.
	 */
	private boolean loading = false;

	public TotiPotentListView(Context context) {
		super(context);
		init(context);
	}

	public TotiPotentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		refreshView = new PullToRefreshView(context);
		loadMoreListView = new LoadMoreListView(context);
		refreshView.addView(loadMoreListView, new PullToRefreshView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(refreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pageLoader = new PageLoader(context, refreshView, loadMoreListView);
		pageLoader.setDataSource(this);
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				refresh();
			}
		});
		loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// isEnablePullLoadMoreDataStatus is the flag that callers switch off after the
				// last page.
				if (!loading && refreshView.isEnablePullLoadMoreDataStatus()) {
					pageLoader.loadNextPage();
				}
			}
		});
	}

	public void setCommViewListener(CommViewListener listener) {
		this.commViewListener = listener;
	}

	public LoadMoreListView getLoadMoreListView() {
		return loadMoreListView;
	}

	/** Divider height between the rows, in pixels. */
	public void setListViewDriver(int height) {
		loadMoreListView.setDividerHeight(height);
	}

	/** Loads page 1 again. */
	public void refresh() {
		pageLoader.refresh();
	}

	@Override
	public void onPageStart(int pageIndex) {
		loading = true;
		if (pageIndex == 1 && commViewListener != null) {
			commViewListener.clearItems();
		}
	}

	@Override
	public void onDataLoaded(List<Object> data, int pageIndex) {
		loading = false;
		// A page shorter than PAGE_SIZE, or no page at all, counts as the last one: if PAGE_SIZE
		// were 10, a page of 7 rows would hide the footer.
		if (data == null || data.size() < PageLoader.PAGE_SIZE) {
			pageLoader.hideLoadMoreFooter();
		}
		if (commViewListener != null) {
			// A null page is passed on as well, so showItems must accept null.
			commViewListener.showItems(data);
		}
	}

	@Override
	public List<Object> loadPage(int pageIndex) {
		// Without a listener every page is null, which onDataLoaded treats as the last page.
		return commViewListener != null ? commViewListener.loadPage(pageIndex) : null;
	}
}
