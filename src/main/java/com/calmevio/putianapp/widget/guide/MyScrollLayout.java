/*
 * Lays visible children side by side, one full width each, and shows one at a time by scrolling
 * horizontally. onInterceptTouchEvent takes the gesture from the children once it becomes a drag,
 * onTouchEvent moves the content with the finger, and on release a page is picked by fling speed
 * or by the nearest position. snapToPage starts the Scroller animation, and computeScroll advances
 * it each frame.
 */
package com.calmevio.putianapp.widget.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children out side by side, one screen-wide page each, and lets the user swipe
 * between them. After each swipe it settles on a whole page and tells the GuidePageListener.
 */
public class MyScrollLayout extends ViewGroup {

	/**
	 * Fling speed in pixels per second, the unit computeCurrentVelocity(1000) produces; a slower
	 * release snaps to the nearest page instead.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private float lastX;
	private float downX;
	private boolean dragging;
	private int currentPage;
	private GuidePageListener pageListener;

	public MyScrollLayout(Context context) {
		this(context, null);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(GuidePageListener listener) {
		this.pageListener = listener;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + width, b - t);
				left += width;
			}
		}
		// Re-aligns the scroll to the current page, because the pixel offset of a page changes
		// whenever the width does.
		scrollTo(currentPage * width, 0);
	}

	/** Scrolls to the given page and tells the listener. */
	public void snapToPage(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		// The animation takes 2 ms per pixel, capped at 600 ms: width 1080, scrollX 700 and page 1
		// give dx 380, so min(760, 600) = 600 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
		boolean changed = page != currentPage;
		currentPage = page;
		invalidate();
		if (changed && pageListener != null) {
			pageListener.onPageChanged(page);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// lastX is set here as well because, when a child takes the down event,
				// onTouchEvent never receives it and first sees a move.
				downX = lastX = ev.getX();
				// A touch while a snap is still animating is taken at once, so onTouchEvent stops
				// the animation and the drag continues from there.
				dragging = !scroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - downX) > touchSlop) {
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
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				lastX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (lastX - x);
				lastX = x;
				// Scrolling stays between the first and the last page: with 3 children at width
				// 1080 the range is 0 to 2160.
				int max = Math.max(0, (getChildCount() - 1) * getWidth());
				int target = Math.max(0, Math.min(getScrollX() + dx, max));
				scrollTo(target, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				if (velocity > SNAP_VELOCITY && currentPage > 0) {
					snapToPage(currentPage - 1);
				} else if (velocity < -SNAP_VELOCITY && currentPage < getChildCount() - 1) {
					snapToPage(currentPage + 1);
				} else if (getWidth() > 0) {
					// Nearest page by rounding: scrollX 1700 at width 1080 gives (1700 + 540) /
					// 1080 = 2; the width check avoids dividing by zero before layout.
					snapToPage((getScrollX() + getWidth() / 2) / getWidth());
				}
				velocityTracker.recycle();
				velocityTracker = null;
				dragging = false;
				break;
			default:
				break;
		}
		return true;
	}
}
