package com.calmevio.putianapp.activity.discounts.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container of the discount lists (written from its callers: PageLoader,
 * ListDataAdapter, TotiPotentListView). A vertical layout whose hidden header shows while its
 * content, scrolled to the top, is pulled down; released past the header height it asks its
 * listener to refresh and keeps the header until onRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private TextView headerView;
	private int headerHeight;
	private int touchSlop;
	private float downY;
	private boolean refreshing = false;
	private boolean enablePullLoadMore = true;
	private int dataCount = 0;
	private OnHeaderRefreshListener headerRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setText("下拉可以刷新");
		// The header is child 0, so the content is child 1, as isContentAtTop expects. Children
		// from the layout file are added after it.
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		// The negative margin of one header height keeps the header out of sight above the
		// content.
		setHeaderTopMargin(-headerHeight);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.headerRefreshListener = listener;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
	}

	/** True when the content under the header shows its first row (or has none). */
	private boolean isContentAtTop() {
		if (getChildCount() < 2) {
			return true;
		}
		View content = getChildAt(1);
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			// An empty list, or one with no rows laid out, can always be pulled.
			if (dataCount == 0 || list.getChildCount() == 0) {
				return true;
			}
			// At the top only when the first row is not scrolled under the list's top padding.
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return content.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes over only a downward drag longer than the touch slop, while no refresh runs
			// and the content is at its top. Every other gesture stays with the content.
			if (!refreshing && ev.getRawY() - downY > touchSlop && isContentAtTop()) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While refreshing, touches are not consumed and the header stays at margin 0.
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The header moves half the finger distance. At density 2 the header is 100 px, so the
			// finger must travel 200 px to reach "松开后刷新".
			int pulled = (int) ((event.getRawY() - downY) / 2);
			if (pulled < 0) {
				pulled = 0;
			}
			setHeaderTopMargin(pulled - headerHeight);
			headerView.setText(pulled >= headerHeight ? "松开后刷新" : "下拉可以刷新");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			LayoutParams params = (LayoutParams) headerView.getLayoutParams();
			// A margin of 0 or more means the header was pulled fully into view. Without a
			// listener it just hides again.
			if (params.topMargin >= 0 && headerRefreshListener != null) {
				refreshing = true;
				setHeaderTopMargin(0);
				headerView.setText("载入中...");
				headerRefreshListener.onHeaderRefresh(this);
			} else {
				setHeaderTopMargin(-headerHeight);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Hides the header after a refresh so the next pull can start one. */
	public void onRefreshComplete() {
		refreshing = false;
		headerView.setText("下拉可以刷新");
		setHeaderTopMargin(-headerHeight);
	}

	/** The number of rows the last load gave; an empty list can always be pulled. */
	public void updateDataCount(int count) {
		this.dataCount = count;
	}

	/** Whether scrolling to the end may load another page (false after the last page). */
	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		this.enablePullLoadMore = enable;
	}

	public boolean isEnablePullLoadMoreDataStatus() {
		return enablePullLoadMore;
	}
}
