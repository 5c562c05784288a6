/*
 * A scroll position of 0 shows the menu and a scroll of menuWidth shows the content, so open means
 * scrolled to 0. onMeasure resizes the row's first two children on every pass, and a changed
 * layout snaps back to the current state. On release the view settles on whichever side is nearer.
 * The open flag changes only through smoothTo.
 */
package com.calmevio.putianapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A side menu: its only child is a horizontal row of the menu (first) and the content
 * (second). The menu takes 80% of the width; toggle() slides it open or shut.
 */
public class SlidingMenu extends HorizontalScrollView {

	private boolean open;
	private int menuWidth;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
			ViewGroup row = (ViewGroup) getChildAt(0);
			menuWidth = (int) (width * 0.8f);
			if (row.getChildCount() > 1) {
				row.getChildAt(0).getLayoutParams().width = menuWidth;
				// Giving the content the full width makes it fill the view when closed: on a 1000
				// px view the row is 800 + 1000 px.
				row.getChildAt(1).getLayoutParams().width = width;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(open ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Read before super handles the release, and smoothTo then snaps: a scroll of 300 with
			// an 800 px menu is under 400, so the menu opens.
			boolean shouldOpen = getScrollX() < menuWidth / 2;
			super.onTouchEvent(ev);
			smoothTo(shouldOpen);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void smoothTo(boolean shouldOpen) {
		open = shouldOpen;
		smoothScrollTo(open ? 0 : menuWidth, 0);
	}

	public boolean isOpen() {
		return open;
	}

	public void toggle() {
		smoothTo(!open);
	}
}
