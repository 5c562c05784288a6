package com.calmevio.putianapp.swipelistview.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calmevio.putianapp.R;

/**
 * A ListView whose rows can be swiped sideways: the row's front view (id front_layout) slides
 * away until only the offset stays visible, and shows the back view (id back_layout) under it.
 * One row is open at a time. Scrolling to the last row asks the host for more.
 */
public class SwipeListView extends ListView {

	/**
	 * The action passed to onStartOpen; it is the only action this list uses.
	 */
	public static final int SWIPE_ACTION_REVEAL = 0;

	private float offsetLeft;
	private float offsetRight;
	private SwipeListViewListener swipeListener;
	private SwipeListViewInterface swipeInterface;

	private final int touchSlop;
	private float downX;
	private float downY;
	/**
	 * Adapter position of the row under the last ACTION_DOWN, with headers subtracted, or
	 * INVALID_POSITION.
	 */
	private int downPosition = INVALID_POSITION;
	/**
	 * Null means the current gesture cannot swipe, and onTouchEvent leaves it to ListView.
	 */
	private View downFront;
	private boolean swiping;
	/**
	 * The swipe starts from this value, so dragging an open row continues from where it stands.
	 */
	private float startTranslation;

	/**
	 * Stored as an adapter position so that recycle can restore the open state on whichever view
	 * is rebound.
	 */
	private int openedPosition = INVALID_POSITION;
	private boolean openedToRight;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A host calling setOnScrollListener replaces this listener, and onLoadMore then stops.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires on every scroll stop while the last row, footers included, is visible, so
				// the host must ignore repeats.
				if (scrollState == SCROLL_STATE_IDLE && swipeInterface != null && getCount() > 0
						&& getLastVisiblePosition() == getCount() - 1) {
					swipeInterface.onLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/** Width of the front view that stays visible when a row is opened to the left. */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/** Width of the front view that stays visible when a row is opened to the right. */
	public void setOffsetRight(float offsetRight) {
		this.offsetRight = offsetRight;
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.swipeListener = listener;
	}

	public void setSwipeListViewInterface(SwipeListViewInterface swipeInterface) {
		this.swipeInterface = swipeInterface;
	}

	/**
	 * Called by the adapter for each row it binds: puts the front view where the row's state says
	 * and makes a click on the back view report this position.
	 */
	public void recycle(View convertView, final int position) {
		View front = convertView.findViewById(R.id.front_layout);
		if (front != null) {
			// Row views are reused, so every row except the open one must be reset to 0.
			front.setTranslationX(position == openedPosition ? openTranslation(front, openedToRight) : 0);
		}
		View back = convertView.findViewById(R.id.back_layout);
		if (back != null) {
			// The listener is rebound on each bind so the click reports the position the view
			// holds now.
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (swipeListener != null) {
						swipeListener.onClickBackView(position);
					}
				}
			});
		}
	}

	/** Slides every open row back. */
	public void closeOpenedItems() {
		if (openedPosition == INVALID_POSITION) {
			return;
		}
		// Copied before openedPosition is cleared so both callbacks get the row being closed.
		int position = openedPosition;
		boolean right = openedToRight;
		View front = frontAt(position);
		if (swipeListener != null) {
			swipeListener.onStartClose(position, right);
		}
		// Null when the row is scrolled out of view; recycle then puts it at 0 when it is rebound.
		if (front != null) {
			front.animate().translationX(0).setDuration(200).start();
		}
		openedPosition = INVALID_POSITION;
		if (swipeListener != null) {
			swipeListener.onClosed(position, right);
		}
	}

	private float openTranslation(View front, boolean toRight) {
		// The front's width is 0 before layout, so the list width stands in. For example, width
		// 1080 and offsetLeft 200 give -880.
		int width = front.getWidth() > 0 ? front.getWidth() : getWidth();
		return toRight ? Math.max(0, width - offsetRight) : -Math.max(0, width - offsetLeft);
	}

	private View frontAt(int position) {
		// getChildAt counts only visible children, including headers.
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.front_layout);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				int listPosition = pointToPosition((int) downX, (int) downY);
				// Header rows give negative positions, which the check below excludes.
				downPosition = listPosition == INVALID_POSITION ? INVALID_POSITION : listPosition - getHeaderViewsCount();
				downFront = null;
				if (downPosition >= 0 && getAdapter() != null && listPosition < getCount() - getFooterViewsCount()) {
					View row = getChildAt(listPosition - getFirstVisiblePosition());
					downFront = row == null ? null : row.findViewById(R.id.front_layout);
				}
				// Touching another row closes the open one. Touching the open row leaves it open
				// so it can be dragged back.
				if (openedPosition != INVALID_POSITION && downPosition != openedPosition) {
					closeOpenedItems();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (downFront != null && startSwipe(ev)) {
					return true;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// The swipe starts only past the touch slop and when the move is more sideways than
		// vertical, so taps and scrolls still reach ListView.
		if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			swiping = true;
			startTranslation = downFront.getTranslationX();
			boolean right = dx > 0;
			if (swipeListener != null) {
				if (downPosition == openedPosition) {
					swipeListener.onStartClose(downPosition, openedToRight);
				} else {
					swipeListener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, right);
				}
			}
			// Stops parents from taking over the horizontal drag.
			requestDisallowInterceptTouchEvent(true);
		}
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (downFront == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (swiping || startSwipe(ev)) {
					float left = openTranslation(downFront, false);
					float right = openTranslation(downFront, true);
					// Clamped between the two open positions. For example, start -880 with a
					// finger move of +300 gives -580.
					float x = Math.max(left, Math.min(right, startTranslation + ev.getX() - downX));
					downFront.setTranslationX(x);
					if (swipeListener != null) {
						float full = x < 0 ? -left : right;
						// full is 0 when an offset fills the row; the check avoids dividing by it.
						swipeListener.onSwipeProgress(downPosition, full == 0 ? 0 : Math.abs(x) / full);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					finishSwipe();
					swiping = false;
					downFront = null;
					return true;
				}
				downFront = null;
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void finishSwipe() {
		float x = downFront.getTranslationX();
		boolean toRight = x > 0;
		float target = openTranslation(downFront, toRight);
		int position = downPosition;
		// The row snaps open past half the open distance. A target of 0 always closes.
		if (target != 0 && Math.abs(x) > Math.abs(target) / 2) {
			downFront.animate().translationX(target).setDuration(200).start();
			openedPosition = position;
			openedToRight = toRight;
			if (swipeListener != null) {
				swipeListener.onOpened(position, toRight);
			}
		} else {
			downFront.animate().translationX(0).setDuration(200).start();
			// Only a row that was open reports onClosed. A failed open sends nothing after
			// onStartOpen.
			boolean wasOpen = openedPosition == position;
			if (wasOpen) {
				openedPosition = INVALID_POSITION;
			}
			if (swipeListener != null && wasOpen) {
				swipeListener.onClosed(position, openedToRight);
			}
		}
	}
}
