/*
 * Loads list data page by page through a PageDataSource on an AsyncTask and updates a refresh
 * view, a load-more list and an empty-data view from each result. Each LoadPageTask raises the
 * shared pageIndex in onPreExecute, so the first page is 1. It calls onPageStart, runs loadPage on
 * a background thread, sets the footer, pull-load state and empty view, then passes the data to
 * onDataLoaded. refresh and loadFirstPage reset pageIndex to 0, while loadNextPage continues from
 * it. setDataSource must be called before any load, because tasks use dataSource with no null
 * check.
 */
package com.calmevio.putianapp.activity.discounts.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.util.AppUtils;

import java.util.List;

public class PageLoader {

	private Context context;

	private PageDataSource dataSource;

	private PullToRefreshView refreshView;

	private LoadMoreListView listView;

	/**
	 * 0 before any load; afterwards the number of the most recently started page.
	 */
	private int pageIndex = 0;

	/**
	 * A result of at least 10 rows allows pull-load-more; fewer rows is treated as the last page.
	 */
	public static final int PAGE_SIZE = 10;

	/**
	 * Only tasks from refresh and loadFirstPage are stored here; loadNextPage tasks are never
	 * kept, so refresh cannot cancel them.
	 */
	private LoadPageTask loadTask = new LoadPageTask();

	private View emptyView;

	private boolean showEmptyView = true;
	/**空数据提示信息 **/
	private String emptyText = "抱歉!暂无数据!";
	/** 空数据的图片 **/
	private int emptyImageRes = R.drawable.loding;

	/**
	 * Gates the footer calls and the enabling of pull-load-more.
	 */
	private boolean pullLoadEnabled = true;

	private boolean loadingEnabled = true;

	public boolean isLoadingEnabled() {
		return loadingEnabled;
	}

	public void setLoadingEnabled(boolean loadingEnabled) {
		this.loadingEnabled = loadingEnabled;

	}

	public boolean isPullLoadEnabled() {
		return pullLoadEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		this.pullLoadEnabled = pullLoadEnabled;
	}

	public int getEmptyImageRes() {
		return emptyImageRes;
	}

	public void setEmptyImageRes(int emptyImageRes) {
		this.emptyImageRes = emptyImageRes;
	}

	public void setShowEmptyView(boolean showEmptyView) {
		this.showEmptyView = showEmptyView;
	}

	/**
	 * 构造方法
	 */
	public PageLoader(Context context) {
		this.context = context;
	}

	public PageLoader(Context context, PullToRefreshView refreshView,
			AbsListView view) {
		this.refreshView = refreshView;
		this.context = context;
		// listView is kept only if the view is a ListView and the cast to LoadMoreListView
		// succeeds; otherwise it stays null and the footer calls do nothing.
		if (view != null && view instanceof ListView) {
			try {
				listView = (LoadMoreListView) view;
			} catch (Exception ex) {

			}
		}
	}

	public void refresh() {
		if (AppUtils.isNetworkAvailable(context)) {
			pageIndex = 0;
			// The old task is cancelled, so an older load no longer calls onDataLoaded.
			loadTask.cancel(false);
			loadTask = new LoadPageTask();
			loadTask.execute();
		} else {
			// Without network no load starts; only the refresh indicator is ended.
			if (refreshView != null) {
				refreshView.onRefreshComplete();
			}
		}
	}

	/**
	 * Unlike refresh, this neither cancels the previous task nor ends the refresh indicator when
	 * offline.
	 */
	public void loadFirstPage() {
		if (AppUtils.isNetworkAvailable(context)) {
			pageIndex = 0;
			loadTask = new LoadPageTask();
			loadTask.execute();
		}
	}

	public void loadNextPage() {
		if (AppUtils.isNetworkAvailable(context)) {
			new LoadPageTask().execute();
		}
	}

