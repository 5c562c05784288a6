/*
 * A ListView with a pull-down refresh header and a load-more footer, both driven by an
 * OnRefreshListener. The header is measured before layout and hidden by a top padding of minus its
 * height; dragging down from the top reveals it by half the finger travel. The drag moves through
 * pull and release states, and lifting in the release state shows a spinner and calls onRefresh
 * until the owner calls refreshComplete. The footer appears and calls onLoadMore when scrolling
 * stops on the last row or when its view is tapped, and stays busy until the owner reports the
 * load done. The list is its own scroll listener for tracking the first visible row, so replacing
 * that listener disables both the drag start and automatic loading.
 */
package com.calmevio.putianapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmevio.putianapp.R;

import java.text.DateFormat;
import java.util.Date;

public class DragListView extends ListView implements View.OnClickListener,
		AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * NORMAL goes to PULL_REFRESH on a downward drag, then to RELEASE_REFRESH once the header is
	 * fully shown. It goes to LOADING on release and stays there until refreshComplete.
	 */
	private enum HeaderState {
		LV_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_LOADING
	}

	/**
	 * Only NORMAL lets a new load start. LOADING and OVER block it until a complete or reset call.
	 */
	private enum FooterState {
		LV_NORMAL, LV_LOADING, LV_OVER
	}

	private static final int VIEW_TYPE_COUNT = 2;
	/**
	 * Updated by onScroll. A drag can only start while row 0, the header, is the first visible
	 * row.
	 */
	public int firstVisibleItem = -1;
	/**
	 * Measured header height, used both as the hidden offset and as the pull distance needed to
	 * arm a refresh.
	 */
	private int headerHeight;
	private int headerWidth;
	private int startY;
	private int currentY;
	/**
	 * True from the moment a drag starts at the top until the finger lifts.
	 */
	private boolean isDragging = false;
	private HeaderState headerState = HeaderState.LV_NORMAL;
	private FooterState footerState = FooterState.LV_NORMAL;

	private Animation flipUpAnimation;
	private Animation flipDownAnimation;

	private View headerView; // 下拉头
	private View footerView; // 页尾view
	private ImageView arrowImageView; // 箭头图像的指针
	/**
	 * Set when a drag goes back from release to pull, so the arrow animates back down instead of
	 * snapping.
	 */
	private boolean isArrowResetFlip = false;
	private ProgressBar progressBar; // 头部刷新的圈圈
	private TextView headerTipsTextView; // 头部刷新的文字
	private TextView lastUpdatedTextView; // 最近更新文字
	private View loadingLayout;

	private View loadMoreView;
	private TextView loadMoreTextView;

	/**
	 * When false, onTouchEvent consumes events without passing them to the list's own scrolling.
	 * It is reset when the finger lifts.
	 */
	private boolean allowTouch = true;
	private OnRefreshListener onRefreshListener;

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public DragListView(Context context) {
		super(context, null);
		initViews(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public void initViews(Context context) {
		initHeader(context, "1994.12.05");
		initFooter(context);
		setOnScrollListener(this);
	}

	public void initHeader(Context context, String time) {
		headerView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(60);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.head_progressBar);
		headerTipsTextView = (TextView) headerView
				.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerView
				.findViewById(R.id.head_lastUpdatedTextView);
		time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM).format(new Date());
		lastUpdatedTextView.setText("最近更新:" + time);
		measureView(headerView);
		headerWidth = headerView.getMeasuredWidth();
		headerHeight = headerView.getMeasuredHeight();
		addHeaderView(headerView, null, false);
		// A negative top padding equal to the height hides the header until a drag reveals it.
		headerView.setPadding(0, -headerHeight, 0, 0);
		initAnimations();
	}

	private void updateLastUpdatedTime() {
		String time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM).format(new Date());
		lastUpdatedTextView.setText("最近更新:" + time);
	}

	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(R.layout.footer, null);
		loadMoreView = footerView.findViewById(R.id.load_more_view);
		loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more_tv);
		loadingLayout = (LinearLayout) footerView
				.findViewById(R.id.loading_layout);
		loadMoreView.setOnClickListener(this);
		addFooterView(footerView);
		footerView.setVisibility(View.GONE);
	}

	private void initAnimations() {
		// Both flips rotate about the arrow's centre over 250 ms, and setFillAfter keeps the final
		// angle so the arrow stays turned between state changes.
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(250);
		flipDownAnimation.setFillAfter(true);
	}

	/**
	 * Measures a view before it is laid out so its height is known in advance. Missing layout
	 * params default to full width and wrapped height. A positive fixed height is measured
	 * exactly; anything else is left unconstrained, so the view takes its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleActionDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			handleActionMove(event);
			break;
		case MotionEvent.ACTION_UP:
			handleActionUp(event);
			break;
		}
		// While allowTouch is false the event is consumed here and the base list does not scroll.
		return allowTouch ? super.onTouchEvent(event) : true;
	}

	void handleActionDown(MotionEvent event) {
		// The start Y is recorded only when the header row is the first visible one.
		if (!isDragging && firstVisibleItem == 0) {
			startY = (int) event.getY();
			isDragging = true;
		}
	}

	void handleActionMove(MotionEvent event) {
		currentY = (int) event.getY();
		// A drag can also start mid-gesture once the list reaches the top. The current Y is used
		// as the start, so the gap begins at 0.
		if (!isDragging && firstVisibleItem == 0) {
			startY = (int) event.getY();
			isDragging = true;
		}
		if (isDragging && headerState != HeaderState.LV_LOADING) {
			// Half the finger travel drives the header, so it reveals more slowly than the finger
			// moves. Example: headerHeight 80, startY 100 and currentY 300 give gap 100, padding
			// 20 and the release state. At currentY 200, gap 50 gives padding -30 and the pull
			// state.
			int gap = (currentY - startY) / 2;
			switch (headerState) {
			case LV_NORMAL:
				if (gap > 0) {
					headerView.setPadding(0, gap - headerHeight, 0, 0);

					changeHeaderState(HeaderState.LV_PULL_REFRESH);
				}
				break;
			case LV_PULL_REFRESH:
				// Keeps the list pinned to the top while the header grows.
				setSelection(0);
				headerView.setPadding(0, gap - headerHeight, 0, 0);
				// Dragging back above the start returns to NORMAL and stops the base list from
				// handling the rest of this gesture.
				if (gap < 0) {
					allowTouch = !true;
					changeHeaderState(HeaderState.LV_NORMAL);
				} else if (gap > headerHeight) {
					changeHeaderState(HeaderState.LV_RELEASE_REFRESH);
				}
				break;
			case LV_RELEASE_REFRESH:
				setSelection(0);
				headerView.setPadding(0, gap - headerHeight, 0, 0);
				// Falling back to a gap between 0 and the header height disarms the refresh and
				// flips the arrow back down.
				if (gap >= 0 && gap <= headerHeight) {
					isArrowResetFlip = true;
					changeHeaderState(HeaderState.LV_PULL_REFRESH);
				} else if (gap < 0) {
					changeHeaderState(HeaderState.LV_NORMAL);
				}
				break;
			}
		}
	}

	public void handleActionUp(MotionEvent event) {
		// Flags are reset before the state switch so every gesture starts fresh. A header that is
		// already LOADING is left alone.
		isDragging = false;
		allowTouch = true;
		isArrowResetFlip = false;
		if (headerState != HeaderState.LV_LOADING) {
			switch (headerState) {
			case LV_NORMAL:
				break;
			case LV_PULL_REFRESH:
				headerView.setPadding(0, -headerHeight, 0, 0);
				changeHeaderState(HeaderState.LV_NORMAL);
				break;
			case LV_RELEASE_REFRESH:
				// Zero padding shows the full header, with its spinner, for as long as the refresh
				// runs.
				headerView.setPadding(0, 0, 0, 0);
				changeHeaderState(HeaderState.LV_LOADING);
				notifyRefresh();
				break;
			}
		}
	}

	private void changeHeaderState(HeaderState state) {
		switch (state) {
		case LV_NORMAL:
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.goicon);
			break;
		case LV_PULL_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			headerTipsTextView.setText("下拉可以刷新");
			arrowImageView.clearAnimation();
			// The flag is consumed here, so the flip-down plays once per return from the release
			// state.
			if (isArrowResetFlip) {
				isArrowResetFlip = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(flipDownAnimation);
			}
			break;
		case LV_RELEASE_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			headerTipsTextView.setText("松开获取更多");
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(flipUpAnimation);
			break;
		case LV_LOADING:
			Log.e("!!!!!!!!!!!", "convert to IListViewState.LVS_LOADING");
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			headerTipsTextView.setText("载入中...");
			break;
		}
		headerState = state;
	}

	private void notifyRefresh() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	/**
	 * Called by the owner after a refresh: stamps the time, hides the header again and returns to
	 * NORMAL so pulling works again.
	 */
	public void refreshComplete() {
		updateLastUpdatedTime();
		headerView.setPadding(0, -headerHeight, 0, 0);
		changeHeaderState(HeaderState.LV_NORMAL);
	}

	/** The name the list's owners call: hides the refresh header. */
	public void onRefreshComplete() {
		refreshComplete();
	}

	/** After a page load: true marks the last page, false lets the next scroll load more. */
	public void onLoadMoreComplete(boolean isFinished) {
		setFooterLoadFinished(isFinished);
	}

	/** Lets a list that had reached its end page again (before a refresh or a new search). */
	public void resetLoadMore() {
		changeFooterState(FooterState.LV_NORMAL);
	}

	/**
	 * true moves the footer to OVER, which blocks further loads; false returns it to NORMAL.
	 */
	public void setFooterLoadFinished(boolean isFinished) {
		if (isFinished) {
			changeFooterState(FooterState.LV_OVER);
		} else {
			changeFooterState(FooterState.LV_NORMAL);
		}
	}

	private void changeFooterState(FooterState state) {
		switch (state) {
		case LV_NORMAL:
			loadingLayout.setVisibility(View.GONE);
			loadMoreTextView.setVisibility(View.VISIBLE);
			loadMoreTextView.setText("查看更多");
			break;
		case LV_LOADING:
			loadingLayout.setVisibility(View.VISIBLE);
			loadMoreTextView.setVisibility(View.VISIBLE);
			loadMoreTextView.setText("加载中...");
			break;
		case LV_OVER:
			loadingLayout.setVisibility(View.GONE);
			loadMoreTextView.setVisibility(View.VISIBLE);
			loadMoreTextView.setText("加载完毕");
			break;
		}
		footerState = state;
	}

	public void loadMoreComplete() {
		// Hides the footer and sets the state directly, so the footer text stays as it was until
		// the next load sets it.
		footerView.setVisibility(View.GONE);
		footerState = FooterState.LV_NORMAL;
	}

	@Override
	public void onClick(View v) {
		// A tap loads only from NORMAL, so taps while loading or after the last page do nothing.
		if (onRefreshListener != null
				&& footerState == FooterState.LV_NORMAL) {
			changeFooterState(FooterState.LV_LOADING);
			onRefreshListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling has stopped on the last row, no pull refresh is in progress
		// and the footer is idle. The count includes the header and footer rows.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& headerState == HeaderState.LV_NORMAL
				&& onRefreshListener != null
				&& footerState == FooterState.LV_NORMAL) {
			footerView.setVisibility(View.VISIBLE);
			changeFooterState(FooterState.LV_LOADING);
			onRefreshListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Feeds the drag-start checks in handleActionDown and handleActionMove.
		this.firstVisibleItem = firstVisibleItem;
	}
}
