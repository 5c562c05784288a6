// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh, not
// served): wraps a scrollable view; pulling it down from its top past a threshold shows the
// "refreshing" header and calls the OnRefreshListener, and onRefreshComplete() hides the header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;

	protected final T mRefreshableView;
	private final LinearLayout headerContent;
	private final TextView headerLabel;
	private final TextView headerSubLabel;
	private final LoadingLayoutProxy loadingLayout = new LoadingLayoutProxy();
	private final int touchSlop;
	private final int refreshHeight;

	private OnRefreshListener<T> onRefreshListener;
	private boolean overScrollEnabled = true;
	private boolean refreshing;
	private boolean dragging;
	private float initialY;
	private int pull;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The release threshold is a fixed 60dp here; the library uses the measured height of its
		// header.
		refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(VERTICAL);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerLabel = new TextView(context);
		headerLabel.setGravity(Gravity.CENTER);
		headerLabel.setTextColor(0xFF666666);
		headerSubLabel = new TextView(context);
		headerSubLabel.setGravity(Gravity.CENTER);
		headerSubLabel.setTextColor(0xFF999999);
		headerSubLabel.setVisibility(GONE);
		headerContent.addView(headerLabel);
		headerContent.addView(headerSubLabel);
		headerContent.setVisibility(GONE);
		header.addView(headerContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mRefreshableView = createRefreshableView(context, attrs);
		addRefreshableView(mRefreshableView, header);
	}

	/** Makes the wrapped view. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the wrapped view is scrolled to its top, so a downward drag is a pull. */
	protected abstract boolean isReadyForPullStart();

	/** Places the wrapped view and the header (by default: header above the view). */
	protected void addRefreshableView(T view, View header) {
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.onRefreshListener = listener;
	}

	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
		// Stored but never read here; the library uses it to show the header when the wrapped view
		// overscrolls at its top.
		this.overScrollEnabled = enabled;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return loadingLayout;
	}

	/** Ends a refresh: the header goes away. */
	public final void onRefreshComplete() {
		refreshing = false;
		dragging = false;
		setHeader(0);
	}

	/** The obfuscated name of {@link #onRefreshComplete()} that some callers use. */
	public final void f() {
		onRefreshComplete();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				initialY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// While a refresh runs, drags pass through to the wrapped view here; by default
				// the library intercepts moves during a refresh, so the list cannot scroll.
				if (!refreshing && event.getY() - initialY > touchSlop && isReadyForPullStart()) {
					dragging = true;
				}
				break;
			default:
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!dragging) {
			return event.getActionMasked() == MotionEvent.ACTION_DOWN && isReadyForPullStart() && !refreshing;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				setHeader(Math.max(0, Math.round((event.getY() - initialY) / FRICTION)));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				if (pull >= refreshHeight) {
					startRefresh();
				} else {
					setHeader(0);
				}
				return true;
			default:
				return true;
		}
	}

	private void startRefresh() {
		// A refresh starts here even with no listener set, and the header stays until
		// onRefreshComplete(); the library only starts one when a listener is set.
		refreshing = true;
		setHeader(refreshHeight);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	private void setHeader(int height) {
		pull = height;
		headerLabel.setText(refreshing ? loadingLayout.refreshingLabel
				: height >= refreshHeight ? loadingLayout.releaseLabel : loadingLayout.pullLabel);
		LayoutParams lp = (LayoutParams) headerContent.getLayoutParams();
		lp.height = height;
		headerContent.setLayoutParams(lp);
		headerContent.setVisibility(height > 0 ? VISIBLE : GONE);
	}

	private class LoadingLayoutProxy implements ILoadingLayout {
		CharSequence pullLabel = "下拉刷新";
		CharSequence releaseLabel = "松开刷新";
		CharSequence refreshingLabel = "正在刷新…";

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			headerSubLabel.setText(label);
			headerSubLabel.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
		}

		@Override
		public void setPullLabel(CharSequence label) {
			pullLabel = label;
		}

		@Override
		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label;
		}

		@Override
		public void setReleaseLabel(CharSequence label) {
			releaseLabel = label;
		}
	}
}
