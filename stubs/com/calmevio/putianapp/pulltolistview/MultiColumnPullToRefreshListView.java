// Stand-in for MultiColumnPullToRefreshListView of the PinterestLikeAdapterView library (huewu, kept
// in this package by the app; not in the tree): a MultiColumnListView that asks its listener to
// refresh when the user pulls down past a threshold while the list is at its top.
package com.calmevio.putianapp.pulltolistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MultiColumnPullToRefreshListView extends MultiColumnListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_THRESHOLD_DP = 60;

	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private float downY = -1;

	public MultiColumnPullToRefreshListView(Context context) {
		super(context);
	}

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/** Ends the refresh the listener was asked for, so the next pull can start another. */
	public void onRefreshComplete() {
		refreshing = false;
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	/**
	 * No pull header is drawn here; the library shows one while pulling and refreshing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_UP:
				float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
				if (downY >= 0 && ev.getY() - downY > threshold && atTop() && !refreshing && onRefreshListener != null) {
					refreshing = true;
					onRefreshListener.onRefresh();
				}
				downY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}
}