	public void setDataSource(PageDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * 显示加载更多
	 */
	public void showLoadMoreFooter() {
		if (listView != null && pullLoadEnabled) {
			listView.showFooterView();
		}
	}

	/**
	 * 隐藏加载更多
	 */
	public void hideLoadMoreFooter() {
		if (listView != null && pullLoadEnabled) {
			listView.hideFooterView();
		}
	}

	/**
	 * 加载分页数据接口
	 */
	public interface PageDataSource {

		/**
		 * Runs on the UI thread before the load, with the page number about to be loaded.
		 */
		public void onPageStart(int pageIndex);

		/**
		 * Runs on the UI thread after the views are updated; data may be null.
		 */
		public void onDataLoaded(List<Object> data, int pageIndex);

		/**
		 * Runs on a background thread, so it must not touch views.
		 */
		public List<Object> loadPage(int pageIndex);
	}

	/***
	 * 分页加载异步任务
	 */
	public class LoadPageTask extends AsyncTask<Void, Void, List<Object>> {

		/**
		 * Set true before each load and false in onCancelled; loadData returns null when it is
		 * false after loadPage returns.
		 */
		private boolean loadable = true;

		private boolean cancelRequested = false;

		@Override
		protected List<Object> doInBackground(Void... params) {
			return loadData(params);
		}

		protected void handleResult(List<Object> data) {
			super.onPostExecute(data);
			int dataSize = 0;
			if (data != null) {
				dataSize = data.size();
			}
			if (refreshView != null) {
				refreshView.updateDataCount(dataSize);
			}
			// An empty result turns off pull-load-more, shows the footer and shows the empty view
			// only when it was page 1.
			if (dataSize <= 0) {
				if (emptyView != null && pageIndex == 1) {
					emptyView.setVisibility(View.VISIBLE);
				}
				if (refreshView != null) {
					refreshView.setEnablePullLoadMoreDataStatus(false);
				}
				if (pageIndex != 1 && isLoadingEnabled()) {
				}
				showLoadMoreFooter();
			} else {
				// Example: 10 rows enable pull-load (when pullLoadEnabled) and show the list,
				// while 7 rows disable it as the last page.
				if (dataSize >= PAGE_SIZE) {
					if (pullLoadEnabled) {
						if (refreshView != null) {
							refreshView.setEnablePullLoadMoreDataStatus(true);
						}
					}
					if (listView != null) {
						listView.setVisibility(View.VISIBLE);
					}
				} else {
					if (refreshView != null) {
						refreshView.setEnablePullLoadMoreDataStatus(false);
					}
				}
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
			}
			// Only page 1 runs updateEmptyView, which may inflate the empty view, and ends the
			// refresh indicator.
			if (pageIndex == 1) {
				updateEmptyView(dataSize);
				if (refreshView != null) {
					refreshView.onRefreshComplete();
				}
			}
			dataSource.onDataLoaded(data, pageIndex);
		}

		@Override
		protected void onPostExecute(List<Object> data) {
			handleResult(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoadable(true);
			setCancelRequested(true);
			// Example: after refresh pageIndex goes from 0 to 1, and the next call takes it to 2;
			// the footer is shown only from page 2 on.
			pageIndex = pageIndex + 1;
			if (pageIndex > 1) {
				showLoadMoreFooter();
			}
			dataSource.onPageStart(pageIndex);
			if (listView != null) {
				listView.setPageIndex(pageIndex);
				listView.setFooterDividersEnabled(false);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			setLoadable(false);
			setCancelRequested(false);
		}

		protected List<Object> loadData(Void... params) {
			List<Object> data = dataSource.loadPage(pageIndex);
			if (!isLoadable()) {
				return null;
			}
			return data;
		}

		public boolean isLoadable() {
			return loadable;
		}

		public void setLoadable(boolean loadable) {
			this.loadable = loadable;
		}

		public boolean isCancelRequested() {
			return cancelRequested;
		}

		public void setCancelRequested(boolean cancelRequested) {
			this.cancelRequested = cancelRequested;
		}
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}

	public boolean isShowEmptyView() {
		return showEmptyView;
	}

	/**
	 * 设置空数据提示信息 提示信息
	 * */
	public void setEmptyText(String emptyText) {
		this.emptyText = emptyText;
	}

	/**
	 * The empty view is inflated once, using the current emptyText and emptyImageRes; later
	 * setters do not change an inflated view. It is added to refreshView when one is set. A count
	 * above 0 hides it and shows the list.
	 */
	public void updateEmptyView(int count) {
		if (showEmptyView) {
			if (emptyView == null) {
				emptyView = LayoutInflater.from(context).inflate(
						R.layout.comment_no_data_layout, null);
				((TextView) emptyView.findViewById(R.id.tvNotDataTxt))
						.setText(emptyText);
				((ImageView) emptyView.findViewById(R.id.ivNotDataDefaultImg))
						.setImageResource(emptyImageRes);
				if (refreshView != null) {
					refreshView.addView(emptyView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
			if (count > 0) {
				emptyView.setVisibility(View.GONE);
				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
				}
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			if (refreshView != null) {
				refreshView.updateDataCount(count);
			}
		}
	}
}
